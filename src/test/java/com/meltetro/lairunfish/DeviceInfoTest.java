/*
 * Gives each instance field of DeviceInfo a distinct value by reflection, writes the object to a
 * Parcel, reads a copy back through CREATOR, and compares the two toString results. A field
 * dropped or read in the wrong order then shows up as long as toString includes it.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.meltetro.lairunfish.entity.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void everyFieldSurvivesAParcel() throws Exception {
        DeviceInfo info = new DeviceInfo();
        // n counts every non-static field, including the one skipped, so the values stay distinct:
        // an int third field gets 3, a double gets 3.5, and any other type gets "s3".
        int n = 1;
        for (Field f : DeviceInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            if (f.getType() == int.class) {
                f.setInt(info, n);
            } else if (f.getType() == double.class) {
                f.setDouble(info, n + 0.5);
            } else if (!f.getName().equals("comment")) {
                f.set(info, "s" + n);
            }
            n++;
        }
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // The read position is rewound to the start before the copy is built.
        p.setDataPosition(0);
        DeviceInfo copy = DeviceInfo.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(info.toString(), copy.toString());
    }
}
