package org.belrito.iris.fragments;

/**
 * A content screen that filters what it shows by the toolbar search query.
 */
public interface SearchableFragment {

    void filter(String query);
}
