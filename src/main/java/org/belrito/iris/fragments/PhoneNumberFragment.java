package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The phone-number setup screen (tag "PhoneNumberFragment").
 */
public class PhoneNumberFragment extends Fragment {

    public PhoneNumberFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Redraws the screen's view; it has no state of its own to show. */
    public void refreshView(View view) {
        if (view != null) {
            view.invalidate();
        }
    }
}
