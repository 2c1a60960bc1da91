package org.belrito.iris.fragments;

import android.text.TextUtils;

import java.util.List;

import core.app.base.manager.MessageStore;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.datamodel.db.MessageBean;

/**
 * The messaging landing list: one row per message of the MessageStore, filtered by the toolbar
 * search; a tap opens the conversation.
 */
public class MainFragment extends RowListFragment<MessageBean> {

    public static final String TAG = MainFragment.class.getSimpleName();

    private boolean refreshPending;
    private boolean searchActive;
    private boolean callActive;

    public MainFragment() {
    }

    @Override
    protected List<MessageBean> loadRows() {
        return MessageStore.getInstance().getMessages();
    }

    /** The conversation (window id, else sender) followed by the message body. */
    @Override
    protected String rowText(MessageBean message) {
        String title = !TextUtils.isEmpty(message.getWindowId()) ? message.getWindowId() : message.getFrom();
        String body = message.getBody();
        if (TextUtils.isEmpty(body)) {
            return title != null ? title : "";
        }
        return (title != null ? title : "") + ": " + body;
    }

    @Override
    protected void onRowClicked(MessageBean message) {
        if (getActivity() instanceof HomeScreenActivity) {
            ((HomeScreenActivity) getActivity()).openMessage(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A message screen replaced this list; what it changed is read back on return.
        if (refreshPending) {
            refreshPending = false;
            reloadRows();
        }
    }

    public void onSearchQuery(String query) {
        setQuery(query);
    }

    /** Drops every row (sign-out). */
    public void cleanUp() {
        clearRows();
    }

    public void updateCallState(boolean callAdded) {
        callActive = callAdded;
    }

    public void refreshList() {
        reloadRows();
    }

    public void refreshContent() {
        reloadRows();
    }

    /** Marks the list to be read again when it is next resumed. */
    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }

    public void setSearchActive(boolean searchActive) {
        this.searchActive = searchActive;
    }

    /** Clears the search query; with reload the rows are read again. */
    public void resetSearch(boolean reload) {
        setQuery(null);
        if (reload) {
            reloadRows();
        }
    }
}
