/*
 * Supplies the XSI server's call history as rows to RowListFragment and shows each entry's string
 * as is; refresh and refreshCallLog both just reload.
 */
package org.belrito.iris.fragments;

import com.belrito.android.xsilibrary.core.XsiServer;

import java.util.List;

/**
 * The call log: the user's call history from the XSI server.
 */
public class CallLogFragment extends RowListFragment<String> {

    public static final String TAG = CallLogFragment.class.getSimpleName();

    public CallLogFragment() {
    }

    @Override
    protected List<String> loadRows() {
        // Called by the base list when it loads; the history is neither filtered nor sorted here.
        return XsiServer.getInstance().fetchCallHistory();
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
