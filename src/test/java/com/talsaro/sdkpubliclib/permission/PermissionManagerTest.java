/*
 * Tests PermissionManager.requestPermissions for a framework Activity and for a support
 * FragmentActivity, with grant state and rationale set through Robolectric shadows. A granted
 * permission is answered with accept at once. A denied one goes through a headless fragment, and
 * the test plays the system's denial back to it. The callback records each answer as "verb
 * permission" in answers, so the list index shows the order of the answers.
 */
package com.talsaro.sdkpubliclib.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.solbedor.sdk.union.SdkTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** PermissionManager asks through its headless fragment and answers the callback. */
public class PermissionManagerTest extends SdkTestCase {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty list.
     */
    private final List<String> answers = new ArrayList<>();

    @Test
    public void frameworkActivityGrantedAcceptsDeniedRejects() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(PHONE);
        // The permission is already granted, so accept must arrive before requestPermissions
        // returns, with nothing else to drive.
        PermissionManager.getInstance().requestPermissions(game, PHONE, callBack());
        assertEquals("accept " + PHONE, answers.get(0));

        shadowOf(game.getApplication()).denyPermissions(PHONE);
        // With rationale true, a denial is answered with reject. The support test sets rationale
        // false on a fresh host to get alwaysReject.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        PermissionManager.getInstance().requestPermissions(game, PHONE, callBack());
        // For a framework activity, the manager adds this fragment under the tag TAG_PERMISSION.
        // The test feeds its result hook the request code the fragment asked with.
        PermissionFragmentForapp fragment =
                (PermissionFragmentForapp) game.getFragmentManager().findFragmentByTag("TAG_PERMISSION");
        fragment.onRequestPermissionsResult(requestCode(game), new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("reject " + PHONE, answers.get(1));
        // Exactly two answers are expected, so the denied request must not also have produced an
        // accept.
        assertEquals(2, answers.size());
    }

    @Test
    public void supportActivityGrantedAcceptsDeniedRejectsOrAlwaysRejects() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(PHONE);
        PermissionManager.getInstance().requestPermissions(host, PHONE, callBack());
        assertEquals("accept " + PHONE, answers.get(0));

        shadowOf(host.getApplication()).denyPermissions(PHONE);
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        PermissionManager.getInstance().requestPermissions(host, PHONE, callBack());
        // On a support host, the result goes to the activity, which forwards it to its fragment by
        // request code.
        answerDenied(host);
        assertEquals("reject " + PHONE, answers.get(1));

        // A new host, with the denial still set on the application and rationale false, must be
        // answered with alwaysReject.
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(again.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        PermissionManager.getInstance().requestPermissions(again, PHONE, callBack());
        answerDenied(again);
        assertEquals("alwaysReject " + PHONE, answers.get(2));
    }

    /** The system's answer to the host's last request: denied. */
    private static void answerDenied(FragmentActivity host) {
        // Reads the request the fragment made so the played-back result carries its own request
        // code and permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(PHONE, asked.requestedPermissions[0]);
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    /** The request code the framework fragment asked with, as the system hands it back. */
    private static int requestCode(Activity host) {
        // A framework permission request is recorded as an activity started for result, so its
        // request code is read from there.
        return shadowOf(host).getNextStartedActivityForResult().requestCode;
    }

    private PermissionCallBack callBack() {
        return new PermissionCallBack() {
            @Override
            public void accept(String permission) {
                answers.add("accept " + permission);
            }

            @Override
            public void reject(String permission) {
                answers.add("reject " + permission);
            }

            @Override
            public void alwaysReject(String permission) {
                answers.add("alwaysReject " + permission);
            }
        };
    }
}
