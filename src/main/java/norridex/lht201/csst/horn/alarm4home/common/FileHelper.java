package norridex.lht201.csst.horn.alarm4home.common;

import android.os.Environment;

/**
 * File locations.
 */
public class FileHelper {

    /**
     * Root of the external storage, without a trailing separator.
     */
    public static String getExternalSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
