/*
 * Process-wide singleton holding the logged-in user and a coin count in memory, while remembered
 * accounts live in storage as one JSON array string. Every list operation reads the whole array,
 * edits a fresh list and writes it all back through save, so there is no cached copy to go stale.
 * getLastLoginedUser decides which stored account to offer next.
 */
package com.xxx.sdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.xxx.sdk.constants.Constants;
import com.xxx.sdk.core.log.Log;
import com.xxx.sdk.core.utils.StoreUtils;
import com.xxx.sdk.data.SimpleUser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户（内存中）与登录过的用户（存于 Constants.SKEY_USER，最近的在前）
 */
public class DataManager {
    private static DataManager instance;

    private SimpleUser currUser;
    /**
     * Kept only in memory; it starts at 0 and is not saved with the accounts.
     */
    private long coinNum;

    public static DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public SimpleUser getCurrLoginedUser() {
        return currUser;
    }

    public void setCurrLoginedUser(SimpleUser user) {
        this.currUser = user;
    }

    /**
     * Marks the new user selected but does not store it; only addLoginedUser adds it to the
     * remembered list.
     */
    public void setCurrLoginedUser(String id, String typeName, String name, String password, String token) {
        this.currUser = new SimpleUser(id, typeName, name, password, token, true);
    }

    /** 同一 id 的旧记录被替换，新记录放在最前 */
    public void addLoginedUser(Context context, String id, String typeName, String name, String password,
                               String token, boolean currSelected) {
        List<SimpleUser> users = getAllLoginedUsersWithoutSdk(context);
        // Walks backward so that remove(i) cannot skip an entry. A selected new record unselects
        // all others: stored [A selected, B] plus B selected gives [B selected, A].
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getId().equals(id)) {
                users.remove(i);
            } else if (currSelected) {
                users.get(i).setCurrSelected(false);
            }
        }
        users.add(0, new SimpleUser(id, typeName, name, password, token, currSelected));
        save(context, users);
    }

    /** 选中的用户，没有选中的则为最近的一个；没有用户时为 null */
    public SimpleUser getLastLoginedUser(Context context) {
        List<SimpleUser> users = getAllLoginedUsersWithoutSdk(context);
        for (SimpleUser user : users) {
            if (user.isCurrSelected()) {
                return user;
            }
        }
        return users.isEmpty() ? null : users.get(0);
    }

    public List<SimpleUser> getAllLoginedUsersWithoutSdk(Context context) {
        List<SimpleUser> users = new ArrayList<SimpleUser>();
        String stored = StoreUtils.getString(context, Constants.SKEY_USER);
        // Nothing stored gives an empty list, never null.
        if (TextUtils.isEmpty(stored)) {
            return users;
        }
        try {
            JSONArray array = new JSONArray(stored);
            for (int i = 0; i < array.length(); i++) {
                users.add(SimpleUser.fromJSON(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Entries parsed before the error are kept, so one unreadable entry drops itself and
            // all that follow.
            Log.e("XSDK", "read stored users failed", e);
        }
        return users;
    }

    public void removeLoginedUser(Context context, SimpleUser user) {
        List<SimpleUser> users = getAllLoginedUsersWithoutSdk(context);
        for (int i = users.size() - 1; i >= 0; i--) {
            if (users.get(i).getId().equals(user.getId())) {
                users.remove(i);
            }
        }
        save(context, users);
    }

    private void save(Context context, List<SimpleUser> users) {
        JSONArray array = new JSONArray();
        try {
            for (SimpleUser user : users) {
                array.put(user.toJSON());
            }
        } catch (Exception e) {
            Log.e("XSDK", "store users failed", e);
            // If any user fails to serialize, nothing is written, so the stored list is never
            // replaced by part of itself.
            return;
        }
        StoreUtils.putString(context, Constants.SKEY_USER, array.toString());
    }

    public long getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(long coinNum) {
        this.coinNum = coinNum;
    }
}
