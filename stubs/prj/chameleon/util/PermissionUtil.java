// Channel API replacement (stubs/): not the channel vendor's library; asks through the SDK's PermissionUtil.
package prj.chameleon.util;

import android.app.Activity;

import com.velvonex.base.callback.PermissionListener;

import java.util.ArrayList;
import java.util.List;

import prj.chameleon.permission.api.Action;
import prj.chameleon.permission.entity.PermissionParam;

public final class PermissionUtil {
    private static final int ALL_GRANTED = 0;
    private static final int ALL_DENIED = 1;
    private static final int PARTLY_GRANTED = 2;
    private static final com.velvonex.base.utils.PermissionUtil sPermissionUtil = new com.velvonex.base.utils.PermissionUtil();

    private PermissionUtil() {
    }

    public static void requestPermissions(Activity activity, final List<PermissionParam> params, final Action action) {
        String[] permissions = new String[params.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = params.get(i).getPermission();
        }
        sPermissionUtil.requestPermissions(activity, permissions, new PermissionListener() {
            @Override
            public void onGranted() {
                action.onAction(ALL_GRANTED, params, new ArrayList<PermissionParam>());
            }

            @Override
            public void onDenied(List<String> deniedPermissionList) {
                List<PermissionParam> granted = new ArrayList<>();
                List<PermissionParam> denied = new ArrayList<>();
                for (PermissionParam param : params) {
                    (deniedPermissionList.contains(param.getPermission()) ? denied : granted).add(param);
                }
                action.onAction(granted.isEmpty() ? ALL_DENIED : PARTLY_GRANTED, granted, denied);
            }
        });
    }

    /** The activity's permission answer, handed on by ChannelInterface. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
