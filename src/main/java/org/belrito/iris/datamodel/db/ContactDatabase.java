package org.belrito.iris.datamodel.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's store of directory contacts (one instance, held by IrisApp), keyed by user id.
 * Safe to use from worker threads.
 */
public class ContactDatabase {

    private final Map<String, Contact> contacts = new LinkedHashMap<>();

    /**
     * Stores the contact, replacing one with the same user id (ignoring case).
     */
    public synchronized void put(Contact contact) {
        if (contact == null || TextUtils.isEmpty(contact.getUserId())) {
            return;
        }
        contacts.put(contact.getUserId().toLowerCase(Locale.ROOT), contact);
    }

    /** Every contact, in stored order. */
    public synchronized List<Contact> getContacts() {
        return new ArrayList<>(contacts.values());
    }

    /**
     * Finds a contact whose user id or jid equals the given id, ignoring case.
     *
     * @return the contact, or null
     */
    public synchronized Contact findByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Contact contact = contacts.get(userId.toLowerCase(Locale.ROOT));
        if (contact != null) {
            return contact;
        }
        for (Contact candidate : contacts.values()) {
            if (userId.equalsIgnoreCase(candidate.getJid())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Contacts whose name, user id, jid or email contains the query (ignoring case), in stored
     * order, at most limit of them. A blank query finds nothing.
     */
    public synchronized List<Contact> search(String query, int limit) {
        List<Contact> result = new ArrayList<>();
        if (query == null || query.trim().isEmpty() || limit <= 0) {
            return result;
        }
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (Contact contact : contacts.values()) {
            if (contains(contact.getName(), needle) || contains(contact.getUserId(), needle)
                    || contains(contact.getJid(), needle) || contains(contact.getEmail(), needle)) {
                result.add(contact);
                if (result.size() >= limit) {
                    break;
                }
            }
        }
        return result;
    }

    private static boolean contains(String value, String needle) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(needle);
    }
}
