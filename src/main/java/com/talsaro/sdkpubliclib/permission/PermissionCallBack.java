package com.talsaro.sdkpubliclib.permission;

/**
 * Answer to one permission request.
 */
public interface PermissionCallBack {

    /** The permission is granted. */
    void accept(String permission);

    /** Denied; the system would still show its dialog on a later request. */
    void reject(String permission);

    /** Denied for good ("don't ask again"); only the settings screen can grant it now. */
    void alwaysReject(String permission);
}
