// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

public class MeetingSettingsHelper {
    public boolean autoConnectVoIP, muteMyMicrophone, turnOffMyVideo;

    public void setAutoConnectVoIPWhenJoinMeeting(boolean enable) {
        autoConnectVoIP = enable;
    }

    public void setMuteMyMicrophoneWhenJoinMeeting(boolean enable) {
        muteMyMicrophone = enable;
    }

    public void setTurnOffMyVideoWhenJoinMeeting(boolean enable) {
        turnOffMyVideo = enable;
    }
}
