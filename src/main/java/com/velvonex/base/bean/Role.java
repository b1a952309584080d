/*
 * Holds the role details a game sets through setters alone, with no getters. Gson writes the
 * fields under the snake_case keys from the annotations, and toString returns that JSON.
 */
package com.velvonex.base.bean;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The game role sent with pay, red-packet and role-report requests.
 */
public class Role {
    @SerializedName("role_id")
    private String roleId;
    @SerializedName("role_name")
    private String roleName;
    @SerializedName("server_id")
    private String serverId;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("role_level")
    private int roleLevel;
    @SerializedName("vip_level")
    private int vipLevel;
    @SerializedName("career_level")
    private int careerLevel;
    /**
     * This field has no SerializedName, so Gson writes it under its own name, "power".
     */
    private long power;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setCareerLevel(int careerLevel) {
        this.careerLevel = careerLevel;
    }

    public void setPower(long power) {
        this.power = power;
    }

    @NonNull
    @Override
    public String toString() {
        // Builds a new Gson on each call. Default Gson leaves out fields that are still null, so
        // an unset id or name is missing from the text, while an unset level appears as 0.
        return new Gson().toJson(this);
    }
}
