package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrito.ucaas.connect.R;

import org.belrito.iris.activity.HomeScreenActivity;

/**
 * Tablet dialog container: its child manager's R.id.content_frame shows the screen named by the
 * "fragmentId" argument, opened through the activity's screen openers.
 */
public class CommonDialogFragment extends BaseDialogFragment {

    public CommonDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.content_frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            // Posted: the openers run transactions of their own, which may not start while this
            // fragment's own transaction is executing.
            view.post(() -> showScreen(getArguments()));
        }
    }

    /** Replaces the arguments and shows the screen they name. */
    public void updateArguments(Bundle bundle) {
        Bundle args = getArguments();
        if (args != null && bundle != null) {
            args.clear();
            args.putAll(bundle);
        } else if (bundle != null && !isStateSaved()) {
            setArguments(bundle);
        }
        if (getView() != null) {
            showScreen(bundle);
        }
    }

    private void showScreen(Bundle bundle) {
        if (bundle == null || !isAdded() || !(getActivity() instanceof HomeScreenActivity)) {
            return;
        }
        HomeScreenActivity home = (HomeScreenActivity) getActivity();
        FragmentManager fm = getChildFragmentManager();
        int fragmentId = bundle.getInt("fragmentId", -1);
        switch (fragmentId) {
            case -1:
                break;
            case 2002:
                home.showDialPad(bundle, fm);
                break;
            case 2003:
                home.showNewCallFragment(bundle, fm);
                break;
            case 2004:
                home.launchCallsScreen(bundle, fm);
                break;
            case 2005:
                home.launchAnyWhereScreen(bundle, fm);
                break;
            case 2006:
                // Settings (the notification and widget settings intents), as a phone shows it.
                SettingsFragment settings = new SettingsFragment();
                settings.setArguments(bundle);
                fm.beginTransaction().replace(R.id.content_frame, settings, SettingsFragment.TAG).commitAllowingStateLoss();
                break;
            case 2010:
                home.launchContactProfile(bundle, fm);
                break;
            case 2011:
                home.showNativeContactDetails(bundle, fm);
                break;
            case 2012:
                home.launchConferenceParticipants(bundle, fm);
                break;
            default:
                // Drawer entries (voicemail 1025 and the others) open like a drawer tap.
                home.launchMenuOption(bundle.getInt("position", -1), fragmentId, fm, null);
                break;
        }
    }
}
