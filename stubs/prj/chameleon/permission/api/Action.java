// Channel API replacement (stubs/): not the channel vendor's library; the answer to a permission request.
package prj.chameleon.permission.api;

import prj.chameleon.permission.entity.PermissionParam;

import java.util.List;

public interface Action {
    /** code 0: all granted, 1: all denied, 2: partly granted. */
    void onAction(int code, List<PermissionParam> granted, List<PermissionParam> denied);
}
