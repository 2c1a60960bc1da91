/*
 * Shows an empty screen. onCreateView returns a bare FrameLayout made from the inflater's context,
 * and no argument is read.
 */
package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Screen adding a location for a telephone number (argument "telephonenumber").
 */
public class AddLocationFragment extends Fragment {

    public static final String TAG = AddLocationFragment.class.getSimpleName();

    /**
     * Public and argument-free, which the framework needs to recreate the fragment.
     */
    public AddLocationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
