/*
 * A mutable bean for one top-level menu entry. Fields are set one by one, and the nested
 * second-level list is held by reference, so changes made through its getter show in this item and
 * in its JSON.
 */
package com.velvonex.plugin.login.bean;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A top-level float menu entry (personal, benefits, customer service), one row of
 * level_one_float_menu, with its icon and second-level entries.
 */
public class LevelOneFloatMenuItem {
    /**
     * id is a long, the same type as LevelTwoFloatMenuItem's parentMenuPid.
     */
    private long id;
    private String userId;
    private String menuId;
    private String menuName;
    private boolean showRedDot;
    /**
     * An Android resource id for the icon; it is 0 until set.
     */
    private int iconResId;
    /**
     * Null until set; the getter returns this same list, so adding to it changes this item.
     */
    private ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public ArrayList<LevelTwoFloatMenuItem> getLevelTwoFloatMenuItems() {
        return levelTwoFloatMenuItems;
    }

    public void setLevelTwoFloatMenuItems(ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems) {
        this.levelTwoFloatMenuItems = levelTwoFloatMenuItems;
    }

    /**
     * JSON, since FloatMenuManager reads the parsed menu map back from its string form with Gson.
     */
    @Override
    public String toString() {
        // A new Gson is built on each call; nested second-level items are written as JSON objects,
        // and a null list is left out, as Gson does by default.
        return new Gson().toJson(this);
    }
}
