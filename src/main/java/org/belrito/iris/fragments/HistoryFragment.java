package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * A history screen.
 */
public class HistoryFragment extends Fragment {
}
