// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins at once, as though the meeting let everyone in: the status changes reach the listeners
 * later, on the main thread, as the real service reports them.
 */
public class MeetingService {
    private final List<MeetingServiceListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InMeetingService inMeetingService;
    private JoinMeetingParams joinMeetingParams;
    private JoinMeetingOptions joinMeetingOptions;

    MeetingService(InMeetingService inMeetingService) {
        this.inMeetingService = inMeetingService;
    }

    public void addListener(MeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(MeetingServiceListener listener) {
        listeners.remove(listener);
    }

    // Returns 0, success.
    public int joinMeetingWithParams(Context context, JoinMeetingParams params, JoinMeetingOptions options) {
        joinMeetingParams = params;
        joinMeetingOptions = options;
        report(MeetingStatus.MEETING_STATUS_CONNECTING, 0);
        report(MeetingStatus.MEETING_STATUS_INMEETING, Long.parseLong(params.meetingNo));
        return 0;
    }

    // Ends the meeting joined: DISCONNECTING while the meeting number is still known, then IDLE.
    public void leaveCurrentMeeting(boolean end) {
        report(MeetingStatus.MEETING_STATUS_DISCONNECTING, inMeetingService.currentMeetingNumber);
        report(MeetingStatus.MEETING_STATUS_IDLE, 0);
    }

    public JoinMeetingParams getJoinMeetingParams() {
        return joinMeetingParams;
    }

    public JoinMeetingOptions getJoinMeetingOptions() {
        return joinMeetingOptions;
    }

    private void report(MeetingStatus status, long meetingNumber) {
        handler.post(() -> {
            inMeetingService.currentMeetingNumber = meetingNumber;
            for (MeetingServiceListener listener : new ArrayList<>(listeners)) {
                listener.onMeetingStatusChanged(status, 0, 0);
            }
        });
    }
}
