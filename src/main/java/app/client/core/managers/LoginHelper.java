package app.client.core.managers;

import org.belrito.iris.util.SharedPrefs;

import com.belrito.android.common.login.SignInService;

import android.app.Activity;
import common.android.app.logging.Logger;

/**
 * Login checks of the home screen (through the sign-in stand-in).
 */
public final class LoginHelper {

    private LoginHelper() {
    }

    /** Runs onLoggedIn on the UI thread when an account is stored; otherwise nothing follows. */
    public static void checkLogin(Activity activity, Runnable onLoggedIn) {
        if (SignInService.getInstance().isAccountStored()) {
            activity.runOnUiThread(onLoggedIn);
        } else {
            Logger.debug("LoginHelper", "No stored account, login check not passed");
        }
    }

    /** The own number is registered with the telephony service ("numberRegistered"). */
    public static void onNumberRegistered(Activity activity) {
        SharedPrefs.putBoolean("numberRegistered", true);
        Logger.debug("LoginHelper", "Own number registered");
    }
}
