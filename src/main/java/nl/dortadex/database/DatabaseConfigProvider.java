/*
 * Exposes the app's SQLite tables (article, club, match, player, standing and more) through an
 * Android ContentProvider. URI_MATCHER turns each content URI into a type code, and getQueryParams
 * maps that code to a table name plus, for single-row URIs, an _id filter. query, update and
 * delete all build on that filter. insert writes with conflicts ignored; when the insert is
 * skipped, it falls back to an update keyed by getUniqueSelectionForUri and then looks up the
 * row's _id. Writes notify content observers unless the URI carries a QUERY_NOTIFY value other
 * than true, applyBatch runs a list of operations inside one transaction, and a static background
 * Handler is offered to callers for work off the UI thread.
 */
package nl.dortadex.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.BaseColumns;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import nl.dortadex.database.model.ArticleSelection;
import nl.dortadex.database.model.ClubInfoSelection;
import nl.dortadex.database.model.ClubPageSelection;
import nl.dortadex.database.model.ClubSelection;
import nl.dortadex.database.model.FormationSelection;
import nl.dortadex.database.model.HomeSelection;
import nl.dortadex.database.model.LeagueSelection;
import nl.dortadex.database.model.LineupSelection;
import nl.dortadex.database.model.LiveStreamSelection;
import nl.dortadex.database.model.MatchEventSelection;
import nl.dortadex.database.model.MatchSelection;
import nl.dortadex.database.model.NotificationSelection;
import nl.dortadex.database.model.PlayRoundMatchSelection;
import nl.dortadex.database.model.PlayerPassportSelection;
import nl.dortadex.database.model.PlayerSeasonSelection;
import nl.dortadex.database.model.PlayerSelection;
import nl.dortadex.database.model.SocialNewsSelection;
import nl.dortadex.database.model.StandingRowSelection;
import nl.dortadex.database.model.StandingSelection;
import nl.dortadex.database.model.VideoUrlSelection;
import nl.dortadex.model.MenuItemSelection;
import nl.thecapitals.datalayerlib.DataLayerLib;
import nl.thecapitals.datalayerlib.database.base.AbstractSelection;

public class DatabaseConfigProvider extends ContentProvider {
    private static final String TAG = "DatabaseConfigProvider";

    private static final boolean DEBUG = false;

    // RETURNS A CURSOR OF RECORDS
    private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";

    // RETURNS A SINGLE CURSOR RECORD
    private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    /**
     * URI_MATCHER registers its paths under this authority only, so a URI with any other authority
     * yields NO_MATCH: getType then returns null and getQueryParams throws.
     */
    public static final String AUTHORITY = "nl.dortadex.rkcwaalwijk.database";

    public static final String CONTENT_URI_BASE = "content://" + AUTHORITY;

    /**
     * Type codes come in pairs: each even code names a whole table and the next odd code names one
     * row of it by numeric _id. getType, getUniqueSelectionForUri and getQueryParams all switch on
     * these codes, so a new table needs a pair here, two addURI calls and a case in each of those
     * switches.
     */
    protected static final int URI_TYPE_ARTICLE = 0;

    protected static final int URI_TYPE_ARTICLE_ID = 1;

    protected static final int URI_TYPE_CLUB_INFO = 2;

    protected static final int URI_TYPE_CLUB_INFO_ID = 3;

    protected static final int URI_TYPE_CLUB_PAGE = 4;

    protected static final int URI_TYPE_CLUB_PAGE_ID = 5;

    protected static final int URI_TYPE_CLUB = 6;

    protected static final int URI_TYPE_CLUB_ID = 7;

    protected static final int URI_TYPE_FORMATION = 8;

    protected static final int URI_TYPE_FORMATION_ID = 9;

    protected static final int URI_TYPE_HOME = 10;

    protected static final int URI_TYPE_HOME_ID = 11;

    protected static final int URI_TYPE_LEAGUE = 12;

    protected static final int URI_TYPE_LEAGUE_ID = 13;

    protected static final int URI_TYPE_LINEUP = 14;

    protected static final int URI_TYPE_LINEUP_ID = 15;

    protected static final int URI_TYPE_LIVE_STREAM = 16;

    protected static final int URI_TYPE_LIVE_STREAM_ID = 17;

    /**
     * The path and the table name both keep the _v6 suffix, while getUniqueSelectionForUri pairs
     * this code with MatchEventSelection.
     */
    protected static final int URI_TYPE_MATCH_EVENT_V6 = 18;

    protected static final int URI_TYPE_MATCH_EVENT_V6_ID = 19;

    protected static final int URI_TYPE_MATCH = 20;

    protected static final int URI_TYPE_MATCH_ID = 21;

    protected static final int URI_TYPE_NOTIFICATION = 22;

    protected static final int URI_TYPE_NOTIFICATION_ID = 23;

