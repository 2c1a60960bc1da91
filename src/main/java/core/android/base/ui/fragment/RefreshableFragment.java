package core.android.base.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * A screen told when the network comes and goes.
 */
public class RefreshableFragment extends Fragment {

    private boolean networkAvailable = true;

    public void onStateChanged(boolean available) {
        networkAvailable = available;
    }
}
