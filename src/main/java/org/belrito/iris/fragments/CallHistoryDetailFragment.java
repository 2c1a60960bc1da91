package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * The detail screen of one call history entry.
 */
public class CallHistoryDetailFragment extends Fragment {
}
