package org.belrito.iris.fragments;

import androidx.fragment.app.Fragment;

/**
 * A conversation list screen.
 */
public class ConversationListFragment extends Fragment {
}
