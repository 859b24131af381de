package norridex.lht201.csst.horn.alarm4home.common;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing.
 */
public class EncryptUtils {

    /**
     * HMAC-MD5 of data (UTF-8) with key (UTF-8), as 32 lower-case hex digits. A null key throws.
     */
    public static String encryptHmacMd5(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
        byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
