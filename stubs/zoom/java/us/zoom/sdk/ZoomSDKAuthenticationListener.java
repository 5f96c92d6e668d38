// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    void onZoomIdentityExpired();

    void onZoomAuthIdentityExpired();

    void onNotificationServiceStatus(SDKNotificationServiceStatus status);

    void onNotificationServiceStatus(SDKNotificationServiceStatus status, SDKNotificationServiceError error);
}
