/*
 * Robolectric checks that the provider answers through the application's ContentResolver: an
 * article inserted with id 42 is read back from the row URI that insert returns. The second test
 * first makes the DataLayerLib tag loggable at DEBUG, then passes if the hidden
 * SQLiteDebug.DEBUG_SQL_STATEMENTS field is true or the DatabaseConfigProvider tag logged a WARN.
 */
package nl.dortadex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigProviderStartTest {
    @Test
    public void hostStartsProviderFromManifest() {
        insertAndQueryArticle();
    }

    @Test
    public void providerStartsWithDebugSwitchOn() throws Exception {
        // ShadowLog.setLoggable makes DataLayerLib.isDebug return true.
        ShadowLog.setLoggable("DataLayerLib", Log.DEBUG);

        insertAndQueryArticle();

        // onCreate either set the hidden SQLiteDebug field or only logged that it is missing.
        boolean fieldSet;
        // The field is hidden, so it is read by reflection as a static; a runtime without it
        // counts as not set.
        try {
            fieldSet = Class.forName("android.database.sqlite.SQLiteDebug")
                    .getDeclaredField("DEBUG_SQL_STATEMENTS").getBoolean(null);
        } catch (NoSuchFieldException e) {
            fieldSet = false;
        }
        assertTrue(fieldSet || ShadowLog.getLogsForTag("DatabaseConfigProvider").stream()
                .anyMatch(log -> log.type == Log.WARN));
    }

    private static void insertAndQueryArticle() {
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", 42);

        // insert returns the new row's item URI, so the query reads back exactly that row.
        Uri row = resolver.insert(Uri.parse(DatabaseConfigProvider.CONTENT_URI_BASE + "/article"), values);

        try (Cursor cursor = resolver.query(row, new String[]{"id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getLong(0));
        }
    }
}
