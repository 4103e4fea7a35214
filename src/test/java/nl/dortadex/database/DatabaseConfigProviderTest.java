/*
 * Robolectric tests of the provider through the application's ContentResolver, covering MIME
 * types, insert and its unique-key update, query filters, sorting and grouping, update, delete,
 * applyBatch and the handler thread. setUp registers one observer over the base URI that records
 * every notified URI in order, and the tests compare that list right after each call. The row
 * counts assume each test starts with empty tables.
 */
package nl.dortadex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatabaseConfigProviderTest {
    /**
     * Every table path the provider serves, in the helper's CREATE TABLE order; the insert test
     * gives table i the _id i + 1.
     */
    private static final String[] TABLES = {"article", "club_info", "club_page", "club", "formation", "home",
            "league", "lineup", "live_stream", "match_event_v6", "match", "notification", "playerpassport",
            "playerseason", "player", "play_round_match", "social_news", "standing_row", "standing", "video_url",
            "menu_item"};

    private ContentResolver resolver;

    /** Every URI the provider notified, in order. */
    private final List<Uri> notified = new ArrayList<>();

    @Before
    public void setUp() {
        resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        // Descendants are included, so each table and row URI reaches this one observer; with a
        // null handler onChange runs inside the notifying call, so notified is current as soon as
        // a resolver call returns.
        resolver.registerContentObserver(uri(""), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                notified.add(uri);
            }
        });
    }

    private static Uri uri(String path) {
        return Uri.parse(DatabaseConfigProvider.CONTENT_URI_BASE + "/" + path);
    }

    private static ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        // Values go in as strings, or as SQL NULL for null; INTEGER columns such as id and
        // news_date store numeric strings as numbers, which keeps the comparisons and sorts below
        // numeric.
        values.put(column, value == null ? null : value.toString());
        return values;
    }

    private Uri insertNews(long newsDate) {
        // id stays NULL, and UNIQUE allows many NULLs, so equal dates still make separate rows.
        return resolver.insert(uri("social_news"), values("news_date", newsDate));
    }

    /** The values of one column, in the cursor's order. */
    private List<String> column(Uri uri, String column, String selection, String[] args, String sortOrder) {
        List<String> result = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, args, sortOrder)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    @Test
    public void getTypeTellsDirItemAndUnknown() {
        // A bare table path gives the dir type and path/number the item type; an unknown path
        // gives null here, whereas query on it throws.
        for (String table : TABLES) {
            assertEquals("vnd.android.cursor.dir/" + table, resolver.getType(uri(table)));
            assertEquals("vnd.android.cursor.item/" + table, resolver.getType(uri(table + "/3")));
        }
        assertNull(resolver.getType(uri("unknown")));
    }

    @Test
    public void insertReturnsRowUriInEveryTableAndNotifies() {
        List<Uri> tables = new ArrayList<>();
        for (int i = 0; i < TABLES.length; i++) {
            // A distinct _id in each table, so that a query or update of the wrong table finds no row.
            String id = String.valueOf(i + 1);
            Uri row = resolver.insert(uri(TABLES[i]), values("_id", id));
            assertEquals(uri(TABLES[i] + "/" + id), row);
            assertEquals(Arrays.asList(id), column(row, "_id", null, null, null));
            // Going through notify(row, false), this update still changes one row but adds no
            // notification.
            assertEquals(1, resolver.update(DatabaseConfigProvider.notify(row, false), values("_id", id), null, null));
            tables.add(uri(TABLES[i]));
        }
        // Each insert notified its table URI, not its row URI, one per table in insert order; the
        // updates added none.
        assertEquals(tables, notified);

        // A null _id lets AUTOINCREMENT pick one, and the notify(..., false) wrapper keeps the
        // list at TABLES.length.
        resolver.insert(DatabaseConfigProvider.notify(uri("article"), false), values("_id", null));
        assertEquals(TABLES.length, notified.size());
    }

    @Test
    public void insertOnExistingUniqueKeyUpdatesThatRow() {
        // Tables whose lookup column is UNIQUE, paired with that column; each gets key 7 inserted
        // twice.
        String[][] keys = {{"article", "id"}, {"club_info", "id"}, {"club", "id"}, {"home", "id"}, {"league", "id"},
                {"match_event_v6", "id"}, {"match", "id"}, {"player", "id"}, {"social_news", "id"},
                {"formation", "match_id"}, {"notification", "topic"}};
        for (String[] key : keys) {
            Uri first = resolver.insert(uri(key[0]), values(key[1], 7));
            Uri second = resolver.insert(uri(key[0]), values(key[1], 7));
            // A repeated key returns the first row's URI and adds no second row.
            assertEquals(key[0], first, second);
            assertEquals(key[0], 1, column(uri(key[0]), "_id", null, null, null).size());
        }

        ContentValues news = values("id", 8);
        news.put("news_date", 100);
        Uri first = resolver.insert(uri("social_news"), news);
        news.put("news_date", 200);
        // The same id 8 with news_date 200 returns the same URI and overwrites 100, so an existing
        // key is updated, not ignored.
        assertEquals(first, resolver.insert(uri("social_news"), news));
        assertEquals(Arrays.asList("200"), column(first, "news_date", null, null, null));
    }

    @Test
    public void queryFiltersOrdersGroupsAndRefusesUnknownPaths() {
        Uri first = insertNews(1);
        insertNews(3);
        insertNews(2);
        insertNews(3);
        Uri news = uri("social_news");

        // The bound "2" is compared numerically, so just the two rows dated 3 pass.
        assertEquals(Arrays.asList("3", "3"), column(news, "news_date", "news_date > ?", new String[]{"2"}, null));
        // Only the row of the item URI can match, even with an OR in the selection.
        assertEquals(Arrays.asList("1"), column(first, "news_date", "news_date = ? OR news_date = ?",
                new String[]{"1", "3"}, null));
        // With no sort order, social_news comes back by news_date descending (inserted as 1, 3, 2,
        // 3); an explicit order replaces that.
        assertEquals(Arrays.asList("3", "3", "2", "1"), column(news, "news_date", null, null, null));
        assertEquals(Arrays.asList("1", "2", "3", "3"), column(news, "news_date", null, null, "news_date ASC"));
        // groupBy keeps one row per date: 3, 2, 1, still descending.
        assertEquals(Arrays.asList("3", "2", "1"),
                column(DatabaseConfigProvider.groupBy(news, "news_date"), "news_date", null, null, null));

        // An unknown path and a non-numeric item id both throw.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("unknown"), null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("article/abc"), null, null, null, null));
    }

    @Test
    public void updateBySelectionAndItemCountsAndNotifiesOnChange() {
        Uri first = insertNews(1);
        insertNews(2);
        insertNews(3);
        notified.clear();

        // Rows dated 2 and 3 match, so two become 0; the item URI then sets only the first row to
        // 5.
        assertEquals(2, resolver.update(uri("social_news"), values("news_date", 0), "news_date >= ?",
                new String[]{"2"}));
        assertEquals(1, resolver.update(first, values("news_date", 5), null, null));
        // Each update notifies the URI it was given: the table for a selection, the row for an
        // item.
        assertEquals(Arrays.asList(uri("social_news"), first), notified);
        assertEquals(Arrays.asList("5", "0", "0"), column(uri("social_news"), "news_date", null, null, "_id"));

        // Matching no row returns 0 and notifies nothing, so the list stays at two.
        assertEquals(0, resolver.update(uri("social_news"), values("news_date", 1), "news_date = ?",
                new String[]{"9"}));
        assertEquals(2, notified.size());
    }

    @Test
    public void deleteBySelectionAndItemCountsAndNotifiesOnChange() {
        Uri first = insertNews(1);
        insertNews(2);
        insertNews(2);
        Uri last = insertNews(3);
        notified.clear();

        // Both rows dated 2 go by selection, then the first row by its item URI, leaving only the
        // last.
        assertEquals(2, resolver.delete(uri("social_news"), "news_date = ?", new String[]{"2"}));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(Arrays.asList(uri("social_news"), first), notified);
        assertEquals(Arrays.asList(last.getLastPathSegment()), column(uri("social_news"), "_id", null, null, null));

        // Deleting nothing returns 0 and adds no notification.
        assertEquals(0, resolver.delete(uri("social_news"), "news_date = ?", new String[]{"9"}));
        assertEquals(2, notified.size());
    }

    @Test
    public void applyBatchRunsInOneTransactionWithBackReferencesAndFailedSlots() throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(uri("article")).withValues(values("id", 1)).build());
        // The back-reference puts result 0's row id, parsed from its returned URI, into
        // formation.match_id.
        ops.add(ContentProviderOperation.newInsert(uri("formation")).withValueBackReference("match_id", 0).build());
        // club is empty, so this delete removes 0 rows and fails its expected count of 1.
        ops.add(ContentProviderOperation.newDelete(uri("club")).withExpectedCount(1).build());
        ops.add(ContentProviderOperation.newInsert(uri("player")).withValues(values("id", 3)).build());

        ContentProviderResult[] results = resolver.applyBatch(DatabaseConfigProvider.AUTHORITY, ops);

        long articleId = ContentUris.parseId(results[0].uri);
        assertEquals(Arrays.asList(String.valueOf(articleId)), column(uri("formation"), "match_id", null, null, null));
        // The failed count check leaves slot 2 null while the operations around it still apply, as
        // the formation and player checks show.
        assertNull(results[2]);
        assertEquals(Arrays.asList("3"), column(results[3].uri, "id", null, null, null));
        // club is notified too, though its delete removed nothing.
        assertTrue(notified.containsAll(Arrays.asList(uri("article"), uri("formation"), uri("club"), uri("player"))));

        // An exception other than OperationApplicationException rolls the whole batch back.
        ArrayList<ContentProviderOperation> failing = new ArrayList<>();
        failing.add(ContentProviderOperation.newInsert(uri("article")).withValues(values("id", 2)).build());
        // This insert names a missing column and throws, and the earlier insert of id 2 is undone
        // with it, leaving only article id 1.
        failing.add(ContentProviderOperation.newInsert(uri("article")).withValues(values("no_such_column", 1)).build());
        assertThrows(RuntimeException.class, () -> resolver.applyBatch(DatabaseConfigProvider.AUTHORITY, failing));
        assertEquals(Arrays.asList("1"), column(uri("article"), "id", null, null, null));
    }

    @Test
    public void dbHandlerRunsOnItsOwnThreadAndReachesTheProvider() throws Exception {
        // One-element arrays carry results out of the lambda, whose captured locals must be
        // effectively final.
        String[] threadName = new String[1];
        Uri[] inserted = new Uri[1];
        CountDownLatch done = new CountDownLatch(1);
        // The runnable runs on the handler's own thread, named DatabaseConfig, and the latch waits
        // up to 10 seconds; its resolver insert reaches the same database.
        DatabaseConfigProvider.getDbHandler().post(() -> {
            threadName[0] = Thread.currentThread().getName();
            inserted[0] = resolver.insert(uri("article"), values("id", 5));
            done.countDown();
        });

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("DatabaseConfig", threadName[0]);
        assertEquals(Arrays.asList("5"), column(inserted[0], "id", null, null, null));
    }
}
