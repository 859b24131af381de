package norridex.lht201.csst.horn.alarm4home.bean;

/**
 * Host kinds known by their barcode. A host barcode has codeLength characters: "LH", sign "1",
 * two hex digits of type, then batch and order in hex. The type equals getValue(), the same
 * number the cloud uses as the device type (T1 type 2 is a t1_3). For example
 * "LH10111000000000ABC" is a t1_2.
 */
public enum Device {
    t1_2(1), t1_3(2), f1(3);

    public static int codeLength = 19;

    private int value;

    Device(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * True when the code has the host barcode form: codeLength characters, "LH", then hex digits.
     */
    public static boolean isLegal(String code) {
        return code != null && code.length() == codeLength && code.startsWith("LH")
                && code.substring(2).matches("[0-9a-fA-F]+");
    }

    /**
     * The kind a host barcode names, or null when the code is not legal, is not a host code
     * (sign other than "1") or has an unknown type.
     */
    public static Device getInstance(String code) {
        if (!isLegal(code) || code.charAt(2) != '1') {
            return null;
        }
        int type = Integer.parseInt(code.substring(3, 5), 16);
        for (Device device : values()) {
            if (device.value == type) {
                return device;
            }
        }
        return null;
    }
}
