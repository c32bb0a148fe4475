/*
 * One remembered login: id, account type, username, password, token and whether it is the selected
 * account. Only the selected flag can change after construction; toJSON and fromJSON map the user
 * to and from the JSON objects DataManager stores.
 */
package com.xxx.sdk.data;

import org.json.JSONObject;

/**
 * 登录过的用户
 */
public class SimpleUser {
    private String id;
    private String token;
    private String username;
    private String password;
    private String typeName;
    private boolean currSelected;

    public SimpleUser(String id, String typeName, String username, String password, String token,
                      boolean currSelected) {
        this.id = id;
        this.typeName = typeName;
        this.username = username;
        this.password = password;
        this.token = token;
        this.currSelected = currSelected;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isCurrSelected() {
        return currSelected;
    }

    public void setCurrSelected(boolean currSelected) {
        this.currSelected = currSelected;
    }

    /**
     * A null password or other null field is left out of the object, because put with a null value
     * drops the key.
     */
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("typeName", typeName);
        json.put("username", username);
        json.put("password", password);
        json.put("token", token);
        json.put("currSelected", currSelected);
        return json;
    }

    /**
     * Missing id, typeName, username or token come back as empty strings, but a missing password
     * stays null; a missing currSelected reads false.
     */
    public static SimpleUser fromJSON(JSONObject json) {
        return new SimpleUser(json.optString("id"), json.optString("typeName"), json.optString("username"),
                json.optString("password", null), json.optString("token"), json.optBoolean("currSelected"));
    }
}
