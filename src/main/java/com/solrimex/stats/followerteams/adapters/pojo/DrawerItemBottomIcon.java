package com.solrimex.stats.followerteams.adapters.pojo;

/**
 * Plain holder for one grid entry of the bottom drawer: label and image resource id.
 */
public class DrawerItemBottomIcon {
    String itemName;
    int itemImage;

    public DrawerItemBottomIcon(String itemName, int itemImage) {
        super();
        this.itemName = itemName;
        this.itemImage = itemImage;
    }

    public int getItemImage() {
        return itemImage;
    }

    public String getItemName() {
        return itemName;
    }
}
