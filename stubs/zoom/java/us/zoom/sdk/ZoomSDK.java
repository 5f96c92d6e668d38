// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Not initialised until initialize is called; the app never calls it, so it opens meetings in the
 * browser. uninitialize drops the instance with its services and listeners.
 */
public class ZoomSDK {
    private static ZoomSDK instance;
    private boolean initialized;
    private final InMeetingService inMeetingService = new InMeetingService();
    private final MeetingService meetingService = new MeetingService(inMeetingService);
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private final List<ZoomSDKAuthenticationListener> authenticationListeners = new ArrayList<>();

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) {
            instance = new ZoomSDK();
        }
        return instance;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public static synchronized void uninitialize() {
        instance = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public InMeetingService getInMeetingService() {
        return inMeetingService;
    }

    public MeetingService getMeetingService() {
        return meetingService;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }

    public void addAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    public void removeAuthenticationListener(ZoomSDKAuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }
}
