package org.belrito.iris.activity;

import android.app.AlertDialog;

import com.belrito.ucaas.connect.R;

/**
 * A BaseActivity that can show a simple alert: a title, a message and an OK button.
 */
public class AlertActivity extends BaseActivity {

    /**
     * Shows an alert dialog with the title, the body and an OK button that closes it. Nothing is
     * shown while the screen is finishing.
     */
    public void showAlertDialog(String title, String body) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
