package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * An audio call screen.
 */
public class AudioCallFragment extends Fragment {
}
