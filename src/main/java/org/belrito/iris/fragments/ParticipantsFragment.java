package org.belrito.iris.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * The participants screen of a group-call room (arguments "roomId", "toolbartitle",
 * "ShowSticky"); tells its dismiss listener when it goes away.
 */
public class ParticipantsFragment extends Fragment {

    public static final String TAG = ParticipantsFragment.class.getSimpleName();

    private DialogInterface.OnDismissListener onDismissListener;

    public ParticipantsFragment() {
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    }
}
