package norridex.lht201.csst.horn.alarm4home.common;

/**
 * Scan purposes. The ordinal is passed to the scanner as its "scanType" extra.
 */
public class CheckScanCodeUnit {

    public enum Action {
        ADD_T1_FITTING
    }
}
