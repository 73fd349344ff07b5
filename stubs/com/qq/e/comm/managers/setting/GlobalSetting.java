/*
 * Stand-in for the GDT (Tencent ads) SDK's GlobalSetting (com.qq.e.comm.managers.setting), which
 * no Maven registry serves; ads are a service that is not rebuilt. Written from ad/AdInitUtils.
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static boolean collectAppInstallStatus = true;

    private GlobalSetting() {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
