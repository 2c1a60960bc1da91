package org.belrito.iris.datamodel;

/**
 * A notification shown in the notification layer and the drawer's notification header. The type
 * says what it is about (for example 1012 and 1018 get the close button).
 */
public class NavigationItem {

    private String title;
    private int type;

    public NavigationItem() {
    }

    public NavigationItem(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
