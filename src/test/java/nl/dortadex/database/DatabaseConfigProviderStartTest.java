package nl.dortadex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigProviderStartTest {
    @Test
    public void hostStartsProviderFromManifest() {
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("id", 42);

        Uri row = resolver.insert(Uri.parse(DatabaseConfigProvider.CONTENT_URI_BASE + "/article"), values);

        try (Cursor cursor = resolver.query(row, new String[]{"id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(42, cursor.getLong(0));
        }
    }
}
