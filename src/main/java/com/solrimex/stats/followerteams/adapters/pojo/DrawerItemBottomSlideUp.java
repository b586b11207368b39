/*
 * Plain holder for a drawer entry: a label, an image resource id, a count kept as text and a badge
 * flag, each with a getter and setter.
 */
package com.solrimex.stats.followerteams.adapters.pojo;

public class DrawerItemBottomSlideUp {
    String itemName;
    int imgResID;
    String count;
    /**
     * The constructor always overwrites the false default, and it takes a Boolean, so passing null
     * leaves badge null and getBadge returns null.
     */
    Boolean badge = false;

    public DrawerItemBottomSlideUp(String itemName, int imgResID, String count, Boolean badge) {
        super();
        this.itemName = itemName;
        this.imgResID = imgResID;
        this.count = count;
        this.badge = badge;
    }

    public Boolean getBadge() {
        return badge;
    }

    public String getCount() {
        return count;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setBadge(Boolean badge) {
        this.badge = badge;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setImgResID(int imgResID) {
        this.imgResID = imgResID;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
