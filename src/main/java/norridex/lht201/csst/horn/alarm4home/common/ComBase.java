package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared constants, settings and small helpers.
 */
public class ComBase {

    public static int ANOROID_VERSION = Build.VERSION.SDK_INT;

    /**
     * Screen width in px, filled by MyApplication.initScreenInfo.
     */
    public static int SCREEN_WIDTH;

    /**
     * Phone number put in slot 1 of the SMS and phone lists of a newly added D1. Empty means
     * nothing is filled in.
     */
    public static String TEL = "";

    /**
     * Area code sent with a phone-mode password reset.
     */
    public static String AREA_CODE = "";

    /**
     * Sent as the x-client-version header of every cloud request.
     */
    public static String SOFT_VERSION = "1.0";

    public static boolean isActivation = false;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * True for a non-empty string of hex digits only, in either case.
     */
    public static boolean isHex(String str) {
        return str != null && str.matches("[0-9a-fA-F]+");
    }

    /**
     * Checks the form of a part ID only, not its length: "LH" followed by hex digits (the 19
     * character form), or hex digits alone (the 16 character form). Callers check the length.
     */
    public static boolean isIDLegal(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        if (id.startsWith("LH")) {
            id = id.substring(2);
        }
        return isHex(id);
    }

    /**
     * Absolute directory for the database file, with a trailing separator. getFilesDir creates
     * the directory when it is missing.
     */
    public static String getFilePath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * JSON text of the map. A null map gives "", which HttpUtil leaves out of the sign, as DELETE
     * sends no body.
     */
    public static String tranToJson(Map<String, ?> map) {
        if (map == null) {
            return "";
        }
        return new Gson().toJson(map);
    }

    /**
     * Same rules as JsonHelper.transHashMap: numbers keep their text ("123"), booleans are
     * "true"/"false", nested arrays and objects are kept as JSON text. Never throws.
     */
    public static HashMap<String, String> transHashMap(String json) {
        return JsonHelper.transHashMap(json);
    }

    /**
     * Turns \\uXXXX escapes into the characters they stand for, so logged server text is
     * readable.
     */
    public static String transferUTF8(String str) {
        if (str == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
