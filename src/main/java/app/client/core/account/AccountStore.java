package app.client.core.account;

import java.util.Locale;

import org.belrito.iris.util.SharedPrefs;

/**
 * The signed-in account: gives the key under which per-account settings are kept.
 */
public class AccountStore {

    private static AccountStore instance;

    public static synchronized AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /** The stored user id in lower case ("" when no one is signed in). */
    public String getUserKey() {
        String userId = SharedPrefs.getUserId();
        return userId == null ? "" : userId.toLowerCase(Locale.ROOT);
    }
}
