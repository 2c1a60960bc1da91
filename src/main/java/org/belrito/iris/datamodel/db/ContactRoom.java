package org.belrito.iris.datamodel.db;

/**
 * A meeting room that belongs to a contact: its type, id and dial-in bridge number.
 */
public class ContactRoom {

    private Integer type;
    private String roomId;
    private String bridgeNumber;

    public ContactRoom() {
    }

    public ContactRoom(Integer type, String roomId, String bridgeNumber) {
        this.type = type;
        this.roomId = roomId;
        this.bridgeNumber = bridgeNumber;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getBridgeNumber() {
        return bridgeNumber;
    }

}
