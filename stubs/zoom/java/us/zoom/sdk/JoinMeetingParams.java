// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

public class JoinMeetingParams {
    public String displayName, meetingNo, password;
}
