/*
 * Checks the version table logged under the "Versions" tag at process start, and reaches two
 * private formatting helpers by reflection.
 */
package com.lanmezo.extras.versions;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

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

        // The last message of the tag wins, so the newest table is checked.
        String table = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Versions")) {
            table = item.msg;
        }
        // (?s) lets .* cross the line breaks of the multi-line table.
        assertTrue(table, table.matches("(?s).*\\| Android .*\\| 6\\.2\\.3 +\\| 4\\.3\\.11 +\\| 2\\.2\\.0 +\\|"
                + ".*\\| #f057b8c +\\| #fa5b5fcf +\\| #7065105 +\\|.*"));
    }

    private static Object call(String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = UniversalVersionsProvider.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // The cast passes args as the whole argument array, not as one element of it.
        return method.invoke(null, (Object[]) args);
    }

    @Test
    public void versionShowsANonZeroBuildAndHashIsPrefixed() throws Exception {
        // A build of "0" or "" is left out, a null version gives null, and only a non-empty hash
        // gets the "#" prefix.
        assertEquals("4.3.11", call("formatVersion", "4.3.11", "0"));
        assertEquals("4.3.11", call("formatVersion", "4.3.11", ""));
        assertEquals("4.3.11 (12)", call("formatVersion", "4.3.11", "12"));
        assertNull(call("formatVersion", null, "12"));
        assertEquals("#fa5b5fcf", call("prefixHash", "fa5b5fcf"));
        assertEquals("", call("prefixHash", ""));
        assertNull(call("prefixHash", (String) null));
    }
}
