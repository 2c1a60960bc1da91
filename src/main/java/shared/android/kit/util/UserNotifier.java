/*
 * Shows a text as a long toast.
 */
package shared.android.kit.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user.
 */
public final class UserNotifier {

    private UserNotifier() {
    }

    public static void showMessage(Context context, String message) {
        // No context means no toast and no error.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
