// Channel API replacement (stubs/): not the channel vendor's library; one permission asked for.
package prj.chameleon.permission.entity;

public class PermissionParam {
    private String permission;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
