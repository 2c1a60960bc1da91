package org.belrito.iris.customviews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import messaging.client.core.listener.ContactSearchListener;
import messaging.client.core.manager.ContactManager;
import shared.android.kit.model.contact.ContactModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.ContactDatabase;

/**
 * Contact suggestions for an auto-complete field: search looks the query up in the app's contact
 * database (from any thread), and the results fill the field's dropdown on the UI thread. Picking
 * a suggestion is reported to the token listener.
 *
 * @param <T> the field
 */
public class AutoCompleteHelper<T extends AutoCompleteTextView> {

    private final Context context;
    private final T view;
    private final int minChars;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResultAdapter adapter = new ResultAdapter();
    private volatile List<ContactModel> results = Collections.emptyList();
    private volatile boolean released;
    private ContactSearchListener searchListener;
    private TokenCompleteTextView.TokenListener tokenListener;
    private View.OnClickListener clickListener;
    private DialogInterface.OnDismissListener dismissListener;
    private Fragment fragment;

    /**
     * @param minChars the shortest query that is searched
     */
    public AutoCompleteHelper(Context context, T view, int minChars) {
        this.context = context;
        this.view = view;
        this.minChars = Math.max(1, minChars);
    }

    public void setSearchListener(ContactSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Hears a picked suggestion (onTokenSelected).
     */
    public void setTokenListener(TokenCompleteTextView.TokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    /**
     * Also hears a picked suggestion, with the dropdown row that was tapped (may be null).
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Kept for a dialog the helper would show; the dropdown itself does not report to it (its
     * owner is often a dialog fragment that would close).
     */
    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Connects the field to the suggestions. The fragment owns the field; results that arrive
     * after it is gone are dropped.
     */
    public void attach(Fragment fragment, View root) {
        this.fragment = fragment;
        view.setThreshold(minChars);
        view.setAdapter(adapter);
        view.setOnItemClickListener((parent, row, position, id) -> onPicked(position, row));
    }

    /**
     * Searches contacts whose name, user id, jid or email contains the query, at most limit of
     * them. May run on any thread; the listener hears onSearchStarted, onContactsLoaded and
     * onSearchFinished on the UI thread. A query shorter than the minimum finds nothing.
     */
    public void search(String query, int limit) {
        if (released) {
            return;
        }
        List<ContactModel> found = new ArrayList<>();
        if (query != null && query.trim().length() >= minChars) {
            mainHandler.post(() -> {
                if (!released && searchListener != null) {
                    searchListener.onSearchStarted();
                }
            });
            ContactDatabase database = database();
            List<Contact> contacts = database != null ? database.search(query, limit) : Collections.emptyList();
            if (!contacts.isEmpty()) {
                List<ContactModel> converted = ContactManager.getInstance().convertContacts(contacts);
                if (converted != null) {
                    found.addAll(converted);
                }
            }
        }
        mainHandler.post(() -> publish(found));
    }

    private ContactDatabase database() {
        Context app = context != null ? context.getApplicationContext() : null;
        IrisApp irisApp = app instanceof IrisApp ? (IrisApp) app : IrisApp.getInstance();
        return irisApp != null ? irisApp.getContactDatabase() : null;
    }

    private void publish(List<ContactModel> found) {
        if (released || (fragment != null && !fragment.isAdded())) {
            return;
        }
        results = Collections.unmodifiableList(found);
        adapter.notifyDataSetChanged();
        if (found.isEmpty()) {
            view.dismissDropDown();
        } else if (view.hasFocus() && view.getWindowToken() != null && view.enoughToFilter()) {
            view.showDropDown();
        }
        if (searchListener != null) {
            searchListener.onContactsLoaded(new ArrayList<>(found));
            searchListener.onSearchFinished();
        }
    }

    private void onPicked(int position, View row) {
        List<ContactModel> current = results;
        if (position < 0 || position >= current.size()) {
            return;
        }
        if (tokenListener != null) {
            tokenListener.onTokenSelected(current.get(position));
        }
        if (clickListener != null) {
            clickListener.onClick(row);
        }
    }

    /**
     * The contacts of the last search.
     */
    public List<ContactModel> getResults() {
        return results;
    }

    /**
     * Stops delivering results and disconnects the field.
     */
    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        results = Collections.emptyList();
        searchListener = null;
        tokenListener = null;
        clickListener = null;
        dismissListener = null;
        if (view.getAdapter() == adapter) {
            view.setAdapter((ResultAdapter) null);
        }
        fragment = null;
    }

    /**
     * The dropdown rows: the last search results, unfiltered (the search did the matching).
     */
    private final class ResultAdapter extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public ContactModel getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
            row.setText(ContactsCompletionView.labelOf(getItem(position)));
            return row;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<ContactModel> current = results;
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = current;
                    filterResults.count = current.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                    notifyDataSetChanged();
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    return resultValue instanceof ContactModel
                            ? ContactsCompletionView.labelOf((ContactModel) resultValue)
                            : super.convertResultToString(resultValue);
                }
            };
        }
    }
}
