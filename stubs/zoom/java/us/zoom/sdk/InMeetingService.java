// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

import java.util.ArrayList;
import java.util.List;

public class InMeetingService {
    final List<InMeetingServiceListener> listeners = new ArrayList<>();
    long currentMeetingNumber;

    public void addListener(InMeetingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(InMeetingServiceListener listener) {
        listeners.remove(listener);
    }

    // The number of the meeting joined, 0 outside a meeting.
    public long getCurrentMeetingNumber() {
        return currentMeetingNumber;
    }
}
