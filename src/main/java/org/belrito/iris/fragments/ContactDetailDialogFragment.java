package org.belrito.iris.fragments;

/**
 * The contact detail dialog (tag "ContactDetailDialogFragment"), opened with the contact's
 * bundle.
 */
public class ContactDetailDialogFragment extends BaseDialogFragment {

    public ContactDetailDialogFragment() {
    }
}
