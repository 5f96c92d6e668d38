// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

public class JoinMeetingOptions {
    public int meeting_views_options;
    public boolean no_invite, no_titlebar, no_audio;
}
