package org.belrito.iris.fragments;

import java.util.List;

/**
 * The directory list: the entries of the "items" argument, filtered by the toolbar search.
 */
public class ContentFragment2 extends RowListFragment<String> {

    public static final String TAG = ContentFragment2.class.getSimpleName();

    private boolean searchFocused;

    public ContentFragment2() {
    }

    @Override
    protected List<String> loadRows() {
        return argumentItems();
    }

    @Override
    protected String rowText(String row) {
        return row;
    }

    public void onSearchQuery(String query) {
        setQuery(query);
    }

    /** Records whether the toolbar search field has the focus. */
    public void setSearchFocus(boolean focused) {
        searchFocused = focused;
    }
}
