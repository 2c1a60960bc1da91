package org.belrito.iris.datamodel.db;

/**
 * The conversation-service identity of a contact: a person id, or else an email address.
 */
public class ContactRecord {

    private String personId;
    private String email;

    public ContactRecord() {
    }

    public ContactRecord(String personId, String email) {
        this.personId = personId;
        this.email = email;
    }

    public String getPersonId() {
        return personId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
