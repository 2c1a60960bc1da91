package messaging.client.core.listener;

import java.util.ArrayList;

import shared.android.kit.model.contact.ContactModel;

/**
 * Told about the progress and results of a contact (directory) search.
 */
public interface ContactSearchListener {

    void onSearchStarted();

    void onSearchFinished();

    void onContactsLoaded(ArrayList<ContactModel> contacts);

    void hideLoading();

    void onDataChanged();
}
