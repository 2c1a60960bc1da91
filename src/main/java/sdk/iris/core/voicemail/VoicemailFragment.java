/*
 * Shows the voicemail screen as an empty FrameLayout, and refreshView only asks that view to
 * redraw.
 */
package sdk.iris.core.voicemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The voicemail screen.
 */
public class VoicemailFragment extends Fragment {

    public static final String TAG = VoicemailFragment.class.getSimpleName();

    public VoicemailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Redraws the screen after the voicemail count changed. */
    public void refreshView() {
        // getView is null before onCreateView and after the view is destroyed, so a refresh then
        // does nothing.
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
    }
}
