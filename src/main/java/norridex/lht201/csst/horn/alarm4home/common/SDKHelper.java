/*
 * Reads the value stored under a key in the application's manifest meta-data and returns it as a
 * string, or null.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class SDKHelper {

    /**
     * 得到metaData中填写的value
     */
    public static String getMetaData(Context context, String key){
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        String value = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            // A null or empty key, or an app with no meta-data, leaves value null; non-string
            // entries go through toString, so an integer 5 becomes "5".
            if (bundle != null && !TextUtils.isEmpty(key)) {
                Object metaValue = bundle.get(key);
                if (metaValue != null) {
                    value = metaValue.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the error is printed and null is returned.
            e.printStackTrace();
        }
        return value;
    }
}
