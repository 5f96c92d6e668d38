/*
 * Lists online classes in a RecyclerView and joins a tapped class through either the Zoom SDK or
 * the Teams app, reporting attendance along the way. addData supplies the rows, onBindViewHolder
 * wires each Join button, and joinMeeting sends attendance, joins through the SDK and watches the
 * meeting status. currentMeetingInfo is shared state: it is set at join, cleared by the attendance
 * callback, and checked on disconnect to decide whether to offer the retry dialog. That dialog
 * leads either to reCallAttendanceApiAtEnd or to the contact-school dialog. currentMeetingId
 * carries the joined meeting number from the in-meeting status to the disconnect step, where that
 * row is removed.
 */
package com.alridex.veda.online_classs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alridex.asia_pacific_school.R;
import com.alridex.veda.Utilities.Utilities;
import com.alridex.veda.helper.AppController;
import com.alridex.veda.interfaces.TeamInterface;
import com.alridex.veda.online_classs.zoom.ZoomMeetingUISettingHelper;
import com.alridex.veda.viewHolder.OnlineClassViewHolder;

import java.util.Iterator;
import java.util.List;

import us.zoom.sdk.ChatMessageDeleteType;
import us.zoom.sdk.FreeMeetingNeedUpgradeType;
import us.zoom.sdk.IRequestLocalRecordingPrivilegeHandler;
import us.zoom.sdk.InMeetingAudioController;
import us.zoom.sdk.InMeetingChatController;
import us.zoom.sdk.InMeetingChatMessage;
import us.zoom.sdk.InMeetingEventHandler;
import us.zoom.sdk.InMeetingServiceListener;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.LocalRecordingRequestPrivilegeStatus;
import us.zoom.sdk.MeetingParameter;
import us.zoom.sdk.MeetingService;
import us.zoom.sdk.MeetingServiceListener;
import us.zoom.sdk.MeetingStatus;
import us.zoom.sdk.SDKNotificationServiceError;
import us.zoom.sdk.SDKNotificationServiceStatus;
import us.zoom.sdk.VideoQuality;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;

public class RVOnlineClassAdapter extends RecyclerView.Adapter<OnlineClassViewHolder>{
    /**
     * Number of the Zoom meeting currently joined, or 0 when none; it is set on the in-meeting
     * status and read and reset on disconnect.
     */
    private long currentMeetingId = 0;
    private final Context context;
    private List<OnlineClassRequestModel> onlineClassRequestModelList;
    /**
     * Non-null while attendance for the joined Zoom class is still unconfirmed; joinMeeting sets
     * it, the attendance callbacks null it, and the disconnect handler and
     * reCallAttendanceApiAtEnd read it.
     */
    private OnlineClassRequestModel currentMeetingInfo = null;

    /**
     * The builders and dialogs are kept in fields so a dialog still on screen can be dismissed
     * before a new one of the same kind is shown.
     */
    AlertDialog.Builder retryAttendanceDialog;
    AlertDialog retryAlertDialog;
    AlertDialog.Builder contactSchoolBuilder;
    AlertDialog contactSchoolDialog;

    public RVOnlineClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list with the caller's list, keeping a reference to it rather than a
     * copy, and redraws every row.
     */
    public void addData(List<OnlineClassRequestModel> onlineClassRequestModelList){
        this.onlineClassRequestModelList = onlineClassRequestModelList;
        notifyDataSetChanged();
    }

