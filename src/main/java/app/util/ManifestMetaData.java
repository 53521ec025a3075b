/*
 * Reads one application meta-data entry from the manifest and returns its string form with every
 * space removed, so a value such as "a b 1" comes back as "ab1".
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ManifestMetaData {

    public static String getMetaData(Context context, String key) {

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        Object value = null;

        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.get(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        // A missing key and an unreadable package both end in a RuntimeException rather than a
        // null return.
        if (value == null) {
            throw new RuntimeException("The name '" + key + "' is not defined in the manifest file's meta data.");
        }
        return value.toString().replace(" ", "");
    }
}
