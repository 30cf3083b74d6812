/*
 * Asks in one batch for every permission the package declares but has not been granted, and
 * reports the outcome once through a PermissionsResultAction. A request stores the action and the
 * pending list in this shared instance. The Activity's onRequestPermissionsResult, forwarded by
 * BaseActivity, feeds notifyPermissionsChange. Once nothing is pending, that method fires
 * onGranted, or onDenied with the first denied permission.
 */
package com.norronor.redpay.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请清单文件里声明的权限
 */
public class PermissionsManager {

    private static PermissionsManager sInstance;

    private PermissionsResultAction mAction;
    private List<String> mPendingPermissions;
    private String mDeniedPermission;

    public static PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    /**
     * 申请清单文件里还没授予的权限，都已授予时直接回调onGranted
     */
    public void requestAllManifestPermissionsIfNecessary(Activity activity, PermissionsResultAction action) {
        List<String> permissions = new ArrayList<>();
        try {
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the list stays empty and onGranted is called below.
            e.printStackTrace();
        }
        if (permissions.isEmpty()) {
            action.onGranted();
            return;
        }
        mAction = action;
        mPendingPermissions = permissions;
        mDeniedPermission = null;
        // Request code 1 is fixed; BaseActivity forwards results whatever the code is.
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
    }

    /**
     * 由Activity的onRequestPermissionsResult调用，全部有结果后回调
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        if (mAction == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Only the first denial is kept. For example, pending [CAMERA, STORAGE] answered
            // [granted, denied] records STORAGE, empties the list and calls onDenied(STORAGE).
            if (results[i] != PackageManager.PERMISSION_GRANTED && mDeniedPermission == null) {
                mDeniedPermission = permissions[i];
            }
            mPendingPermissions.remove(permissions[i]);
        }
        if (mPendingPermissions.isEmpty()) {
            PermissionsResultAction action = mAction;
            // The action is cleared before the callback runs, so a new request started inside the
            // callback keeps its own action.
            mAction = null;
            if (mDeniedPermission == null) {
                action.onGranted();
            } else {
                action.onDenied(mDeniedPermission);
            }
        }
    }
}
