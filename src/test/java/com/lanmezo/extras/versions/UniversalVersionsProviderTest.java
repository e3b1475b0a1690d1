package com.lanmezo.extras.versions;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testing.AndroidProcess;

@RunWith(RobolectricTestRunner.class)
public class UniversalVersionsProviderTest {

    @Test
    public void processStartLogsTheVersionTable() throws Exception {
        AndroidProcess.start();

        String table = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Versions")) {
            table = item.msg;
        }
        assertTrue(table, table.contains("4.3.11") && table.contains("#fa5b5fcf") && table.contains("2.2.0"));
    }
}
