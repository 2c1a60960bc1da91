package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the chat screens; told when the network comes and goes.
 */
public class BaseChatFragment extends Fragment {

    private boolean networkAvailable = true;

    public void onStateChanged(boolean available) {
        networkAvailable = available;
    }
}
