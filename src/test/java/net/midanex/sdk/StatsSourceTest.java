/*
 * Checks that Rtcc's stats read from the connected call's engine. After connecting to "qualif" and
 * placing a call, Jni is given a latency of 41,999 µs and a quality of 7 local and 4 remote. The
 * stats then report 41 ms, the environment name, and an Nqi history entry holding those two
 * values.
 */
package net.midanex.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AndroidProcess;

@RunWith(RobolectricTestRunner.class)
public class StatsSourceTest {

    @After
    public void tearDown() {
        Jni.reset();
    }

    @Test
    public void statsComeFromTheEngineOfTheConnectedCall() throws Exception {
        AndroidProcess.start();
        Jni.reset();
        Rtcc.instance().connect(Room.builder("app", "user").environment("qualif"));
        Rtcc.instance().call().place(new Call.Options());
        Jni.setLatencyMicros(41_999);
        Jni.setQuality(7, 4);
        Rtcc.instance().call().current().getQualityIndicator();

        StatsSource stats = Rtcc.instance().stats();
        // 41,999 µs is truncated, not rounded, to 41 ms.
        assertEquals(41, stats.getLatency());
        assertEquals("qualif", stats.getPlatformName());
        Call.StatsHistory.Nqi nqi = (Call.StatsHistory.Nqi) stats.getStatsHistory().entries().get(0);
        assertEquals("7/4", nqi.local + "/" + nqi.remote);
    }
}
