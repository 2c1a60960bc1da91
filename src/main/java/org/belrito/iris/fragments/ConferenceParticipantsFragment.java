package org.belrito.iris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The conference participants screen (argument "participantlist"); handles Back itself.
 */
public class ConferenceParticipantsFragment extends Fragment {

    public static final String TAG = ConferenceParticipantsFragment.class.getSimpleName();

    public ConferenceParticipantsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Back: leaves this screen by popping its back-stack entry. */
    public void handleBackPressed() {
        if (isAdded() && !isStateSaved()) {
            requireFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
