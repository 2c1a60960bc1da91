package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

/**
 * The tutorial dialog, opened from the About dialog.
 */
public class TutorialDialogFragment extends DialogFragment {

    public static final String TAG = TutorialDialogFragment.class.getSimpleName();

    public TutorialDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
