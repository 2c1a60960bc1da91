/* Stand-in for the maker's messaging client library (UMS, not available): the configuration model the UMS server sends. */
package com.belrito.android.umslibrary.model;

/**
 * Deployment configuration of the signed-in user, as sent by the UMS server (a plain Gson model).
 */
public class ConfigDetailsBean {

    private LinkBean linkBean;
    private DeploymentModel deploymentModel;
    private boolean dialpadDisplayEnabled;
    private boolean onlyVoIPCallingModeSupported;
    private boolean callVoipEnabled;
    private boolean callPullEnabled;
    private boolean phoneNumberEnabled;
    private boolean previewUrlSchemeNumberToDialInDialPad;
    private Integer passwordExpiryWarnBeforeDays;
    private Integer tokenExpiryWarnBeforeDays;
    private String sipUsername;
    private Boolean conversationServiceEnabled;
    private Boolean meetingInviteEnabled;
    private String guestJoinLink;
    private Integer roomType;
    private String webexUrl;
    private String myRoomBridge;

    public LinkBean getLinkBean() {
        return linkBean;
    }

    public void setLinkBean(LinkBean linkBean) {
        this.linkBean = linkBean;
    }

    public DeploymentModel getDeploymentModel() {
        return deploymentModel;
    }

    public void setDeploymentModel(DeploymentModel deploymentModel) {
        this.deploymentModel = deploymentModel;
    }

    public boolean isDialpadDisplayEnabled() {
        return dialpadDisplayEnabled;
    }

    public void setDialpadDisplayEnabled(boolean dialpadDisplayEnabled) {
        this.dialpadDisplayEnabled = dialpadDisplayEnabled;
    }

    public boolean isOnlyVoIPCallingModeSupported() {
        return onlyVoIPCallingModeSupported;
    }

    public void setOnlyVoIPCallingModeSupported(boolean onlyVoIPCallingModeSupported) {
        this.onlyVoIPCallingModeSupported = onlyVoIPCallingModeSupported;
    }

    public boolean isCallVoipEnabled() {
        return callVoipEnabled;
    }

    public void setCallVoipEnabled(boolean callVoipEnabled) {
        this.callVoipEnabled = callVoipEnabled;
    }

    public boolean isCallPullEnabled() {
        return callPullEnabled;
    }

    public void setCallPullEnabled(boolean callPullEnabled) {
        this.callPullEnabled = callPullEnabled;
    }

    public boolean isPhoneNumberEnabled() {
        return phoneNumberEnabled;
    }

    public void setPhoneNumberEnabled(boolean phoneNumberEnabled) {
        this.phoneNumberEnabled = phoneNumberEnabled;
    }

    public boolean getPreviewUrlSchemeNumberToDialInDialPad() {
        return previewUrlSchemeNumberToDialInDialPad;
    }

    public void setPreviewUrlSchemeNumberToDialInDialPad(boolean preview) {
        this.previewUrlSchemeNumberToDialInDialPad = preview;
    }

    /** The configured number of days, or {@code defaultDays} when the server sent none. */
    public int getPasswordExpiryWarnBeforeDays(int defaultDays) {
        return passwordExpiryWarnBeforeDays != null ? passwordExpiryWarnBeforeDays : defaultDays;
    }

    public void setPasswordExpiryWarnBeforeDays(Integer days) {
        this.passwordExpiryWarnBeforeDays = days;
    }

    /** The configured number of days, or {@code defaultDays} when the server sent none. */
    public int getTokenExpiryWarnBeforeDays(int defaultDays) {
        return tokenExpiryWarnBeforeDays != null ? tokenExpiryWarnBeforeDays : defaultDays;
    }

    public void setTokenExpiryWarnBeforeDays(Integer days) {
        this.tokenExpiryWarnBeforeDays = days;
    }

    public String getSipUsername() {
        return sipUsername;
    }

    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    /** Null when the server sent no value (likewise the room and meeting settings below). */
    public Boolean getConversationServiceEnabled() {
        return conversationServiceEnabled;
    }

    public void setConversationServiceEnabled(Boolean enabled) {
        this.conversationServiceEnabled = enabled;
    }

    public Boolean getMeetingInviteEnabled() {
        return meetingInviteEnabled;
    }

    public void setMeetingInviteEnabled(Boolean enabled) {
        this.meetingInviteEnabled = enabled;
    }

    public String getGuestJoinLink() {
        return guestJoinLink;
    }

    public void setGuestJoinLink(String guestJoinLink) {
        this.guestJoinLink = guestJoinLink;
    }

    public Integer getRoomType() {
        return roomType;
    }

    public void setRoomType(Integer roomType) {
        this.roomType = roomType;
    }

    public String getWebexUrl() {
        return webexUrl;
    }

    public String getMyRoomBridge() {
        return myRoomBridge;
    }

    public void setMyRoomBridge(String myRoomBridge) {
        this.myRoomBridge = myRoomBridge;
    }
}
