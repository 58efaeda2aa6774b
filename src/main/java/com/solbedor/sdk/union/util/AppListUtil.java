/*
 * Lists installed applications sorted by display label, keeping those whose ApplicationInfo flags
 * match one of four filter codes. queryFilterAppInfo gets every application from the package
 * manager, sorts the list, then turns each kept entry into an AppInfo through getAppInfo. Each
 * AppInfo holds only the label and the package name.
 */
package com.solbedor.sdk.union.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppListUtil {
    public static final int FILTER_ALL_APP = 0; // 所有应用程序
    public static final int FILTER_SYSTEM_APP = 1; // 系统程序
    public static final int FILTER_THIRD_APP = 2; // 第三方应用程序
    public static final int FILTER_SDCARD_APP = 3; // 安装在SDCard的应用程序
    private List<AppInfo> mlistAppInfo = null;
    private int filter = FILTER_ALL_APP;
    /**
     * 按过滤类型查询已安装的应用程序
     *
     * @return 返回过滤后的应用信息列表，过滤类型未知时返回 null
     */
    public static List<AppInfo> queryFilterAppInfo(int filter, Activity activity) {
        // 查询所有已经安装的应用程序
        List<AppInfo> mlistAppInfo = null;
        PackageManager pm = activity.getPackageManager();
        // GET_UNINSTALLED_PACKAGES also returns applications that were removed but kept their data
        // directories, so the list can include packages that are no longer installed.
        List<ApplicationInfo> listAppcations = pm
                .getInstalledApplications(android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES);
        // DisplayNameComparator compares labels loaded through pm, so every filtered list keeps
        // label order. getAppInfo then loads each label a second time.
        Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));
        List<AppInfo> appInfos = new ArrayList<AppInfo>(); // 保存过滤查到的AppInfo
        switch (filter) {
            case FILTER_ALL_APP: // 所有应用程序
                appInfos.clear();
                for (ApplicationInfo app : listAppcations) {
                    appInfos.add(getAppInfo(app, pm));
                }
                return appInfos;

            case FILTER_SYSTEM_APP: // 系统程序
                appInfos.clear();
                for (ApplicationInfo app : listAppcations) {
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        appInfos.add(getAppInfo(app, pm));
                    }
                }
                return appInfos;

            case FILTER_THIRD_APP: // 第三方应用程序
                appInfos.clear();
                for (ApplicationInfo app : listAppcations) {
                    // 非系统程序
                    if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                        appInfos.add(getAppInfo(app, pm));
                    } else if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        // 本来是系统程序，被用户手动更新后，该系统程序也成为第三方应用程序了
                        appInfos.add(getAppInfo(app, pm));
                    }
                }
                return appInfos;

            case FILTER_SDCARD_APP: // 安装在SDCard的应用程序
                appInfos.clear();
                for (ApplicationInfo app : listAppcations) {
                    // The filters test independent flag bits, so an app on external storage can
                    // also appear in the system or third-party list.
                    if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                        appInfos.add(getAppInfo(app, pm));
                    }
                }
                return appInfos;
        }
        return mlistAppInfo;
    }

    /**
     * Keeps only the loaded label text and the package name; icons and flags are dropped.
     */
    private static AppInfo getAppInfo(ApplicationInfo app, PackageManager pm) {
        AppInfo appInfo = new AppInfo();
        appInfo.setAppLabel(app.loadLabel(pm).toString());
        appInfo.setPkgName(app.packageName);
        return appInfo;
    }

    public static class AppInfo {
        private String appLabel;
        private String pkgName;

        public String getAppLabel() {
            return appLabel;
        }

        public void setAppLabel(String appLabel) {
            this.appLabel = appLabel;
        }

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }
    }


}
