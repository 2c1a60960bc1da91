package org.belrito.iris.datamodel;

/**
 * The user's presence status as shown in the drawer's profile header.
 */
public class StatusInfo {

    private String status;

    public StatusInfo() {
    }

    public StatusInfo(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
