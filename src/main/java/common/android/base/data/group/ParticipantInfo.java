package common.android.base.data.group;

import shared.android.kit.model.contact.ContactModel;

/**
 * A participant built from a raw id; a ContactModel, so it can be a preselected chat member.
 */
public class ParticipantInfo extends ContactModel {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String company;
    private String status;

    public ParticipantInfo() {
    }

    /** The id is the participant's address, so it is also its jid. */
    @Override
    public void setId(String id) {
        super.setId(id);
        setJid(id);
    }

    public void setDisplayName(String displayName) {
        setName(displayName);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPhone(String phone) {
        setPhoneNumber(phone);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
