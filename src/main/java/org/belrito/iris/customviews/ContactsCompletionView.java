package org.belrito.iris.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import shared.android.kit.model.contact.ContactModel;

/**
 * The recipients field of the new-chat screen: tokens are contacts, shown by name (else jid,
 * email or phone number). Two contacts with the same jid (or contact id) are the same token.
 */
public class ContactsCompletionView extends TokenCompleteTextView<ContactModel> {

    private int messageType;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The chat type the recipients are for (for example 16 for SMS).
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    protected String getTokenText(ContactModel contact) {
        return labelOf(contact);
    }

    @Override
    protected ContactModel toToken(Object suggestion) {
        return suggestion instanceof ContactModel ? (ContactModel) suggestion : null;
    }

    @Override
    protected boolean isSameToken(ContactModel first, ContactModel second) {
        if (!TextUtils.isEmpty(first.getJid()) || !TextUtils.isEmpty(second.getJid())) {
            return first.getJid() != null && first.getJid().equalsIgnoreCase(second.getJid());
        }
        if (!TextUtils.isEmpty(first.getContactId()) || !TextUtils.isEmpty(second.getContactId())) {
            return TextUtils.equals(first.getContactId(), second.getContactId());
        }
        return TextUtils.equals(labelOf(first), labelOf(second));
    }

    /**
     * How a contact is shown: its name, else jid, email or phone number.
     */
    static String labelOf(ContactModel contact) {
        if (contact == null) {
            return "";
        }
        String[] candidates = {contact.getName(), contact.getJid(), contact.getEmail(), contact.getPhoneNumber()};
        for (String candidate : candidates) {
            if (!TextUtils.isEmpty(candidate)) {
                return candidate;
            }
        }
        return "";
    }
}
