package org.belrito.iris.fragments;

import java.util.List;

/**
 * The call log: the call entries of the "items" argument.
 */
public class CallLogFragment extends RowListFragment<String> {

    public static final String TAG = CallLogFragment.class.getSimpleName();

    public CallLogFragment() {
    }

    @Override
    protected List<String> loadRows() {
        return argumentItems();
    }

    @Override
    protected String rowText(String row) {
        return row;
    }

    public void refresh() {
        reloadRows();
    }

    public void refreshCallLog() {
        reloadRows();
    }
}
