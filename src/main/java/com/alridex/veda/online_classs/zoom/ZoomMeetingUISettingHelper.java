package com.alridex.veda.online_classs.zoom;

import us.zoom.sdk.JoinMeetingOptions;

public class ZoomMeetingUISettingHelper {
    // One object for every join, so settings made on it carry over to later joins.
    private static final JoinMeetingOptions joinMeetingOptions = new JoinMeetingOptions();

    public static JoinMeetingOptions getJoinMeetingOptions() {
        return joinMeetingOptions;
    }
}
