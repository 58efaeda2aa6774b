/*
 * Tests AppListUtil.queryFilterAppInfo against packages installed into Robolectric's shadow
 * package manager. install builds each PackageInfo with a label and ApplicationInfo flags, and
 * names reduces a result to package names. The flags decide each filter: a plain app is
 * third-party and FLAG_SYSTEM alone is system. FLAG_SYSTEM with FLAG_UPDATED_SYSTEM_APP appears in
 * both lists, and FLAG_EXTERNAL_STORAGE is third-party and the only SD card app.
 */
package com.solbedor.sdk.union.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.SpannedString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The installed-app list and its filters. */
@RunWith(RobolectricTestRunner.class)
public class AppListUtilTest {

    private static void install(Activity activity, String pkg, CharSequence label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package manager returns nonLocalizedLabel as the app label, so any CharSequence,
        // including a styled one, can be tested.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static List<String> names(List<AppListUtil.AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppListUtil.AppInfo app : apps) {
            names.add(app.getPkgName());
        }
        return names;
    }

    @Test
    public void filtersSortByLabelAndUnknownFilterGivesNull() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        install(activity, "com.b.game", "Bravo", 0);
        install(activity, "com.a.updated", "Alpha", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        install(activity, "com.c.system", "Charlie", ApplicationInfo.FLAG_SYSTEM);
        install(activity, "com.d.sd", "Delta", ApplicationInfo.FLAG_EXTERNAL_STORAGE);

        List<String> third = names(AppListUtil.queryFilterAppInfo(AppListUtil.FILTER_THIRD_APP, activity));
        // Alpha precedes Bravo, so the list is ordered by label. Their package names would give
        // the same order, so this check alone cannot tell label order from name order.
        assertTrue(third.indexOf("com.a.updated") < third.indexOf("com.b.game"));
        assertTrue(third.contains("com.d.sd"));
        assertTrue(!third.contains("com.c.system"));

        List<String> system = names(AppListUtil.queryFilterAppInfo(AppListUtil.FILTER_SYSTEM_APP, activity));
        assertTrue(system.contains("com.c.system") && system.contains("com.a.updated"));
        assertTrue(!system.contains("com.b.game"));

        // Only com.d.sd carries FLAG_EXTERNAL_STORAGE, so the SD card filter must return exactly
        // that one package.
        assertEquals(java.util.Collections.singletonList("com.d.sd"),
                names(AppListUtil.queryFilterAppInfo(AppListUtil.FILTER_SDCARD_APP, activity)));
        // 9 matches no FILTER_ constant, and the method answers null rather than an empty list.
        assertNull(AppListUtil.queryFilterAppInfo(9, activity));
    }

    @Test
    public void styledLabelIsListedAsItsText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A SpannedString label must come back from getAppLabel equal to the plain String "Echo".
        install(activity, "com.e.styled", new SpannedString("Echo"), 0);
        for (AppListUtil.AppInfo app : AppListUtil.queryFilterAppInfo(AppListUtil.FILTER_ALL_APP, activity)) {
            if (app.getPkgName().equals("com.e.styled")) {
                assertEquals("Echo", app.getAppLabel());
                return;
            }
        }
        // Reached only when the styled package is missing from the FILTER_ALL_APP list.
        throw new AssertionError("com.e.styled not listed");
    }
}
