/*
 * Each constant pairs one manifest permission with its own request code. The caller calls
 * requestPermission: true means it may go on at once; false means it must wait for the activity's
 * result callback and match that callback's request code against RequestCode().
 */
package net.zenviza.android.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限。每项只申请一个权限，并有自己的请求码，结果在
 * onRequestPermissionsResult里按RequestCode()区分（SCAN_QR与CAMERA是同一权限、不同用途）。
 */
public enum AppPermission {
    /**
     * The codes 201 to 205 are all different, so results can be told apart even where two
     * constants share a permission.
     */
    PHONE(Manifest.permission.READ_PHONE_STATE, 201),
    CAMERA(Manifest.permission.CAMERA, 202),
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 203),
    LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, 204),
    SCAN_QR(Manifest.permission.CAMERA, 205);

    private final String permission;
    private final int requestCode;

    AppPermission(String permission, int requestCode) {
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public int RequestCode() {
        return requestCode;
    }

    /**
     * 已授权返回true；否则向用户申请并返回false，结果回到activity的onRequestPermissionsResult。
     */
    public boolean requestPermission(Activity activity) {
        // When the permission is already granted, no dialog is shown and no callback follows.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Asks for one permission only, tagged with this constant's code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
