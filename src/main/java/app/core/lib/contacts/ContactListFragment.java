package app.core.lib.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A contact list screen in the content frame, refreshed with the other screens.
 */
public class ContactListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Redraws the list; it holds no rows of its own. */
    public void refresh() {
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
    }
}
