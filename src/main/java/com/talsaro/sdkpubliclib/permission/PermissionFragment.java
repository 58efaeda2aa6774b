package com.talsaro.sdkpubliclib.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless support fragment that asks for permissions on behalf of its host (PermissionManager).
 * It is reused, so each request replaces the stored callback.
 */
public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 0x2A;

    private PermissionCallBack callBack;

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    /**
     * Granted permissions are accepted at once (all of them below Android 6); the others are asked
     * for and answered in onRequestPermissionsResult. callBack may be null.
     */
    public void requestMyPermissions(String[] permissions, PermissionCallBack callBack) {
        this.callBack = callBack;
        Context context = getContext();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (context != null
                    && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
