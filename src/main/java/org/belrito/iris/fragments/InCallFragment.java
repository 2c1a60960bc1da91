package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * The in-call screen.
 */
public class InCallFragment extends Fragment {
}
