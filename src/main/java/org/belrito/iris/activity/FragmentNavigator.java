package org.belrito.iris.activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belrito.ucaas.connect.R;

/**
 * Shows fragments for an activity under a tag: a DialogFragment is shown as a dialog, any other
 * fragment goes into the activity's content pane (content_frame), or is added without a container
 * where there is none, and is put on the back stack while back navigation is enabled.
 */
public class FragmentNavigator {

    private final FragmentActivity activity;
    private boolean backNavigationEnabled = true;

    FragmentNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The navigator of the activity: a BaseActivity's own one, else a new one.
     */
    public static FragmentNavigator from(FragmentActivity activity) {
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getFragmentNavigator();
        }
        return new FragmentNavigator(activity);
    }

    /**
     * Shows the fragment in the activity's fragment manager.
     */
    public void showFragment(Fragment fragment, String tag) {
        show(fragment, activity.getSupportFragmentManager(), tag);
    }

    /**
     * Shows the fragment in the given fragment manager (for example a dialog's child manager).
     */
    public void show(Fragment fragment, FragmentManager manager, String tag) {
        if (fragment == null || manager == null || manager.isDestroyed()) {
            return;
        }
        if (fragment instanceof DialogFragment && !manager.isStateSaved()) {
            ((DialogFragment) fragment).show(manager, tag);
            return;
        }
        // After the state is saved a dialog is added with state loss allowed; it still shows.
        FragmentTransaction transaction = manager.beginTransaction();
        if (!(fragment instanceof DialogFragment) && manager == activity.getSupportFragmentManager()
                && activity.findViewById(R.id.content_frame) != null) {
            transaction.replace(R.id.content_frame, fragment, tag);
        } else {
            transaction.add(fragment, tag);
        }
        if (backNavigationEnabled && !(fragment instanceof DialogFragment)) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * While disabled, plain fragments shown through this navigator are not put on the back stack.
     */
    public void setBackNavigationEnabled(boolean enabled) {
        this.backNavigationEnabled = enabled;
    }
}
