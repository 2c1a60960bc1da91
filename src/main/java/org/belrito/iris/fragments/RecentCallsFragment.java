package org.belrito.iris.fragments;

import java.util.List;

/**
 * The recent-calls list: the call entries of the "items" argument, filtered by the search.
 */
public class RecentCallsFragment extends RowListFragment<String> implements SearchableFragment {

    public static final String TAG = RecentCallsFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = TAG;

    private boolean searchMode;

    @Override
    protected List<String> loadRows() {
        return argumentItems();
    }

    @Override
    protected String rowText(String row) {
        return row;
    }

    @Override
    public void filter(String query) {
        setQuery(query);
    }

    public void refreshList() {
        reloadRows();
    }

    public void refreshContent() {
        reloadRows();
    }

    public void refreshData() {
        reloadRows();
    }

    /** Shows every entry again. */
    public void clearSearch() {
        setQuery(null);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
}
