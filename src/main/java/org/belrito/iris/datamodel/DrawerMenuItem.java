package org.belrito.iris.datamodel;

import com.belrito.android.umslibrary.model.LinkBean;

/**
 * One row of the drawer menu. Two items are equal when their ids are equal, so a probe item built
 * from an id alone finds the real row with contains, indexOf or remove.
 */
public class DrawerMenuItem {

    private final int id;
    private final int titleRes;
    private final int iconRes;
    private int groupId;
    private int actionHint;
    private int subtitle;
    private boolean checked;
    private boolean enabled = true;
    private boolean active;
    private boolean customized;
    private LinkBean.Link link;

    /**
     * @param id the action id of the row (the menu id the drawer dispatches on)
     * @param titleRes string resource of the title, 0 for none (dividers, link rows)
     * @param iconRes drawable resource of the icon, 0 for none
     */
    public DrawerMenuItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    /**
     * The action id is the id the item was built with.
     */
    public int getActionId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setActionHint(int actionHint) {
        this.actionHint = actionHint;
    }

    /**
     * String resource shown under the title, 0 for none.
     */
    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Active rows are highlighted (for example new voicemail).
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isCustomized() {
        return customized;
    }

    public void setCustomized(boolean customized) {
        this.customized = customized;
    }

    public LinkBean.Link getLink() {
        return link;
    }

    public void setLink(LinkBean.Link link) {
        this.link = link;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof DrawerMenuItem && ((DrawerMenuItem) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "DrawerMenuItem{id=" + id + ", group=" + groupId + "}";
    }
}
