/* Stand-in for the sign-in service (outside code that cannot be had): the stored account and login token, recording what it is asked. */
package com.belrito.android.common.login;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in: whether an account is stored (true by default, so the app starts signed in), fast
 * login from it, and the login token with its expiry.
 */
public class SignInService {

    private static SignInService instance;

    private final List<String> requests = new ArrayList<>();
    private boolean accountStored = true;
    private String loginToken;
    private long tokenExpiry = -1L;

    public static synchronized SignInService getInstance() {
        if (instance == null) {
            instance = new SignInService();
        }
        return instance;
    }

    public synchronized boolean isAccountStored() {
        return accountStored;
    }

    public synchronized void setAccountStored(boolean stored) {
        this.accountStored = stored;
    }

    /** Signs in with the stored account: true when one is stored. */
    public synchronized boolean fastLogin() {
        requests.add("fastLogin");
        return accountStored;
    }

    public synchronized String getLoginToken() {
        requests.add("loginToken");
        return loginToken;
    }

    public synchronized void setLoginToken(String token) {
        this.loginToken = token;
    }

    /** The login token's expiry in seconds since the epoch, -1 when it has none. */
    public synchronized long getTokenExpiry() {
        return tokenExpiry;
    }

    public synchronized void setTokenExpiry(long expirySeconds) {
        this.tokenExpiry = expirySeconds;
    }

    /** What the service was asked so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }
}
