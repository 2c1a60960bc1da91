package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * A settings edit screen.
 */
public class SettingsEditFragment extends Fragment {
}