    /**
     * Must run only after addData has set a list. The id is compared as text ignoring case, so
     * meeting 1234 removes every row whose meeting_id is "1234", duplicates included. The list is
     * refreshed even when nothing matched, for example when the id passed is still 0.
     */
    public void removeFinishedMeeting(long meetingId){
        // An explicit iterator is used because removing through it is the way to drop items while
        // walking the list.
        Iterator<OnlineClassRequestModel> it = onlineClassRequestModelList.iterator();
        while(it.hasNext()){
            if(it.next().getMeeting_id().equalsIgnoreCase(String.valueOf(meetingId))){
                it.remove();
                Utilities.showDebug("removed","Removed");
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public OnlineClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OnlineClassViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_online_class_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OnlineClassViewHolder holder, int position) {
        // Builds the row title: with is_group_wise "1" and group "A", subject "Maths" shows as
        // "Maths | A"; with an empty group name it shows just "Maths".
        final OnlineClassRequestModel model = onlineClassRequestModelList.get(position);
        String subjectName;
        if (model.getIs_group_wise().equals("1") && !model.getGroup_name().equalsIgnoreCase("")) {
            subjectName = model.getSubject_name() + " | " + model.getGroup_name();
        } else {
            subjectName = model.getSubject_name();
        }
        // Type "1" is drawn and joined as Zoom and type "2" as Teams; for any other type no logo
        // is loaded and the Join button does nothing.
        if (model.getType().equals("1")) {
            Glide.with(context).load(R.mipmap.zoom_logo).into(holder.meetingImageType);
        } else if (model.getType().equals("2")){
            Glide.with(context).load(R.mipmap.teams).into(holder.meetingImageType);
        }
        holder.tvSubjectName.setText(subjectName);
        holder.tvClassDateTime.setText(new Utilities(context).formatDateForDisplayWithTime(model.getStarted_date()));
        holder.btnJoinClass.setOnClickListener(view -> {
            if (model.getType().equals("1")) {
                joinMeeting(model, "");
            } else if (model.getType().equals("2")){
                // Teams path: the attendance request runs with a progress dialog and the non-class
                // flag, and the Teams launch happens only inside the callback handed to
                // OnlineClassRequest.
                randomAttendanceRequest(model,true,false,() -> {
                    String url = model.getMeeting_url();
                    if (isAppInstalled("com.microsoft.teams")){
                        // The meeting URL is set as the launch intent's data so the Teams app
                        // opens that meeting rather than just its home screen.
                        Intent launchIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage("com.microsoft.teams"));
                        launchIntent.setData(Uri.parse(url));
                        context.startActivity(launchIntent);
                    }else{
                        // Without Teams installed, the market scheme opens the store page for the
                        // Teams package instead of joining.
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.microsoft.teams"));
                        context.startActivity(i);
                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 before addData has run, so the list shows no rows rather than failing.
        return onlineClassRequestModelList != null? onlineClassRequestModelList.size():0;
    }



    private void joinMeeting(OnlineClassRequestModel onlineClassRequestModel, String displayName) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        // Set before the attendance request so the disconnect handler can tell whether that
        // request's callback has cleared it yet.
        currentMeetingInfo = onlineClassRequestModel;

        // Attendance is sent with no progress dialog and the online-class flag set, before either
        // join path, so it goes out even when the SDK is not ready.
        randomAttendanceRequest(onlineClassRequestModel,false,true,() -> {
            currentMeetingInfo = null;
        });

        // If the SDK is not initialized, the meeting URL is opened with a view intent and no
        // listeners are registered, so no row removal or retry prompt follows.
        if(!zoomSDK.isInitialized()){
            Uri uri = Uri.parse(onlineClassRequestModel.getMeeting_url());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
            return;
        }

        // Each join registers its listeners here and on the meeting service below, and they are
        // removed when that meeting disconnects.
        InMeetingServiceListener inMeetingServiceListener = new InMeetingServiceListener() {
            @Override
            public void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler) {
            }

            @Override
            public void onWebinarNeedRegister(String s) {

            }

            @Override
            public void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler) {

            }

            @Override
            public void onMeetingNeedCloseOtherMeeting(InMeetingEventHandler inMeetingEventHandler) {

            }

            @Override
            public void onMeetingFail(int i, int i1) {

            }

            @Override
            public void onMeetingLeaveComplete(long l) {

            }

            @Override
            public void onMeetingUserJoin(List<Long> list) {

            }

            @Override
            public void onMeetingUserLeave(List<Long> list) {

            }

            @Override
            public void onMeetingUserUpdated(long l) {

            }

            @Override
            public void onMeetingHostChanged(long l) {

            }

            @Override
            public void onMeetingCoHostChanged(long l) {

            }

            @Override
            public void onActiveVideoUserChanged(long l) {

            }

            @Override
            public void onActiveSpeakerVideoUserChanged(long l) {

            }

            @Override
            public void onSpotlightVideoChanged(boolean b) {

            }

            @Override
            public void onUserVideoStatusChanged(long l, InMeetingServiceListener.VideoStatus videoStatus) {

            }

            @Override
            public void onFollowHostVideoOrderChanged(boolean b) {}

            @Override
            public void onSpotlightVideoChanged(List<Long> list) {

            }

            @Override
            public void onUserNamesChanged(List<Long> list) {

            }

            @Override
            public void onUserNameChanged(long l, String s) {

            }

            @Override
            public void onFreeMeetingReminder(boolean b, boolean b1, boolean b2) {

            }

            @Override
            public void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType freeMeetingNeedUpgradeType, String s) {

            }

            @Override
            public void onMeetingActiveVideo(long l) {

            }

            @Override
            public void onSinkMeetingVideoQualityChanged(VideoQuality videoQuality, long l) {

            }

            @Override
            public void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError) {

            }

            @Override
            public void onUserAudioStatusChanged(long l, InMeetingServiceListener.AudioStatus audioStatus) {

            }

            @Override
            public void onHostAskUnMute(long l) {

            }

            @Override
            public void onHostAskStartVideo(long l) {

            }

            @Override
            public void onUserAudioTypeChanged(long l) {

            }

            @Override
            public void onMyAudioSourceTypeChanged(int i) {

            }

            @Override
            public void onLowOrRaiseHandStatusChanged(long l, boolean b) {

            }

            @Override
            public void onAllHandsLowered() {

            }

            @Override
            public void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage) {

            }

            @Override
            public void onChatMsgDeleteNotification(String s, ChatMessageDeleteType chatMessageDeleteType) {

            }

            @Override
            public void onShareMeetingChatStatusChanged(boolean b) {

            }

            @Override
            public void onSinkAllowAttendeeChatNotification(int i) {

            }

            @Override
            public void onSinkAttendeeChatPriviledgeChanged(int i) {

            }

            @Override
            public void onSinkPanelistChatPrivilegeChanged(InMeetingChatController.MobileRTCWebinarPanelistChatPrivilege mobileRTCWebinarPanelistChatPrivilege) {

            }

            @Override
            public void onHostVideoOrderUpdated(List<Long> list) {

            }

            @Override
            public void onInMeetingUserAvatarPathUpdated(long l) {

            }

            @Override
            public void onFreeMeetingUpgradeToGiftFreeTrialStart() {

            }

            @Override
            public void onFreeMeetingUpgradeToGiftFreeTrialStop() {

            }

            @Override
            public void onFreeMeetingUpgradeToProMeeting() {

            }

            @Override
            public void onClosedCaptionReceived(String s, long l) {

            }

            @Override
            public void onRecordingStatus(InMeetingServiceListener.RecordingStatus recordingStatus) {

            }

            @Override
            public void onMeetingLockStatus(boolean b) {

            }

            @Override
            public void onMeetingCoHostChange(long l, boolean b) {

            }

            @Override
            public void onInvalidReclaimHostkey() {

            }

            @Override
            public void onSuspendParticipantsActivities() {

            }

            @Override
            public void onAllowParticipantsStartVideoNotification(boolean b) {

            }

            @Override
            public void onAllowParticipantsShareWhiteBoardNotification(boolean b) {

            }

            @Override
            public void onAllowParticipantsRenameNotification(boolean b) {

            }

            @Override
            public void onPermissionRequested(String[] strings) {

            }

            @Override
            public void onRequestLocalRecordingPrivilegeChanged(LocalRecordingRequestPrivilegeStatus localRecordingRequestPrivilegeStatus) {

            }

            @Override
            public void onLocalRecordingPrivilegeRequested(IRequestLocalRecordingPrivilegeHandler iRequestLocalRecordingPrivilegeHandler) {

            }

            @Override
            public void onAllowParticipantsUnmuteSelfNotification(boolean b) {

            }

            @Override
            public void onLocalVideoOrderUpdated(List<Long> list) {

            }

            @Override
            public void onParticipantProfilePictureStatusChange(boolean b) {

            }

            @Override
            public void onSilentModeChanged(boolean b) {

            }

            @Override
            public void onUserNetworkQualityChanged(long l) {

            }

            @Override
            public void onAICompanionActiveChangeNotice(boolean b) {

            }

            @Override
            public void onLocalRecordingStatus(long l, InMeetingServiceListener.RecordingStatus recordingStatus) {

            }
        };
        // Registered before the join call so the listener is already in place when the meeting
        // starts.
        zoomSDK.getInMeetingService().addListener(inMeetingServiceListener);


        ZoomSDKAuthenticationListener authenticationListener = new ZoomSDKAuthenticationListener() {
            @Override
            public void onZoomSDKLoginResult(long l) {

            }

            @Override
            public void onZoomSDKLogoutResult(long l) {

            }

            @Override
            public void onZoomIdentityExpired() {

            }

            @Override
            public void onZoomAuthIdentityExpired() {

            }

            @Override
            public void onNotificationServiceStatus(SDKNotificationServiceStatus sdkNotificationServiceStatus) {

            }

            @Override
            public void onNotificationServiceStatus(SDKNotificationServiceStatus sdkNotificationServiceStatus, SDKNotificationServiceError sdkNotificationServiceError) {

            }

        };
        zoomSDK.addAuthenticationListener(authenticationListener);

        MeetingService meetingService = zoomSDK.getMeetingService();

        // Voice over internet connects automatically, but the microphone starts muted and the
        // camera starts off for every join.
        zoomSDK.getMeetingSettingsHelper().setAutoConnectVoIPWhenJoinMeeting(true);
        zoomSDK.getMeetingSettingsHelper().setMuteMyMicrophoneWhenJoinMeeting(true);
        zoomSDK.getMeetingSettingsHelper().setTurnOffMyVideoWhenJoinMeeting(true);
        JoinMeetingParams params = new JoinMeetingParams();

        // The default shared preferences are read through the application context, so the name
        // does not depend on which context this adapter holds.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppController.getInstance().getAppContext());
        String name = prefs.getString("name", "");
        String std = prefs.getString("class", "");
        String section = prefs.getString("section", "");
        String roll = prefs.getString("roll", "");
        String userName = prefs.getString("userName", "");
        // The name passed in is replaced: with name "Sam", class "5", section "B", roll "12" and
        // user name "sam5" it becomes "Sam-5B-12-sam5". If every value is missing it is "---".
        displayName = name + "-" + std + section + "-" + roll +"-"+userName;

        Utilities.showDebug("student name", displayName);

        params.displayName = displayName;

        // Starts from the shared UI options and then overrides them for students: no invite
        // button, title bar shown, no_audio set.
        JoinMeetingOptions options = ZoomMeetingUISettingHelper.getJoinMeetingOptions();
        options.meeting_views_options = 96;
        options.no_invite = true;
        options.no_titlebar = false;
        options.no_audio = true;

        params.meetingNo = onlineClassRequestModel.getMeeting_id();
        params.password = onlineClassRequestModel.getMeeting_password();
        meetingService.joinMeetingWithParams(context, params, options);
        // This status listener is added after the join call and removes itself on disconnect, so
        // each join keeps at most one of its own status listeners.
        meetingService.addListener(new MeetingServiceListener() {
            @Override
            public void onMeetingStatusChanged(MeetingStatus meetingStatus, int errorCode, int internalErrorCode) {
                if (meetingStatus == MeetingStatus.MEETING_STATUS_INMEETING) {
                    // The SDK's number for the meeting actually joined is stored so the matching
                    // row can be found when the meeting ends.
                    currentMeetingId = zoomSDK.getInMeetingService().getCurrentMeetingNumber();
                    Utilities.showDebug("Current Meeting Id", String.valueOf(currentMeetingId));
                }
                if (meetingStatus == MeetingStatus.MEETING_STATUS_DISCONNECTING) {
                    // The row must be removed before currentMeetingId is reset; reversing the two
                    // lines would search for 0 and leave the finished class listed.
                    removeFinishedMeeting(currentMeetingId);
                    currentMeetingId = 0;
                    // This meeting is over: its listeners go, so none fires again for a later one.
                    zoomSDK.getInMeetingService().removeListener(inMeetingServiceListener);
                    zoomSDK.removeAuthenticationListener(authenticationListener);
                    // Inside the anonymous class, this is the status listener itself, so only this
                    // join's listener is removed.
                    meetingService.removeListener(this);
                    // Attendance not yet confirmed: offer a retry
                    if (currentMeetingInfo != null)
                        openDialogToRetryAttendanceAtTheEndOfClass();
                }
            }

            @Override
            public void onMeetingParameterNotification(MeetingParameter meetingParameter) {
            }

        });
    }


    /**
     * Scans every installed application and returns true at the first package name that equals the
     * argument exactly.
     */
    public boolean isAppInstalled(String packageName)
    {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packList = pm.getInstalledApplications(0);
        for (ApplicationInfo packInfo : packList)
        {
            if (packInfo.packageName.equals(packageName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * With no connection it goes straight to the contact-school dialog. Otherwise it replaces any
     * retry dialog still showing with a new one that cannot be cancelled, so the user must choose
     * Retry or Dismiss.
     */
    private void openDialogToRetryAttendanceAtTheEndOfClass() {
        if (!new Utilities(context).hasInternetConnection()){
            contactSchoolDialog();
            return;
        }
        if (retryAlertDialog != null && retryAlertDialog.isShowing()){
            retryAlertDialog.dismiss();
        }
        retryAttendanceDialog = new AlertDialog.Builder(context,R.style.CustomAlertDialog_Notification);
        retryAttendanceDialog.setTitle("");
        retryAttendanceDialog.setCancelable(false);
        retryAttendanceDialog.setMessage(R.string.online_attendance_request_retry_message);
        retryAttendanceDialog.setPositiveButton(context.getResources().getString(R.string.retry), (dialogInterface, i) -> {
            // Retry sends attendance again; Dismiss gives up and points the user to the school.
            reCallAttendanceApiAtEnd();
            dialogInterface.dismiss();
        });
        retryAttendanceDialog.setNegativeButton(context.getResources().getString(R.string.dismiss), (dialogInterface, i) -> {
            contactSchoolDialog();
            dialogInterface.dismiss();
        });
        retryAlertDialog = retryAttendanceDialog.create();
        retryAlertDialog.show();
    }

    /**
     * Any contact-school dialog still showing is dismissed first, so only one is ever on screen;
     * the new one cannot be cancelled and closes only through its OK button, whose label comes
     * from the Zoom SDK's resources.
     */
    private void contactSchoolDialog(){
        if (contactSchoolDialog != null && contactSchoolDialog.isShowing()){
            contactSchoolDialog.dismiss();
        }
        contactSchoolBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog_Notification);
        contactSchoolBuilder.setTitle(R.string.attendance_failed_dialog_title);
        contactSchoolBuilder.setCancelable(false);
        contactSchoolBuilder.setMessage(R.string.attendance_failed_contact_school_admin);
        contactSchoolBuilder.setPositiveButton(context.getResources().getString(us.zoom.core.R.string.ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        contactSchoolDialog = contactSchoolBuilder.create();
        contactSchoolDialog.show();
    }


    /**
     * Connectivity is checked again because the user may tap Retry some time after the dialog
     * appeared. On success the callback clears currentMeetingInfo, using the same model that was
     * stored at join.
     */
    private void reCallAttendanceApiAtEnd() {
        if (!new Utilities(context).hasInternetConnection()){
            contactSchoolDialog();
            return;
        }
        randomAttendanceRequest(currentMeetingInfo, false, false, () -> currentMeetingInfo = null);
    }

    /**
     * Hands the model, both flags and the callback to a new OnlineClassRequest; that class decides
     * when the callback runs, and each caller uses the callback to clear state or to launch Teams.
     */
    private void randomAttendanceRequest(OnlineClassRequestModel onlineClassRequestModel, boolean showProgressDialog, boolean isOnlineClassAttendance, TeamInterface teamCallback) {
        new OnlineClassRequest().onlineClassAttendance(onlineClassRequestModel, showProgressDialog, isOnlineClassAttendance, teamCallback);
    }

}
