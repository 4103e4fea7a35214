package nl.dortadex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the club database and creates its tables. One instance is shared per application, so
 * every user of it shares one connection pool.
 */
public class DatabaseConfigSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_FILE_NAME = "database_config.db";

    private static final int DATABASE_VERSION = 1;

    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

    /**
     * One table for each path of the provider's URI matcher. A column that the provider selects on
     * to find an existing row is UNIQUE, so that insert's CONFLICT_IGNORE meets it.
     */
    private static final String[] SQL_CREATE_TABLES = {
            "CREATE TABLE article (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE club_info (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE club_page (" + ID + ")",
            "CREATE TABLE club (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE formation (" + ID + ", match_id INTEGER UNIQUE)",
            "CREATE TABLE home (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE league (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE lineup (" + ID + ")",
            "CREATE TABLE live_stream (" + ID + ")",
            "CREATE TABLE match_event_v6 (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE match (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE notification (" + ID + ", topic TEXT UNIQUE)",
            "CREATE TABLE playerpassport (" + ID + ")",
            "CREATE TABLE playerseason (" + ID + ")",
            "CREATE TABLE player (" + ID + ", id INTEGER UNIQUE)",
            "CREATE TABLE play_round_match (" + ID + ")",
            "CREATE TABLE social_news (" + ID + ", id INTEGER UNIQUE, news_date INTEGER)",
            "CREATE TABLE standing_row (" + ID + ")",
            "CREATE TABLE standing (" + ID + ")",
            "CREATE TABLE video_url (" + ID + ")",
            "CREATE TABLE menu_item (" + ID + ")",
    };

    private static DatabaseConfigSQLiteOpenHelper sInstance;

    private final Context mContext;

    /**
     * The shared instance for the application that the context belongs to.
     */
    public static synchronized DatabaseConfigSQLiteOpenHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DatabaseConfigSQLiteOpenHelper(appContext);
        }
        return sInstance;
    }

    private DatabaseConfigSQLiteOpenHelper(Context context) {
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SQL_CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
