package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * The call history screen.
 */
public class CallHistoryFragment extends Fragment {
}
