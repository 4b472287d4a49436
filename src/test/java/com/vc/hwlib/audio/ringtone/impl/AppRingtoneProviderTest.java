/*
 * Checks that the ringtone provider lists the device's built-in sounds as title-to-URI maps, both
 * for default melodies and for default notification sounds. SoundsProvider is installed under the
 * media store's authority, so queries for internal audio answer with two fixed rows. The LiveData
 * values may arrive later, so the test polls and runs the main looper until both hold a value.
 */
package com.vc.hwlib.audio.ringtone.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;

import com.vc.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppRingtoneProviderTest {

    @Test
    public void defaultSoundsAreListedByTitle() throws InterruptedException {
        App.AppContext = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SoundsProvider.class, MediaStore.AUTHORITY);
        LiveData melodies = AppRingtoneProvider.getInstance().provideDefaultMelodies();
        LiveData sounds = AppRingtoneProvider.getInstance().provideDefaultNotificationSounds();
        // Polls for up to 5 s (500 rounds of 10 ms), running the main looper each round so that
        // anything posted to it is delivered.
        for (int i = 0; i < 500 && (melodies.getValue() == null || sounds.getValue() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Map equality ignores order. Keys are titles, and each value is the internal media URI
        // with the row's id appended: Alarm has id 2 and Bell id 1.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Alarm", "content://media/internal/audio/media/2");
        expected.put("Bell", "content://media/internal/audio/media/1");
        assertEquals(expected, melodies.getValue());
        assertEquals(expected, sounds.getValue());
        // A second call returns the same LiveData object rather than a new one.
        assertTrue(AppRingtoneProvider.getInstance().provideDefaultMelodies() == melodies);
    }

    /**
     * The device's built-in sounds, as the media store lists them.
     */
    public static class SoundsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Built-in sounds in reverse title order; the third column of the projection is the
         * table's URI in quotes.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns follow whatever projection the caller asks for. Rows are added only for the
            // internal audio URI, so any other URI gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                // The projection's third entry is expected to be a quoted table URI; its quotes
                // are stripped and the result is echoed back as that column's value in every row.
                String table = projection[2].replace("\"", "");
                cursor.addRow(new Object[]{2, "Alarm", table, "alarm"});
                cursor.addRow(new Object[]{1, "Bell", table, "bell"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
