// Channel API replacement (stubs/): not the channel vendor's library; the game's role report, kept as the SDK's Role.
package prj.chameleon.entity;

import com.google.gson.Gson;
import com.velvonex.base.bean.Role;

public class UserUploadParam {
    private final Role role = new Role();
    private int actionType;
    private String partyName;
    private int balance;
    private int roleCreateTime;
    private int roleUpdateTime;

    public Role getRole() {
        return role;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setServerId(String serverId) {
        role.setServerId(serverId);
    }

    public void setServerName(String serverName) {
        role.setServerName(serverName);
    }

    public void setRoleId(String roleId) {
        role.setRoleId(roleId);
    }

    public void setRoleName(String roleName) {
        role.setRoleName(roleName);
    }

    public void setRoleLevel(int roleLevel) {
        role.setRoleLevel(roleLevel);
    }

    public void setVipLevel(int vipLevel) {
        role.setVipLevel(vipLevel);
    }

    public void setCareer_level(int careerLevel) {
        role.setCareerLevel(careerLevel);
    }

    /** The game sends its combat power as text; text that is no number counts as 0. */
    public void setRolePower(String power) {
        try {
            role.setPower(Long.parseLong(power));
        } catch (NumberFormatException e) {
            role.setPower(0);
        }
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setRoleCreateTime(int roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public void setRoleUpdateTime(int roleUpdateTime) {
        this.roleUpdateTime = roleUpdateTime;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
