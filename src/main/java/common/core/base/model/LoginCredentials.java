package common.core.base.model;

/**
 * The stored sign-in of the user: user id and XSP (telephony server) address.
 */
public class LoginCredentials {

    private final String userId;
    private final String xspUrl;

    /** Credentials with nothing known yet. */
    public LoginCredentials() {
        this(null, null);
    }

    public LoginCredentials(String userId, String xspUrl) {
        this.userId = userId;
        this.xspUrl = xspUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getXspUrl() {
        return xspUrl;
    }
}
