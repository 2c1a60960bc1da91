/*
 * Returns an empty frame, built in code, as the screen's whole view; the public no-argument
 * constructor lets the framework recreate it.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The call-forward settings screen (argument "call_fwd_id").
 */
public class CallForwardSettingsFragment extends Fragment {

    public static final String TAG = CallForwardSettingsFragment.class.getSimpleName();

    /**
     * Kept public and empty so the fragment manager can reinstantiate the fragment.
     */
    public CallForwardSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
