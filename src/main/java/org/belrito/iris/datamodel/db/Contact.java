/*
 * Keeps a contact's identity fields, a map of phone numbers keyed by the int type constants, and a
 * list of rooms. The phone accessors without a type read and write the PHONE_WORK entry. Setting a
 * number to null deletes that type's entry, so each type holds at most one non-null number.
 */
package org.belrito.iris.datamodel.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stored directory contact: ids, name, email, phone numbers by type and rooms.
 */
public class Contact {

    /** Phone number types, as passed to AppHelper.getPhoneNumber(contact, type, ...). */
    public static final int PHONE_WORK = 2;
    public static final int PHONE_EXTENSION = 4;
    public static final int PHONE_MOBILE = 8;

    private String userId;
    private String jid;
    private String name;
    private String email;
    /**
     * The keys are meant to be PHONE_WORK, PHONE_EXTENSION or PHONE_MOBILE, but any int is
     * accepted as a key.
     */
    private final Map<Integer, String> phoneNumbers = new HashMap<>();
    private List<ContactRoom> rooms = new ArrayList<>();

    public Contact() {
    }

    public Contact(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The contact's main (work) number.
     */
    public String getPhoneNumber() {
        return getPhoneNumber(PHONE_WORK);
    }

    public void setPhoneNumber(String number) {
        setPhoneNumber(PHONE_WORK, number);
    }

    /**
     * @return the number of the given type (PHONE_WORK, PHONE_EXTENSION, PHONE_MOBILE), or null
     */
    public String getPhoneNumber(int type) {
        return phoneNumbers.get(type);
    }

    /**
     * A null number removes the entry instead of storing null. For example,
     * setPhoneNumber(PHONE_MOBILE, null) after a mobile number was set leaves getPhoneNumber(8)
     * returning null, the same as for a type that was never set.
     */
    public void setPhoneNumber(int type, String number) {
        if (number == null) {
            phoneNumbers.remove(type);
        } else {
            phoneNumbers.put(type, number);
        }
    }

    public List<ContactRoom> getRooms() {
        return rooms;
    }

    /**
     * A null list is swapped for a new empty one, so getRooms never returns null. A non-null list
     * is stored as given, not copied, so later changes to it show here.
     */
    public void setRooms(List<ContactRoom> rooms) {
        this.rooms = rooms != null ? rooms : new ArrayList<>();
    }
}
