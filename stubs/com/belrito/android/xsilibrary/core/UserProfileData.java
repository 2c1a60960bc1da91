/* Stand-in for the maker's telephony (XSI) client library (not available): the user's profile from the XSI server. */
package com.belrito.android.xsilibrary.core;

/**
 * The signed-in user's profile as the XSI server gives it (a plain model).
 */
public class UserProfileData {

    private String impId;
    private String userId;
    private String firstName;
    private String lastName;
    private String emailAddress;
    private String passwordExpiresDays;

    public String getImpId() {
        return impId;
    }

    public void setImpId(String impId) {
        this.impId = impId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    /** Days until the password expires, as text; empty or null when unknown. */
    public String getPasswordExpiresDays() {
        return passwordExpiresDays;
    }

    public void setPasswordExpiresDays(String passwordExpiresDays) {
        this.passwordExpiresDays = passwordExpiresDays;
    }
}
