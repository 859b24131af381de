/*
 * Checks that T1Event and D1Fitting records that share an id but differ in another field count as
 * one element in a hash set. It also checks that EnumEvent.intMapValue turns each sampled event
 * code back into its own constant.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

/**
 * Equal records collapse in a hash set, and each event code maps back to its own event.
 */
@RunWith(RobolectricTestRunner.class)
public class BeanKeysTest {

    @Test
    public void equalRecordsHashAlikeAndCodesMapBack() {
        T1Event event = new T1Event();
        event.setEventRecordId(7);
        T1Event again = new T1Event();
        again.setEventRecordId(7);
        again.setDeviceName("Home");
        // The two events share record id 7 and differ only in device name, yet the set keeps a
        // single element, so equals and hashCode agree that these two are the same record.
        assertEquals(1, new HashSet<>(Arrays.asList(event, again)).size());

        D1Fitting fitting = new D1Fitting();
        fitting.setDevicePartId(3);
        fitting.setName("");
        // The clone differs only in having a null name where the original has an empty one, and
        // the set of both still has size 1.
        D1Fitting same = fitting.clone();
        same.setName(null);
        assertEquals(1, new HashSet<>(Arrays.asList(fitting, same)).size());

        // Round trip for each sampled constant: getEventCode gives an int, and intMapValue must
        // return the same constant for it.
        for (EnumEvent e : new EnumEvent[]{EnumEvent.CheckSecverify, EnumEvent.GetPlantEzvizDevListEvent}) {
            assertEquals(e, EnumEvent.intMapValue(e.getEventCode()));
        }
    }
}
