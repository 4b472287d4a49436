/*
 * Checks, under Robolectric, that CrashHelper notices crash files in the app's files and cache
 * directories and forgets them along with the stored crash text. It also checks that IntentStarter
 * sends logs and crash reports as a send intent wrapped in a chooser. Each mail test reads the
 * started activity back from the shadow application, so the intent is inspected as the system
 * would receive it.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.vc.app.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Crash detection and the mails that carry crash reports and logs.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Sets the static application context to the Robolectric application before each test, so
        // code that reads App.AppContext works on the same files and cache directories this test
        // writes to.
        App.AppContext = app;
    }

    @Test
    public void crashDumpsAndCrashInfoAreFoundAndCleared() throws IOException {
        CrashHelper crash = new CrashHelper();
        // A fresh application has neither crash file, so nothing counts as a crash yet.
        assertFalse(crash.isCrashed(app));

        assertTrue(new File(app.getFilesDir(), "engine.dmp").createNewFile());
        File cachedReport = new File(app.getCacheDir(), "crash_report.txt");
        assertTrue(cachedReport.createNewFile());
        // With an engine.dmp in the files directory and a crash_report.txt in the cache, isCrashed
        // turns true, and the dump's file name becomes the last JNI failure string.
        assertTrue(crash.isCrashed(app));
        assertEquals("engine.dmp", crash.getLastJniFailureString());

        crash.setCrashInfo(new Pair<>("me@example.org", "report text"));
        assertEquals("report text", crash.getCrashInfo());
        // A second, new CrashHelper returns the same text, so the crash info is not held only by
        // the instance that set it. Only the pair's second element comes back.
        assertEquals("report text", new CrashHelper().getCrashInfo());
        crash.clearCrashInfo(app);
        assertFalse(crash.isCrashed(app));
        // Clearing removes the cached report file, and isCrashed reports false again.
        assertFalse(cachedReport.exists());
    }

    @Test
    public void theLogsMailAttachesTheCachedFile() throws IOException {
        try (FileWriter writer = new FileWriter(new File(app.getCacheDir(), "logs.zip"))) {
            // Three bytes, checked below as the SIZE column the provider reports.
            writer.write("zip");
        }
        IntentStarter.sendLogs(app, Collections.singletonList("logs.zip"), "what happened");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].startsWith("rustybot@"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("VideoChat logs 1.0"));
        assertEquals("what happened", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The attachment is a content URI on the cache authority rather than a file path. Querying
        // it through the resolver gives back the display name and the byte length.
        Uri attachment = (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("content://com.vc.videochat.cache/logs.zip", attachment.toString());
        try (Cursor file = app.getContentResolver().query(attachment, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("logs.zip", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void theCrashReportMailNamesTheVersionOfTheCrash() {
        // With a null attachment the crash report mail carries no stream extra at all.
        IntentStarter.sendCrashReport(app, null, "report");
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("VideoChat crash report 1.0"));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }
}
