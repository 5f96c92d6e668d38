// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

public enum ChatMessageDeleteType { DELETE_BY_SELF, DELETE_BY_HOST }
