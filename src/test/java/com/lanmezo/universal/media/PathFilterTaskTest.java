/*
 * Creates session directories holding one, two and three files, then runs PathFilterTask over them
 * plus a session that has no directory. The result arrives through a callback and is captured in
 * an AtomicReference, which the test polls until it is set. Only the session with exactly two
 * files survives, and the missing session is dropped rather than causing a failure.
 */
package com.lanmezo.universal.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import testing.AndroidProcess;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class PathFilterTaskTest {

    @Test
    public void keepsOnlySessionsHoldingExactlyTwoFiles() throws Exception {
        Context context = AndroidProcess.start();
        String[][] sessions = {{"one", "a.png"}, {"two", "a.png", "a.json"}, {"three", "a.png", "a.json", "b.png"}};
        for (String[] session : sessions) {
            File dir = MediaStorage.getSessionDirectory(context, session[0]);
            dir.mkdirs();
            // Index 0 is the session name; each later entry becomes an empty file in that
            // session's directory.
            for (int i = 1; i < session.length; i++) new File(dir, session[i]).createNewFile();
        }
        AtomicReference<List<String>> kept = new AtomicReference<>();

        new PathFilterTask(context, Arrays.asList("one", "two", "three", "missing"), kept::set).execute();
        Wait.until(() -> kept.get() != null);

        assertEquals(Arrays.asList("two"), kept.get());
    }
}
