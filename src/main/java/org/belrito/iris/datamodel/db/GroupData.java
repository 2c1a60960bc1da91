package org.belrito.iris.datamodel.db;

/**
 * A contact group (id and name) as opened by the group member screen.
 */
public class GroupData {

    private String groupId;
    private String name;

    public GroupData() {
    }

    public GroupData(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
