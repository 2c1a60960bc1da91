package org.belrito.iris.fragments;

import java.util.List;

import org.belrito.iris.app.IrisApp;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.util.AppHelper;

/**
 * The directory list: the contacts of the contact database, filtered by the toolbar search.
 */
public class DirectoryFragment extends RowListFragment<Contact> {

    public static final String TAG = DirectoryFragment.class.getSimpleName();

    private boolean searchFocused;

    public DirectoryFragment() {
    }

    @Override
    protected List<Contact> loadRows() {
        return IrisApp.getInstance().getContactDatabase().getContacts();
    }

    @Override
    protected String rowText(Contact contact) {
        return AppHelper.getDisplayName(contact);
    }

    public void onSearchQuery(String query) {
        setQuery(query);
    }

    /** Records whether the toolbar search field has the focus. */
    public void setSearchFocus(boolean focused) {
        searchFocused = focused;
    }
}
