package app.client.core.managers;

import com.belrito.android.xsilibrary.core.UserProfileData;
import com.belrito.android.xsilibrary.core.XsiServer;

/**
 * Access to the XSI (telephony) server: the user profile, and dialable bridge numbers.
 */
public class XsiManager {

    private static XsiManager instance;

    public static synchronized XsiManager getInstance() {
        if (instance == null) {
            instance = new XsiManager();
        }
        return instance;
    }

    /** The bridge number with only dialable characters kept (digits, +, *, #, and ',' pauses). */
    public static String toBridgeNumber(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder dialable = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (Character.isDigit(c) || c == '+' || c == '*' || c == '#' || c == ',') {
                dialable.append(c);
            }
        }
        return dialable.length() == 0 ? null : dialable.toString();
    }

    /** The profile the XSI server holds (null when it has none). */
    public UserProfileData getUserProfileData() {
        return XsiServer.getInstance().getProfile();
    }
}
