/*
 * A plain holder for a second-level entry. Unlike LevelOneFloatMenuItem it has no toString
 * override, so it prints as an object reference, but Gson writes it field by field when it
 * serialises a level-one item that holds it.
 */
package com.velvonex.plugin.login.bean;

/**
 * A second-level float menu entry (a tab inside a panel), one row of level_two_float_menu.
 */
public class LevelTwoFloatMenuItem {
    private long id;
    private String userId;
    private String menuId;
    private String menuName;
    private boolean showRedDot;
    /**
     * A long that is 0 until set; nothing here checks that it names an existing level-one entry.
     */
    private long parentMenuPid;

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

    public long getParentMenuPid() {
        return parentMenuPid;
    }

    public void setParentMenuPid(long parentMenuPid) {
        this.parentMenuPid = parentMenuPid;
    }
}
