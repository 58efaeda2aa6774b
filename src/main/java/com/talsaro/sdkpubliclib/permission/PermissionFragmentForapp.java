package com.talsaro.sdkpubliclib.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless framework fragment that asks for permissions on behalf of a plain Activity or framework
 * Fragment (PermissionManager). It is reused, so each request replaces the stored callback.
 */
public class PermissionFragmentForapp extends Fragment {

    private static final int REQUEST_CODE = 0x2B;

    private PermissionCallBack callBack;

    public static PermissionFragmentForapp newInstance() {
        return new PermissionFragmentForapp();
    }

    /**
     * Granted permissions are accepted at once (all of them below Android 6); the others are asked
     * for and answered in onRequestPermissionsResult. callBack may be null.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestMyPermissions(String[] permissions, PermissionCallBack callBack) {
        this.callBack = callBack;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (callBack != null) {
                for (String permission : permissions) {
                    callBack.accept(permission);
                }
            }
            return;
        }
        Activity activity = getActivity();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                if (callBack != null) {
                    callBack.accept(permission);
                }
            } else {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE || callBack == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                callBack.accept(permissions[i]);
            } else if (shouldShowRequestPermissionRationale(permissions[i])) {
                callBack.reject(permissions[i]);
            } else {
                callBack.alwaysReject(permissions[i]);
            }
        }
    }
}
