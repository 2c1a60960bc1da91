/*
 * Mutable contact record for the chat screens, serializable with a fixed version id. Every field
 * starts null, and alias can be read but not set through this class.
 */
package shared.android.kit.model.contact;

import java.io.Serializable;

/**
 * A contact as the chat screens use it (a recipient token, a search result, the own contact).
 */
public class ContactModel implements Serializable {

    /**
     * Kept fixed so serialized contacts still read back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String jid;
    private String email;
    private String phoneNumber;
    private String contactId;
    private String alias;
    private String name;

    public ContactModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The text a recipient token shows: the name, else the jid. */
    @Override
    public String toString() {
        // Never returns null: with name null and jid "j1" the token shows "j1"; with both null it
        // shows "".
        return name != null ? name : (jid != null ? jid : "");
    }
}
