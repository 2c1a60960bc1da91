package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * A chat list screen; told when the network comes and goes.
 */
public class ChatListFragment extends Fragment {

    private boolean networkAvailable = true;

    public void onStateChanged(boolean available) {
        networkAvailable = available;
    }
}
