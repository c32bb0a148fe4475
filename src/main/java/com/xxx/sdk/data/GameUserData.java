/*
 * Holds the role data a game passes to XPlatform.submitGameData: an int operation type plus
 * server, role and VIP strings. Fields are set one at a time and read back unchanged, with no
 * checks, so anything not set stays null or 0.
 */
package com.xxx.sdk.data;

/**
 * 游戏上报的角色数据
 */
public class GameUserData {
    /**
     * An unset operation type reads as 0.
     */
    private int opType;
    private String serverID;
    private String serverName;
    private String roleID;
    private String roleName;
    /**
     * Level and VIP are strings, so a numeric level must be converted by the caller.
     */
    private String roleLevel;
    private String vip;

    public int getOpType() {
        return opType;
    }

    public void setOpType(int opType) {
        this.opType = opType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
