package org.belrito.iris.fragments;

import com.belrito.android.xsilibrary.core.XsiServer;

import java.util.List;

/**
 * The recent-calls list: the user's call history from the XSI server, filtered by the search.
 */
public class RecentCallsFragment extends RowListFragment<String> implements SearchableFragment {

    public static final String TAG = RecentCallsFragment.class.getSimpleName();
    public static final String FRAGMENT_TAG = TAG;

    private boolean searchMode;

    @Override
    protected List<String> loadRows() {
        return XsiServer.getInstance().fetchCallHistory();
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
