// Stand-in for the Zoom Meeting SDK (not served here): only what RVOnlineClassAdapter uses.
package us.zoom.sdk;

import java.util.List;

public interface InMeetingServiceListener {
    enum VideoStatus { Video_ON, Video_OFF }

    enum AudioStatus { Audio_None, Audio_Muted, Audio_UnMuted }

    enum RecordingStatus { Recording_Start, Recording_Stop }

    void onMeetingNeedPasswordOrDisplayName(boolean b, boolean b1, InMeetingEventHandler inMeetingEventHandler);
    void onWebinarNeedRegister(String s);
    void onJoinWebinarNeedUserNameAndEmail(InMeetingEventHandler inMeetingEventHandler);
    void onMeetingNeedCloseOtherMeeting(InMeetingEventHandler inMeetingEventHandler);
    void onMeetingFail(int i, int i1);
    void onMeetingLeaveComplete(long l);
    void onMeetingUserJoin(List<Long> list);
    void onMeetingUserLeave(List<Long> list);
    void onMeetingUserUpdated(long l);
    void onMeetingHostChanged(long l);
    void onMeetingCoHostChanged(long l);
    void onActiveVideoUserChanged(long l);
    void onActiveSpeakerVideoUserChanged(long l);
    void onSpotlightVideoChanged(boolean b);
    void onUserVideoStatusChanged(long l, VideoStatus videoStatus);
    void onFollowHostVideoOrderChanged(boolean b);
    void onSpotlightVideoChanged(List<Long> list);
    void onUserNamesChanged(List<Long> list);
    void onUserNameChanged(long l, String s);
    void onFreeMeetingReminder(boolean b, boolean b1, boolean b2);
    void onFreeMeetingNeedToUpgrade(FreeMeetingNeedUpgradeType freeMeetingNeedUpgradeType, String s);
    void onMeetingActiveVideo(long l);
    void onSinkMeetingVideoQualityChanged(VideoQuality videoQuality, long l);
    void onMicrophoneStatusError(InMeetingAudioController.MobileRTCMicrophoneError mobileRTCMicrophoneError);
    void onUserAudioStatusChanged(long l, AudioStatus audioStatus);
    void onHostAskUnMute(long l);
    void onHostAskStartVideo(long l);
    void onUserAudioTypeChanged(long l);
    void onMyAudioSourceTypeChanged(int i);
    void onLowOrRaiseHandStatusChanged(long l, boolean b);
    void onAllHandsLowered();
    void onChatMessageReceived(InMeetingChatMessage inMeetingChatMessage);
    void onChatMsgDeleteNotification(String s, ChatMessageDeleteType chatMessageDeleteType);
    void onShareMeetingChatStatusChanged(boolean b);
    void onSinkAllowAttendeeChatNotification(int i);
    void onSinkAttendeeChatPriviledgeChanged(int i);
    void onSinkPanelistChatPrivilegeChanged(InMeetingChatController.MobileRTCWebinarPanelistChatPrivilege mobileRTCWebinarPanelistChatPrivilege);
    void onHostVideoOrderUpdated(List<Long> list);
    void onInMeetingUserAvatarPathUpdated(long l);
    void onFreeMeetingUpgradeToGiftFreeTrialStart();
    void onFreeMeetingUpgradeToGiftFreeTrialStop();
    void onFreeMeetingUpgradeToProMeeting();
    void onClosedCaptionReceived(String s, long l);
    void onRecordingStatus(RecordingStatus recordingStatus);
    void onMeetingLockStatus(boolean b);
    void onMeetingCoHostChange(long l, boolean b);
    void onInvalidReclaimHostkey();
    void onSuspendParticipantsActivities();
    void onAllowParticipantsStartVideoNotification(boolean b);
    void onAllowParticipantsShareWhiteBoardNotification(boolean b);
    void onAllowParticipantsRenameNotification(boolean b);
    void onPermissionRequested(String[] strings);
    void onRequestLocalRecordingPrivilegeChanged(LocalRecordingRequestPrivilegeStatus localRecordingRequestPrivilegeStatus);
    void onLocalRecordingPrivilegeRequested(IRequestLocalRecordingPrivilegeHandler iRequestLocalRecordingPrivilegeHandler);
    void onAllowParticipantsUnmuteSelfNotification(boolean b);
    void onLocalVideoOrderUpdated(List<Long> list);
    void onParticipantProfilePictureStatusChange(boolean b);
    void onSilentModeChanged(boolean b);
    void onUserNetworkQualityChanged(long l);
    void onAICompanionActiveChangeNotice(boolean b);
    void onLocalRecordingStatus(long l, RecordingStatus recordingStatus);
}
