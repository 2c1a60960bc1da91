/*
 * Tells whether READ_CONTACTS is granted to the app context; canObserveContacts is the same check
 * under another name.
 */
package shared.android.core.base.access;

import org.belrito.iris.util.AppHelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;

/**
 * Whether the app may watch the device contacts (READ_CONTACTS granted).
 */
public final class ContentAccess {

    private ContentAccess() {
    }

    public static boolean isAllowed() {
        Context context = AppHelper.getAppContext();
        // Without an application context the answer is false rather than a failed permission
        // check.
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canObserveContacts() {
        return isAllowed();
    }
}
