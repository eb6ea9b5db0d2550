package net.solbeno.android.util;

/**
 * An installed package as reported by AppDataAggregation.
 */
public class AppInstalledInfo {

    private String packageName;
    private int versionCode;

    public AppInstalledInfo(String packageName, int versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * The label is not collected, so there is none to report.
     */
    public String getAppName() {
        return null;
    }
}