    protected static final int URI_TYPE_PLAYERPASSPORT = 24;

    protected static final int URI_TYPE_PLAYERPASSPORT_ID = 25;

    protected static final int URI_TYPE_PLAYERSEASON = 26;

    protected static final int URI_TYPE_PLAYERSEASON_ID = 27;

    protected static final int URI_TYPE_PLAYER = 28;

    protected static final int URI_TYPE_PLAYER_ID = 29;

    protected static final int URI_TYPE_PLAY_ROUND_MATCH = 30;

    protected static final int URI_TYPE_PLAY_ROUND_MATCH_ID = 31;

    protected static final int URI_TYPE_SOCIAL_NEWS = 32;

    protected static final int URI_TYPE_SOCIAL_NEWS_ID = 33;

    protected static final int URI_TYPE_STANDING_ROW = 34;

    protected static final int URI_TYPE_STANDING_ROW_ID = 35;

    protected static final int URI_TYPE_STANDING = 36;

    protected static final int URI_TYPE_STANDING_ID = 37;

    protected static final int URI_TYPE_VIDEO_URL = 38;

    protected static final int URI_TYPE_VIDEO_URL_ID = 39;

    protected static final int URI_TYPE_MENU_ITEM = 40;

    protected static final int URI_TYPE_MENU_ITEM_ID = 41;

    /**
     * Query parameter read by insert and by the bodies of update and delete: when it is absent or
     * exactly "true", notifyChange is sent; any other value suppresses it. notify(Uri, boolean)
     * appends it, and query ignores it.
     */
    public static final String QUERY_NOTIFY = "QUERY_NOTIFY";

    /**
     * Query parameter read only by query, whose value becomes the SQL GROUP BY clause;
     * groupBy(Uri, String) appends it.
     */
    public static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";

    protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // In each pair, the plain path matches the table and the "/#" pattern matches one
        // digit-only segment, taken as the row _id. For example, article/12 gives
        // URI_TYPE_ARTICLE_ID, while article/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "article", URI_TYPE_ARTICLE);
        URI_MATCHER.addURI(AUTHORITY, "article/#", URI_TYPE_ARTICLE_ID);
        URI_MATCHER.addURI(AUTHORITY, "club_info", URI_TYPE_CLUB_INFO);
        URI_MATCHER.addURI(AUTHORITY, "club_info/#", URI_TYPE_CLUB_INFO_ID);
        URI_MATCHER.addURI(AUTHORITY, "club_page", URI_TYPE_CLUB_PAGE);
        URI_MATCHER.addURI(AUTHORITY, "club_page/#", URI_TYPE_CLUB_PAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "club", URI_TYPE_CLUB);
        URI_MATCHER.addURI(AUTHORITY, "club/#", URI_TYPE_CLUB_ID);
        URI_MATCHER.addURI(AUTHORITY, "formation", URI_TYPE_FORMATION);
        URI_MATCHER.addURI(AUTHORITY, "formation/#", URI_TYPE_FORMATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "home", URI_TYPE_HOME);
        URI_MATCHER.addURI(AUTHORITY, "home/#", URI_TYPE_HOME_ID);
        URI_MATCHER.addURI(AUTHORITY, "league", URI_TYPE_LEAGUE);
        URI_MATCHER.addURI(AUTHORITY, "league/#", URI_TYPE_LEAGUE_ID);
        URI_MATCHER.addURI(AUTHORITY, "lineup", URI_TYPE_LINEUP);
        URI_MATCHER.addURI(AUTHORITY, "lineup/#", URI_TYPE_LINEUP_ID);
        URI_MATCHER.addURI(AUTHORITY, "live_stream", URI_TYPE_LIVE_STREAM);
        URI_MATCHER.addURI(AUTHORITY, "live_stream/#", URI_TYPE_LIVE_STREAM_ID);
        URI_MATCHER.addURI(AUTHORITY, "match_event_v6", URI_TYPE_MATCH_EVENT_V6);
        URI_MATCHER.addURI(AUTHORITY, "match_event_v6/#", URI_TYPE_MATCH_EVENT_V6_ID);
        URI_MATCHER.addURI(AUTHORITY, "match", URI_TYPE_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "match/#", URI_TYPE_MATCH_ID);
        URI_MATCHER.addURI(AUTHORITY, "notification", URI_TYPE_NOTIFICATION);
        URI_MATCHER.addURI(AUTHORITY, "notification/#", URI_TYPE_NOTIFICATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "playerpassport", URI_TYPE_PLAYERPASSPORT);
        URI_MATCHER.addURI(AUTHORITY, "playerpassport/#", URI_TYPE_PLAYERPASSPORT_ID);
        URI_MATCHER.addURI(AUTHORITY, "playerseason", URI_TYPE_PLAYERSEASON);
        URI_MATCHER.addURI(AUTHORITY, "playerseason/#", URI_TYPE_PLAYERSEASON_ID);
        URI_MATCHER.addURI(AUTHORITY, "player", URI_TYPE_PLAYER);
        URI_MATCHER.addURI(AUTHORITY, "player/#", URI_TYPE_PLAYER_ID);
        URI_MATCHER.addURI(AUTHORITY, "play_round_match", URI_TYPE_PLAY_ROUND_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "play_round_match/#", URI_TYPE_PLAY_ROUND_MATCH_ID);
        URI_MATCHER.addURI(AUTHORITY, "social_news", URI_TYPE_SOCIAL_NEWS);
        URI_MATCHER.addURI(AUTHORITY, "social_news/#", URI_TYPE_SOCIAL_NEWS_ID);
        URI_MATCHER.addURI(AUTHORITY, "standing_row", URI_TYPE_STANDING_ROW);
        URI_MATCHER.addURI(AUTHORITY, "standing_row/#", URI_TYPE_STANDING_ROW_ID);
        URI_MATCHER.addURI(AUTHORITY, "standing", URI_TYPE_STANDING);
        URI_MATCHER.addURI(AUTHORITY, "standing/#", URI_TYPE_STANDING_ID);
        URI_MATCHER.addURI(AUTHORITY, "video_url", URI_TYPE_VIDEO_URL);
        URI_MATCHER.addURI(AUTHORITY, "video_url/#", URI_TYPE_VIDEO_URL_ID);
        URI_MATCHER.addURI(AUTHORITY, "menu_item", URI_TYPE_MENU_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "menu_item/#", URI_TYPE_MENU_ITEM_ID);
    }

    /**
     * Assigned in onCreate, which the platform calls before any query or write reaches the
     * provider; every data method below reads or writes through it.
     */
    protected DatabaseConfigSQLiteOpenHelper mDatabaseConfigSQLiteOpenHelper;

    /**
     * A single background looper thread is created when the class loads and is shared by every
     * caller of getDbHandler(). Nothing quits it.
     */
    private static Handler sDbHandler;


    static {
        // The thread runs at background priority, and getLooper() waits until the started thread
        // has prepared its Looper, so the Handler is usable as soon as the class is loaded.
        HandlerThread thread = new HandlerThread("DatabaseConfig", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        sDbHandler = new Handler(thread.getLooper());
    }

    /**
     * Gets the handler to execute (database) operations off the UI-thread.
     */
    public static Handler getDbHandler() {
        // The same instance is returned on every call, so work posted through it runs one item at
        // a time on that single thread, in the order it was posted.
        return sDbHandler;
    }

    @Override
    public boolean onCreate() {
        // In debug mode, reflection sets the static SQLiteDebug.DEBUG_SQL_STATEMENTS field to true
        // so SQL statements get logged; set(null, true) works without an instance because the
        // field is static.
        if (DataLayerLib.isDebug()) {
            try {
                Class sqliteDebugClass = Class.forName("android.database.sqlite.SQLiteDebug");
                Field debugSqlStatements = sqliteDebugClass.getDeclaredField("DEBUG_SQL_STATEMENTS");
                debugSqlStatements.setAccessible(true);
                debugSqlStatements.set(null, true);
            } catch (Throwable e) {
                // Catching Throwable means a missing field, an access denial or any other
                // reflection error only logs a warning and never stops the provider from being
                // created.
                if (DataLayerLib.isDebug())
                    Log.w(TAG, "Could not enable SQLiteDebug logging", e);
            }
        }
        // The helper comes from getInstance(getContext()) and is kept for every later query,
        // insert, update, delete and batch; returning true tells the platform the provider loaded.
        mDatabaseConfigSQLiteOpenHelper = DatabaseConfigSQLiteOpenHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // typeName stays null for a URI that URI_MATCHER does not recognise, and getType returns
        // that null.
        String typeName = null;
        // Table codes get the dir prefix and row codes get the item prefix, each followed by the
        // table path; for example, player/7 gives vnd.android.cursor.item/player.
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_ARTICLE:
                typeName = TYPE_CURSOR_DIR + "article";
                break;
            case URI_TYPE_ARTICLE_ID:
                typeName = TYPE_CURSOR_ITEM + "article";
                break;
            case URI_TYPE_CLUB_INFO:
                typeName = TYPE_CURSOR_DIR + "club_info";
                break;
            case URI_TYPE_CLUB_INFO_ID:
                typeName = TYPE_CURSOR_ITEM + "club_info";
                break;
            case URI_TYPE_CLUB_PAGE:
                typeName = TYPE_CURSOR_DIR + "club_page";
                break;
            case URI_TYPE_CLUB_PAGE_ID:
                typeName = TYPE_CURSOR_ITEM + "club_page";
                break;
            case URI_TYPE_CLUB:
                typeName = TYPE_CURSOR_DIR + "club";
                break;
            case URI_TYPE_CLUB_ID:
                typeName = TYPE_CURSOR_ITEM + "club";
                break;
            case URI_TYPE_FORMATION:
                typeName = TYPE_CURSOR_DIR + "formation";
                break;
            case URI_TYPE_FORMATION_ID:
                typeName = TYPE_CURSOR_ITEM + "formation";
                break;
            case URI_TYPE_HOME:
                typeName = TYPE_CURSOR_DIR + "home";
                break;
            case URI_TYPE_HOME_ID:
                typeName = TYPE_CURSOR_ITEM + "home";
                break;
            case URI_TYPE_LEAGUE:
                typeName = TYPE_CURSOR_DIR + "league";
                break;
            case URI_TYPE_LEAGUE_ID:
                typeName = TYPE_CURSOR_ITEM + "league";
                break;
            case URI_TYPE_LINEUP:
                typeName = TYPE_CURSOR_DIR + "lineup";
                break;
            case URI_TYPE_LINEUP_ID:
                typeName = TYPE_CURSOR_ITEM + "lineup";
                break;
            case URI_TYPE_LIVE_STREAM:
                typeName = TYPE_CURSOR_DIR + "live_stream";
                break;
            case URI_TYPE_LIVE_STREAM_ID:
                typeName = TYPE_CURSOR_ITEM + "live_stream";
                break;
            case URI_TYPE_MATCH_EVENT_V6:
                typeName = TYPE_CURSOR_DIR + "match_event_v6";
                break;
            case URI_TYPE_MATCH_EVENT_V6_ID:
                typeName = TYPE_CURSOR_ITEM + "match_event_v6";
                break;
            case URI_TYPE_MATCH:
                typeName = TYPE_CURSOR_DIR + "match";
                break;
            case URI_TYPE_MATCH_ID:
                typeName = TYPE_CURSOR_ITEM + "match";
                break;
            case URI_TYPE_NOTIFICATION:
                typeName = TYPE_CURSOR_DIR + "notification";
                break;
            case URI_TYPE_NOTIFICATION_ID:
                typeName = TYPE_CURSOR_ITEM + "notification";
                break;
            case URI_TYPE_PLAYERPASSPORT:
                typeName = TYPE_CURSOR_DIR + "playerpassport";
                break;
            case URI_TYPE_PLAYERPASSPORT_ID:
                typeName = TYPE_CURSOR_ITEM + "playerpassport";
                break;
            case URI_TYPE_PLAYERSEASON:
                typeName = TYPE_CURSOR_DIR + "playerseason";
                break;
            case URI_TYPE_PLAYERSEASON_ID:
                typeName = TYPE_CURSOR_ITEM + "playerseason";
                break;
            case URI_TYPE_PLAYER:
                typeName = TYPE_CURSOR_DIR + "player";
                break;
            case URI_TYPE_PLAYER_ID:
                typeName = TYPE_CURSOR_ITEM + "player";
                break;
            case URI_TYPE_PLAY_ROUND_MATCH:
                typeName = TYPE_CURSOR_DIR + "play_round_match";
                break;
            case URI_TYPE_PLAY_ROUND_MATCH_ID:
                typeName = TYPE_CURSOR_ITEM + "play_round_match";
                break;
            case URI_TYPE_SOCIAL_NEWS:
                typeName = TYPE_CURSOR_DIR + "social_news";
                break;
            case URI_TYPE_SOCIAL_NEWS_ID:
                typeName = TYPE_CURSOR_ITEM + "social_news";
                break;
            case URI_TYPE_STANDING_ROW:
                typeName = TYPE_CURSOR_DIR + "standing_row";
                break;
            case URI_TYPE_STANDING_ROW_ID:
                typeName = TYPE_CURSOR_ITEM + "standing_row";
                break;
            case URI_TYPE_STANDING:
                typeName = TYPE_CURSOR_DIR + "standing";
                break;
            case URI_TYPE_STANDING_ID:
                typeName = TYPE_CURSOR_ITEM + "standing";
                break;
            case URI_TYPE_VIDEO_URL:
                typeName = TYPE_CURSOR_DIR + "video_url";
                break;
            case URI_TYPE_VIDEO_URL_ID:
                typeName = TYPE_CURSOR_ITEM + "video_url";
                break;
            case URI_TYPE_MENU_ITEM:
                typeName = TYPE_CURSOR_DIR + "menu_item";
                break;
            case URI_TYPE_MENU_ITEM_ID:
                typeName = TYPE_CURSOR_ITEM + "menu_item";
                break;
        }
        return typeName;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (DataLayerLib.isDebug())
            Log.d(TAG, "insert uri=" + uri + " values=" + values);
        // The table is taken from the URI's last path segment, so a table URI such as .../club
        // writes to the club table. Unlike update and delete, this does not check the name against
        // URI_MATCHER.
        final String tableName = uri.getLastPathSegment();
        // -1 means no row id yet; insertWithOnConflict also returns -1 when CONFLICT_IGNORE skips
        // a row that collides with a unique constraint.
        long rowId = -1;
        try {
            rowId = mDatabaseConfigSQLiteOpenHelper.getWritableDatabase()
                    .insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (SQLiteConstraintException e) {
            // Constraint failures that CONFLICT_IGNORE does not absorb are logged with the URI and
            // values and then rethrown to the caller, so nothing is notified.
            Log.e(TAG, String.format("insert exception uri = %s values = %s", uri.toString(), values.toString()), e);
            throw e;
        }
        // Fallback when the insert produced no row: the same values are applied as an update keyed
        // on the table's unique column. For example, a match insert with id 42 that clashes
        // becomes an update of the match row whose id is 42.
        if (rowId == -1) {
            // The table code from URI_MATCHER selects which key column is read from values: id for
            // most tables, match_id for formation and topic for notification.
            AbstractSelection selection = getUniqueSelectionForUri(uri, URI_MATCHER.match(uri), values);
            // This calls this provider's own update, which resolves the table again through
            // getQueryParams and sends its own notifyChange when rows change. This path can
            // therefore notify here and once more below.
            int affectedRows = update(uri, values, selection.sel(), selection.args());
            // More than one updated row means the selection did not single out one record; this is
            // only logged, and the first matching _id found below is returned.
            if (affectedRows > 1) {
                Log.w(TAG, "update after insert with unique contraint violation caused multiple rows to be updated");
            }

            // Reads back the _id of the row the selection matches, so the returned URI points at
            // the existing record; moveToFirst is false on an empty cursor, which leaves rowId at
            // -1.
            Cursor cursor = mDatabaseConfigSQLiteOpenHelper.getReadableDatabase()
                    .query(tableName, new String[]{BaseColumns._ID}, selection.sel(), selection.args(), null, null, null);
            if (cursor.moveToFirst()) {
                rowId = cursor.getLong(0);
            }
            cursor.close();
        }

        // Observers are notified only when a row was inserted or found, and the URI notified is
        // the table URI passed in, not the per-row URI returned.
        if (rowId != -1) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            // A null value means the parameter is absent, which notifies by default; only the
            // exact string "true" also notifies, so notify(uri, false) suppresses it.
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        // Appends the row id as a path segment: inserting into .../article with rowId 12 returns
        // .../article/12, which URI_MATCHER maps to URI_TYPE_ARTICLE_ID. When no row was inserted
        // or found, the URI ends in /-1.
        return uri.buildUpon().appendEncodedPath(String.valueOf(rowId)).build();
    }

    /**
     * Fallback used to lookup the row on a insert exception.
     * By default the _id is used to identify the row.
     * However since the table has unique indexes, we can use a select on these unique columns instead.
     */
    protected AbstractSelection getUniqueSelectionForUri(Uri uri, int match, ContentValues values) {
        AbstractSelection selection;
        // Only table codes have cases, so row codes such as URI_TYPE_ARTICLE_ID and unknown codes
        // fall through to default and return null.
        switch (match) {
            case URI_TYPE_ARTICLE:
                ArticleSelection articleSelection = new ArticleSelection();
                selection = articleSelection;
                // The key condition is added only when values contains the column; getAsLong
                // converts the stored value to a Long for the id filter.
                if (values.containsKey("id")) {
                    articleSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_CLUB_INFO:
                ClubInfoSelection clubinfoSelection = new ClubInfoSelection();
                selection = clubinfoSelection;
                if (values.containsKey("id")) {
                    clubinfoSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_CLUB_PAGE:
                // club_page, and every other case without an if below, adds no key condition to
                // the new selection.
                ClubPageSelection clubpageSelection = new ClubPageSelection();
                selection = clubpageSelection;
                break;
            case URI_TYPE_CLUB:
                ClubSelection clubSelection = new ClubSelection();
                selection = clubSelection;
                if (values.containsKey("id")) {
                    clubSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_FORMATION:
                FormationSelection formationSelection = new FormationSelection();
                selection = formationSelection;
                // formation rows are matched on match_id rather than on id.
                if (values.containsKey("match_id")) {
                    formationSelection.matchId(values.getAsLong("match_id"));
                }
                break;
            case URI_TYPE_HOME:
                HomeSelection homeSelection = new HomeSelection();
                selection = homeSelection;
                if (values.containsKey("id")) {
                    homeSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_LEAGUE:
                LeagueSelection leagueSelection = new LeagueSelection();
                selection = leagueSelection;
                if (values.containsKey("id")) {
                    leagueSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_LINEUP:
                LineupSelection lineupSelection = new LineupSelection();
                selection = lineupSelection;
                break;
            case URI_TYPE_LIVE_STREAM:
                LiveStreamSelection livestreamSelection = new LiveStreamSelection();
                selection = livestreamSelection;
                break;
            case URI_TYPE_MATCH_EVENT_V6:
                MatchEventSelection matcheventSelection = new MatchEventSelection();
                selection = matcheventSelection;
                if (values.containsKey("id")) {
                    matcheventSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_MATCH:
                MatchSelection matchSelection = new MatchSelection();
                selection = matchSelection;
                if (values.containsKey("id")) {
                    matchSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_NOTIFICATION:
                NotificationSelection notificationSelection = new NotificationSelection();
                selection = notificationSelection;
                // notification rows are matched on the text column topic, so it is read with
                // getAsString instead of getAsLong.
                if (values.containsKey("topic")) {
                    notificationSelection.topic(values.getAsString("topic"));
                }
                break;
            case URI_TYPE_PLAYERPASSPORT:
                PlayerPassportSelection playerpassportSelection = new PlayerPassportSelection();
                selection = playerpassportSelection;
                break;
            case URI_TYPE_PLAYERSEASON:
                PlayerSeasonSelection playerseasonSelection = new PlayerSeasonSelection();
                selection = playerseasonSelection;
                break;
            case URI_TYPE_PLAYER:
                PlayerSelection playerSelection = new PlayerSelection();
                selection = playerSelection;
                if (values.containsKey("id")) {
                    playerSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_PLAY_ROUND_MATCH:
                PlayRoundMatchSelection playroundmatchSelection = new PlayRoundMatchSelection();
                selection = playroundmatchSelection;
                break;
            case URI_TYPE_SOCIAL_NEWS:
                SocialNewsSelection socialnewsSelection = new SocialNewsSelection();
                selection = socialnewsSelection;
                if (values.containsKey("id")) {
                    socialnewsSelection.id(values.getAsLong("id"));
                }
                break;
            case URI_TYPE_STANDING_ROW:
                StandingRowSelection standingrowSelection = new StandingRowSelection();
                selection = standingrowSelection;
                break;
            case URI_TYPE_STANDING:
                StandingSelection standingSelection = new StandingSelection();
                selection = standingSelection;
                break;
            case URI_TYPE_VIDEO_URL:
                VideoUrlSelection videourlSelection = new VideoUrlSelection();
                selection = videourlSelection;
                break;
            case URI_TYPE_MENU_ITEM:
                MenuItemSelection menuitemSelection = new MenuItemSelection();
                selection = menuitemSelection;
                break;
            default:
                selection = null;
        }
        return selection;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (DataLayerLib.isDebug())
            Log.d(TAG, "update uri=" + uri + " values=" + values + " selection=" + selection + " selectionArgs="
                    + Arrays.toString(selectionArgs));
        // A null projection is passed because update only needs the table and selection; for a row
        // URI such as match/42, the selection becomes _id=42 combined with any caller selection.
        QueryParams queryParams = getQueryParams(uri, selection, null);
        // The -1 is never returned: either update assigns the row count, or an exception leaves
        // the method.
        int updatedItems = -1;
        try {
            updatedItems = mDatabaseConfigSQLiteOpenHelper.getWritableDatabase()
                    .update(queryParams.table, values, queryParams.selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            // Constraint violations caused by the new values, such as a unique clash, are logged
            // with the full request and rethrown.
            Log.e(TAG, String.format("update exception uri = %s selection = %s selectionArgs = %s values = %s", uri.toString(), selection, Arrays.toString(selectionArgs), values.toString()), e);
            throw e;
        }

        // No notification is sent when no row changed, so observers are not woken by an update
        // that did nothing.
        if (updatedItems != 0) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return updatedItems;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (DataLayerLib.isDebug())
            Log.d(TAG, "delete uri=" + uri + " selection=" + selection + " selectionArgs="
                    + Arrays.toString(selectionArgs));
        // Uses the same URI resolution as update: deleting .../player/7 removes only the row with
        // _id 7, narrowed further by any selection given.
        QueryParams queryParams = getQueryParams(uri, selection, null);
        int deletedItems = -1;
        try {
            deletedItems = mDatabaseConfigSQLiteOpenHelper.getWritableDatabase()
                    .delete(queryParams.table, queryParams.selection, selectionArgs);
        } catch (SQLiteConstraintException e) {
            Log.e(TAG, String.format("delete exception uri = %s selection = %s, selectionArgs = %s", uri.toString(), selection, Arrays.toString(selectionArgs)), e);
            throw e;
        }

        // Same rule as update: observers hear about the delete only when at least one row was
        // removed and QUERY_NOTIFY allows it.
        if (deletedItems != 0) {
            String notify = uri.getQueryParameter(QUERY_NOTIFY);
            if (notify == null || "true".equals(notify)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        if (DataLayerLib.isDebug())
            Log.d(TAG, "deleted " + deletedItems + " items on uri " + uri);

        return deletedItems;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // groupBy comes from the URI, as set by groupBy(Uri, String); it is null when the
        // parameter is absent, which adds no GROUP BY clause.
        String groupBy = uri.getQueryParameter(QUERY_GROUP_BY);
        if (DataLayerLib.isDebug())
            Log.d(TAG, "query uri=" + uri + " selection=" + selection + " selectionArgs=" + Arrays.toString(selectionArgs)
                    + " sortOrder=" + sortOrder + " groupBy=" + groupBy);
        // The caller's projection passes through unchanged, so a null projection selects every
        // column.
        QueryParams queryParams = getQueryParams(uri, selection, projection);
        // Queries tablesWithJoins rather than table. A caller's sortOrder wins; otherwise the
        // default from getQueryParams applies: news_date DESC for social_news, and for every other
        // table an empty string, which adds no ORDER BY.
        Cursor cursor = mDatabaseConfigSQLiteOpenHelper.getReadableDatabase()
                .query(queryParams.tablesWithJoins, queryParams.projection, queryParams.selection, selectionArgs,
                        groupBy, null, sortOrder == null ? queryParams.orderBy : sortOrder);
        // Registers the cursor on this URI, so the notifyChange calls in insert, update, delete
        // and applyBatch tell the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // force the cursor to pull the data through, measuring how long that takes
        long start = System.currentTimeMillis();
        // getCount makes the cursor run the query and fill its first window now, on the calling
        // thread, instead of when the caller first reads it.
        cursor.getCount();
        if (DataLayerLib.isDebug()) {
            Log.d(TAG, "query uri=" + uri + " duration=" + (System.currentTimeMillis() - start) + "ms");
        }
        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // Collects the distinct URIs of all operations up front, so each is notified once after
        // the batch whatever its QUERY_NOTIFY parameter says.
        HashSet<Uri> urisToNotify = new HashSet<Uri>(operations.size());

        for (ContentProviderOperation op : operations) {
            urisToNotify.add(op.getUri());
        }

        int numOperationsFailed = 0;

        // One transaction spans the whole batch; the insert, update and delete calls made by each
        // operation run on this same thread inside it.
        SQLiteDatabase db = mDatabaseConfigSQLiteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            // results is indexed like operations, so an operation can read earlier results through
            // apply(this, results, i) back-references.
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int i = 0;
            for (ContentProviderOperation operation : operations) {
                if (operation != null) {
                    try {
                        results[i] = operation.apply(this, results, i);
                    } catch (OperationApplicationException e) {
                        numOperationsFailed++;
                        // just ignore the failed operation
                        results[i] = null;
                    }
                    // When the operation allows yielding, the transaction may be committed and
                    // reopened here so other threads waiting on the database can run; work done
                    // before this point is then already committed.
                    if (operation.isYieldAllowed()) {
                        db.yieldIfContendedSafely();
                    }
                }
                i++;
            }
            // The transaction is marked successful even when some operations failed, so every
            // operation that did apply is committed by endTransaction.
            db.setTransactionSuccessful();

            // Batch-level notification for each distinct URI, sent in addition to anything insert,
            // update or delete already sent.
            for (Uri uri : urisToNotify) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

            return results;
        } finally {
            // endTransaction in the finally block commits when setTransactionSuccessful was
            // reached and rolls back if any other exception left the loop.
            db.endTransaction();
        }
    }

    /**
     * Holds what getQueryParams resolves: table is the name used by update and delete,
     * tablesWithJoins is the FROM clause used by query (the same as table for every URI here),
     * orderBy is the default sort, and selection is the caller's selection with any _id filter
     * applied.
     */
    protected static class QueryParams {
        public String table;

        public String tablesWithJoins;

        public String orderBy;

        public String selection;

        /**
         * The caller's column list, stored as given; it is null when called from update and
         * delete.
         */
        public String[] projection;
    }

    /**
     * Build a query based on the {@link Uri} and {@link Uri} type.
     */
    protected QueryParams getQueryParams(Uri uri, String selection, String[] projection) {
        QueryParams queryParams = new QueryParams();
        queryParams.projection = projection;
        String id = null;
        // Each row case stores the last path segment as id and then falls through, with no break,
        // into its table case, which fills the table fields. For example, standing/3 gives table
        // standing and id "3".
        switch (URI_MATCHER.match(uri)) {
            case URI_TYPE_ARTICLE_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_ARTICLE: {
                queryParams.table = "article";
                queryParams.tablesWithJoins = "article";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_CLUB_INFO_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_CLUB_INFO: {
                queryParams.table = "club_info";
                queryParams.tablesWithJoins = "club_info";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_CLUB_PAGE_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_CLUB_PAGE: {
                queryParams.table = "club_page";
                queryParams.tablesWithJoins = "club_page";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_CLUB_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_CLUB: {
                queryParams.table = "club";
                queryParams.tablesWithJoins = "club";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_FORMATION_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_FORMATION: {
                queryParams.table = "formation";
                queryParams.tablesWithJoins = "formation";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_HOME_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_HOME: {
                queryParams.table = "home";
                queryParams.tablesWithJoins = "home";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_LEAGUE_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_LEAGUE: {
                queryParams.table = "league";
                queryParams.tablesWithJoins = "league";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_LINEUP_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_LINEUP: {
                queryParams.table = "lineup";
                queryParams.tablesWithJoins = "lineup";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_LIVE_STREAM_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_LIVE_STREAM: {
                queryParams.table = "live_stream";
                queryParams.tablesWithJoins = "live_stream";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_MATCH_EVENT_V6_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_MATCH_EVENT_V6: {
                queryParams.table = "match_event_v6";
                queryParams.tablesWithJoins = "match_event_v6";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_MATCH_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_MATCH: {
                queryParams.table = "match";
                queryParams.tablesWithJoins = "match";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_NOTIFICATION_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_NOTIFICATION: {
                queryParams.table = "notification";
                queryParams.tablesWithJoins = "notification";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_PLAYERPASSPORT_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_PLAYERPASSPORT: {
                queryParams.table = "playerpassport";
                queryParams.tablesWithJoins = "playerpassport";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_PLAYERSEASON_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_PLAYERSEASON: {
                queryParams.table = "playerseason";
                queryParams.tablesWithJoins = "playerseason";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_PLAYER_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_PLAYER: {
                queryParams.table = "player";
                queryParams.tablesWithJoins = "player";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_PLAY_ROUND_MATCH_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_PLAY_ROUND_MATCH: {
                queryParams.table = "play_round_match";
                queryParams.tablesWithJoins = "play_round_match";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_SOCIAL_NEWS_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_SOCIAL_NEWS: {
                queryParams.table = "social_news";
                queryParams.tablesWithJoins = "social_news";
                // social_news is the only table with a default sort, newest news_date first,
                // applied when query receives no sortOrder.
                queryParams.orderBy = "news_date DESC";
                break;
            }
            case URI_TYPE_STANDING_ROW_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_STANDING_ROW: {
                queryParams.table = "standing_row";
                queryParams.tablesWithJoins = "standing_row";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_STANDING_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_STANDING: {
                queryParams.table = "standing";
                queryParams.tablesWithJoins = "standing";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_VIDEO_URL_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_VIDEO_URL: {
                queryParams.table = "video_url";
                queryParams.tablesWithJoins = "video_url";
                queryParams.orderBy = "";
                break;
            }
            case URI_TYPE_MENU_ITEM_ID:
                id = uri.getLastPathSegment();
            case URI_TYPE_MENU_ITEM: {
                queryParams.table = "menu_item";
                queryParams.tablesWithJoins = "menu_item";
                queryParams.orderBy = "";
                break;
            }

            // Unknown URIs, including those with another authority or a non-numeric id, make
            // query, update and delete throw IllegalArgumentException.
            default: {
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
            }
        }

        // The id is concatenated directly because the # pattern only matches digits. The caller's
        // selection is wrapped in parentheses so an OR inside it cannot widen the _id filter, for
        // example _id=5 and (a=1 or b=2).
        if (id != null) {
            if (selection != null) {
                queryParams.selection = BaseColumns._ID + '=' + id + " and (" + selection + ")";
            }
            else {
                queryParams.selection = BaseColumns._ID + '=' + id;
            }
        }
        else {
            // Table URIs pass the caller's selection through unchanged; a null selection means
            // every row.
            queryParams.selection = selection;
        }
        return queryParams;
    }

    /**
     * Use this to alter the notification behavior for update, insert and delete.
     */
    public static Uri notify(Uri uri, boolean notify) {
        // For example, notify(.../match, false) gives .../match?QUERY_NOTIFY=false; insert, update
        // and delete then skip notifyChange, while applyBatch still notifies that URI.
        return uri.buildUpon().appendQueryParameter(QUERY_NOTIFY, String.valueOf(notify)).build();
    }

    /**
     * Use this to make the query more performant aggregating data.
     */
    public static Uri groupBy(Uri uri, String groupBy) {
        // For example, groupBy(uri, "match_id") appends QUERY_GROUP_BY=match_id, and query passes
        // match_id as the GROUP BY clause; insert, update and delete ignore this parameter.
        return uri.buildUpon().appendQueryParameter(QUERY_GROUP_BY, groupBy).build();
    }
}
