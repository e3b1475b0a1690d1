/*
 * Checks under Robolectric that the file provider serves an app file through a content URI and
 * gives read/write URI grants to the packages that resolve a given intent. The test resets
 * FileProvider's cache by reflection, starts the app process, writes a file, builds its URI with
 * the provider's authority and reads it back through the content resolver. It then registers two
 * fake handlers for a send intent and routes the grant and revoke calls through a recording
 * context, so the order and arguments of each call can be compared.
 */
package com.lanmezo.universal.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.*;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import testing.AndroidProcess;

@RunWith(RobolectricTestRunner.class)
public class UniversalFileProviderTest {

    @Test
    public void servesAFileByContentUriAndGrantsItToMatchingPackages() throws Exception {
        // FileProvider caches its roots statically; a new process would not hold an earlier test's data dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Context context = AndroidProcess.start();
        File file = new File(context.getFilesDir(), "report.txt");
        Files.write(file.toPath(), "shared".getBytes());

        Uri uri = FileProvider.getUriForFile(context, UniversalFileProvider.getAuthority(context), file);
        assertEquals("content://com.lanmezo.universal.universalfileprovider/files/report.txt", uri.toString());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("shared", new String(in.readAllBytes()));
        }

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (String pkg : new String[]{"org.viewer", "org.mailer"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = pkg;
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        List<String> calls = new ArrayList<>();
        // Overriding both permission calls keeps them from reaching the real context, so each call
        // is recorded as a string instead.
        Context recording = new ContextWrapper(context) {
            @Override public void grantUriPermission(String pkg, Uri u, int flags) {
                calls.add(pkg + " " + u + " " + flags);
            }

            @Override public void revokeUriPermission(Uri u, int flags) {
                calls.add("revoke " + u + " " + flags);
            }
        };
        UniversalFileProvider.grantReadWritePermission(recording, send, uri);
        UniversalFileProvider.revokeReadWritePermission(recording, uri);
        UniversalFileProvider.revokeReadWritePermission(recording, null);
        // Flags 3 is FLAG_GRANT_READ_URI_PERMISSION (1) combined with
        // FLAG_GRANT_WRITE_URI_PERMISSION (2). Each resolved package gets one grant, in the order
        // its handler was added, and the revoke with a null URI adds no entry.
        assertEquals(List.of("org.viewer " + uri + " 3", "org.mailer " + uri + " 3", "revoke " + uri + " 3"), calls);
    }
}
