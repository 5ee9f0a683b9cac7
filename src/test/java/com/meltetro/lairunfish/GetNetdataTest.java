/*
 * Checks which toast GetNetdata.getCommandInfo shows for a command on DTU 20170001. A command
 * recorded first on module 1 gives the success message. Module 3 has never had a command, so it
 * gives a failure message, and which failure message is chosen depends on the commandId.
 */
package com.meltetro.lairunfish;

import static org.junit.Assert.assertEquals;

import com.meltetro.lairunfish.utils.GetNetdata;
import com.meltetro.lairunfish.utils.SharePreferenceUtilDaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GetNetdataTest {

    @Before
    public void setUp() {
        TestSupport.platform();
    }

    @Test
    public void commandResultsToastSuccessOrFailure() throws Exception {
        TestSupport.loggedInUser("20170001");
        int userId = SharePreferenceUtilDaoFactory.getInstance(TestSupport.context()).getInt("userId", 0);
        // Records command 0x09 on module 1 through the platform, so getCommandInfo has something
        // to find.
        TestSupport.post("/app/dtu/module/sendCommand", "userId", "" + userId, "dtuNumber", "20170001",
                "deviceIndex", "1", "commandId", "0x09", "isWrite", "1");

        assertEquals(string(R.string.school_success), toastFor(userId, 1, "0x09"));
        // module 3 of 20170001 does not exist, so no command can ever have been sent to it
        assertEquals(string(R.string.school_failer), toastFor(userId, 3, "0x09"));
        // Same module, another commandId: the failure toast switches to the oxygen-calibration
        // text.
        assertEquals(string(R.string.oxygen_calibration_failer), toastFor(userId, 3, "0x07"));
    }

    /**
     * getCommandInfo answers asynchronously, so this waits for the toast count to rise before
     * reading the latest toast.
     */
    private static String toastFor(int userId, int index, String commandId) throws Exception {
        int shown = ShadowToast.shownToastCount();
        GetNetdata.getCommandInfo(userId, "20170001", index, commandId, TestSupport.context());
        TestSupport.waitFor("command result toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(int id) {
        return TestSupport.context().getString(id);
    }
}
