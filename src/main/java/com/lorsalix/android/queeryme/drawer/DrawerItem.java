package com.lorsalix.android.queeryme.drawer;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the navigation drawer. Sub items point at their parent; a parent knows its
 * children once they have called setParent with it.
 */
public class DrawerItem {
    private String itemName;
    private String icon;
    private String iconFile;
    private int id;
    private int displayOrder;
    private DrawerItem parent = null;
    /**
     * Filled only through setParent; the constructor adds no children.
     */
    private List<DrawerItem> children = new ArrayList<DrawerItem>();

    public DrawerItem(String itemName, String icon, String iconFile, int id, int displayOrder) {
        this.itemName = itemName;
        this.icon = icon;
        this.iconFile = iconFile;
        this.id = id;
        this.displayOrder = displayOrder;
    }

    public String getItemName() {
        return itemName;
    }

    public int getId() {
        return id;
    }

    public DrawerItem getParent() {
        return parent;
    }

    /**
     * Moves this item under p (or out of any parent when p is null), keeping both sides in step.
     */
    public void setParent(DrawerItem p) {
        // Setting the same parent again returns early, so an item is never added twice to one
        // list.
        if (parent == p) {
            return;
        }
        if (parent != null) {
            // The item leaves its old parent first, so it is only ever in one children list.
            parent.children.remove(this);
        }
        parent = p;
        if (p != null) {
            p.children.add(this);
        }
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }
}
