package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * A participant screen in the content frame; closes itself on Back.
 */
public class ParticipantFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Pops the back stack above and including this screen, or removes it when it has no entry. */
    public void close() {
        if (!isAdded() || isStateSaved()) {
            return;
        }
        FragmentManager fm = requireFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            fm.beginTransaction().remove(this).commit();
        }
    }
}
