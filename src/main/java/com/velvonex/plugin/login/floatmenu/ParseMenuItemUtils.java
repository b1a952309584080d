/*
 * Turns the server's float menu array into top-level menu items, each with its second-level
 * entries, keeping their ids and red-dot flags in FloatMenuDao per user. parse is the entry point:
 * it resets the static state and hands every array element to the personal, benefits and customer
 * service parsers. These record items into the shared map and raise the hasRedPacket and
 * hasLogoRedDot flags. A key missing from an element makes that parser log and skip it, while a
 * failed database insert throws VelvonexException out of parse. The result is a JSONObject holding
 * the item map, the logo drawable id and the red-packet flag.
 */
package com.velvonex.plugin.login.floatmenu;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.exception.VelvonexException;
import com.velvonex.base.utils.Log;
import com.velvonex.plugin.login.bean.LevelOneFloatMenuItem;
import com.velvonex.plugin.login.bean.LevelTwoFloatMenuItem;
import com.velvonex.plugin.login.db.FloatMenuDao;
import com.velvonex.sdk.mkt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParseMenuItemUtils {
    /**
     * Keys of the JSONObject that parse returns and FloatMenuManager reads; PERSONAL, BENEFITS and
     * CUSTOMER_SERVICE double as menu ids in the server data, the item map and the database.
     */
    static final String MENU_ITEMS = "menu_items";
    static final String PERSONAL = "personal";
    /**
     * Second-level ids recognised in the server lists; any other string in a list is ignored.
     */
    private static final String ACCOUNT = "account";
    static final String BENEFITS = "benefits";
    static final String CUSTOMER_SERVICE = "customer_service";
    private static final String RED_PACKET = "red_packet";
    private static final String CUSTOMER_HELP = "customer_help";
    private static final String FAQ = "faq";
    static final String LOGO_RES_ID = "logo_res_id";
    static final String HAS_RED_PACKET = "has_red_packet";

    /**
     * Scratch state written by the section parsers and read by parse; reset at the start of every
     * parse call, so one call's results never carry into the next.
     */
    private static boolean hasRedPacket;
    private static boolean hasLogoRedDot;
    private static Map<String, LevelOneFloatMenuItem> mLevelOneFloatMenuItems;
    /**
     * Display names by menu id; BENEFITS is in both maps because it is a top-level menu and also a
     * second-level entry under itself.
     */
    private static final Map<String, String> LEVEL_ONE_MENU_ITEM_MAP = new HashMap<>();
    private static final Map<String, String> LEVEL_TWO_MENU_ITEM_MAP = new HashMap<>();

    static {
        LEVEL_ONE_MENU_ITEM_MAP.put(PERSONAL, "个人");
        LEVEL_TWO_MENU_ITEM_MAP.put(ACCOUNT, "账号");

        LEVEL_ONE_MENU_ITEM_MAP.put(BENEFITS, "福利");
        LEVEL_TWO_MENU_ITEM_MAP.put(BENEFITS, "福利");
        LEVEL_TWO_MENU_ITEM_MAP.put(RED_PACKET, "红包");

        LEVEL_ONE_MENU_ITEM_MAP.put(CUSTOMER_SERVICE, "客服");
        LEVEL_TWO_MENU_ITEM_MAP.put(CUSTOMER_HELP, "客服");
        LEVEL_TWO_MENU_ITEM_MAP.put(FAQ, "FAQ");
    }

    private ParseMenuItemUtils() {
    }

    /**
     * Default red dot for a top-level item with no stored row yet: personal shows one while the
     * user is uncertified, benefits always does, anything else never.
     */
    private static boolean getLevelOneItemRedDotStatus(String menuId, User user) {
        if (menuId.equals(PERSONAL)) {
            return !user.isCertification();
        } else if (menuId.equals(BENEFITS)) {
            return true;
        }
        return false;
    }

    /**
     * Reuses the stored row's id and red-dot flag when the user already has this menu; otherwise
     * picks the default dot, inserts a row and takes its new id. Example: first parse for benefits
     * finds no row, so the dot is true and is saved; later parses keep the stored flag.
     */
    private static LevelOneFloatMenuItem parseLevelOneMenuItem(Context context, User user, String menuId) throws
            VelvonexException {
        LevelOneFloatMenuItem levelOneFloatMenuItem = new LevelOneFloatMenuItem();
        levelOneFloatMenuItem.setUserId(user.getUserId());
        levelOneFloatMenuItem.setMenuId(menuId);
        levelOneFloatMenuItem.setMenuName(LEVEL_ONE_MENU_ITEM_MAP.get(menuId));
        LevelOneFloatMenuItem tempLevelOneFloatMenuItem = FloatMenuDao.getInstance(context).queryLevelOneMenuItem
                (menuId, user.getUserId());
        if (tempLevelOneFloatMenuItem != null) {
            levelOneFloatMenuItem.setId(tempLevelOneFloatMenuItem.getId());
            levelOneFloatMenuItem.setShowRedDot(tempLevelOneFloatMenuItem.isShowRedDot());
        } else {
            levelOneFloatMenuItem.setShowRedDot(getLevelOneItemRedDotStatus(menuId, user));
            long id = FloatMenuDao.getInstance(context).saveLevelOneMenuItem(levelOneFloatMenuItem);
            // -1 is the save's failure result; the exception aborts the whole parse.
            if (id == -1) {
                throw new VelvonexException(String.format("saveLevelOneMenuItem for %s error", menuId));
            }
            levelOneFloatMenuItem.setId(id);
        }
        return levelOneFloatMenuItem;
    }

    /**
     * Second-level items start without a red dot; an existing row supplies its id and stored flag,
     * and parentMenuPid links the item to the top-level row id passed in.
     */
    private static LevelTwoFloatMenuItem parseLevelTwoMenuItem(Context context, User user, long parentMenuPid,
            String menuId) throws VelvonexException {
        LevelTwoFloatMenuItem levelTwoFloatMenuItem = new LevelTwoFloatMenuItem();
        levelTwoFloatMenuItem.setUserId(user.getUserId());
        levelTwoFloatMenuItem.setMenuId(menuId);
        levelTwoFloatMenuItem.setMenuName(LEVEL_TWO_MENU_ITEM_MAP.get(menuId));
        levelTwoFloatMenuItem.setShowRedDot(false);
        LevelTwoFloatMenuItem tempLevelTwoFloatMenuItem = FloatMenuDao.getInstance(context).queryLevelTwoMenuItem
                (menuId, user.getUserId());
        if (tempLevelTwoFloatMenuItem != null) {
            levelTwoFloatMenuItem.setId(tempLevelTwoFloatMenuItem.getId());
            levelTwoFloatMenuItem.setParentMenuPid(parentMenuPid);
            levelTwoFloatMenuItem.setShowRedDot(tempLevelTwoFloatMenuItem.isShowRedDot());
        } else {
            long id = FloatMenuDao.getInstance(context).saveLevelTwoMenuItem(levelTwoFloatMenuItem);
            if (id == -1) {
                throw new VelvonexException(String.format("saveLevelTwoMenuItem for %s error", menuId));
            }
            levelTwoFloatMenuItem.setParentMenuPid(parentMenuPid);
            levelTwoFloatMenuItem.setId(id);
        }
        return levelTwoFloatMenuItem;
    }

    private static void parsePersonal(Context context, User user, JSONObject jsonObject) throws
            VelvonexException {
        try {
            // getJSONArray throws JSONException when the element has no personal key, so the catch
            // skips this section for that element without touching the map.
            JSONArray jsonArray = jsonObject.getJSONArray(PERSONAL);
            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, PERSONAL);

            // Overrides the stored flag: personal's dot always follows the current certification,
            // and the update writes that back to the database.
            levelOneFloatMenuItem.setShowRedDot(!user.isCertification());
            FloatMenuDao.getInstance(context).updateLevelOneMenuItemRedDot(levelOneFloatMenuItem.getId(),
                    levelOneFloatMenuItem.isShowRedDot());
            if (levelOneFloatMenuItem.isShowRedDot()) {
                // Any top-level red dot selects the red-dot logo unless a red packet takes
                // precedence.
                hasLogoRedDot = true;
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_account_with_red_dot);
            } else {
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_account);
            }

            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only "account" entries are kept; a repeated entry in the list yields a repeated
                // second-level item.
                if (ACCOUNT.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(),
                            ACCOUNT));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);

            // A later array element that also has this section replaces this entry.
            mLevelOneFloatMenuItems.put(PERSONAL, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parsePersonal error");
        }
    }

    private static void parseBenefits(Context context, User user, JSONObject jsonObject) throws
            VelvonexException {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(BENEFITS);
            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, BENEFITS);

            // Unlike personal, benefits keeps its stored flag, which is true when the row is first
            // created.
            if (levelOneFloatMenuItem.isShowRedDot()) {
                hasLogoRedDot = true;
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_welfare_with_red_dot);
            } else {
                levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_welfare);
            }

            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Two independent checks per entry; a red packet entry both raises the logo flag
                // and adds an item.
                if (RED_PACKET.equals(jsonArray.getString(i))) {
                    hasRedPacket = true;
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(),
                            RED_PACKET));
                }
                if (BENEFITS.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(),
                            BENEFITS));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);

            mLevelOneFloatMenuItems.put(BENEFITS, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parseBenefits error");
        }
    }

    private static void parseCustomerService(Context context, User user, JSONObject jsonObject) throws
            VelvonexException {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray(CUSTOMER_SERVICE);
            LevelOneFloatMenuItem levelOneFloatMenuItem = parseLevelOneMenuItem(context, user, CUSTOMER_SERVICE);
            // Customer service always gets the same icon and never raises the logo red dot.
            levelOneFloatMenuItem.setIconResId(R.drawable.jh_float_faq);

            ArrayList<LevelTwoFloatMenuItem> levelTwoFloatMenuItems = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (CUSTOMER_HELP.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(),
                            CUSTOMER_HELP));
                }
                if (FAQ.equals(jsonArray.getString(i))) {
                    levelTwoFloatMenuItems.add(parseLevelTwoMenuItem(context, user, levelOneFloatMenuItem.getId(),
                            FAQ));
                }
            }
            levelOneFloatMenuItem.setLevelTwoFloatMenuItems(levelTwoFloatMenuItems);
            mLevelOneFloatMenuItems.put(CUSTOMER_SERVICE, levelOneFloatMenuItem);
        } catch (JSONException e) {
            Log.e("parseCustomerService error");
        }
    }

    /**
     * Example: one element with personal ["account"] and benefits ["red_packet"] for an
     * uncertified user gives a personal item with a dot, a benefits item holding one red packet
     * entry, and the red packet logo, since hasRedPacket outranks hasLogoRedDot.
     */
    static JSONObject parse(Context context, User user, JSONArray data) throws VelvonexException {
        hasRedPacket = false;
        hasLogoRedDot = false;
        mLevelOneFloatMenuItems = new HashMap<>();
        for (int i = 0; i < data.length(); i++) {
            // Every element goes through all three parsers; each picks out only its own key.
            parsePersonal(context, user, data.optJSONObject(i));
            parseBenefits(context, user, data.optJSONObject(i));
            parseCustomerService(context, user, data.optJSONObject(i));
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // Logo precedence: red packet, then any top-level red dot, then the plain logo.
            if (hasRedPacket) {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo_red_packet);
            } else if (hasLogoRedDot) {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo_with_red_dot);
            } else {
                jsonObject.put(LOGO_RES_ID, R.drawable.jh_float_logo);
            }
            jsonObject.put(MENU_ITEMS, mLevelOneFloatMenuItems);
            jsonObject.put(HAS_RED_PACKET, hasRedPacket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
