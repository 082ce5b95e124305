package com.fenrevo.zuanshu.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens one prebuilt database file. The file is copied from an app asset into DB_DIR, and the
 * schema always comes from that copy.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION;
    private static final String DB_DIR;
    private static final String DB_NAME;
    private static final String ASSET_NAME;
    public static final Companion Companion;

    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super
                (
                        context, name, null, version
                );
        this.context = context;
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context) {
        this(context, null, 0, 6, null);
    }

    // Default-argument constructor: mask bit 2 selects the default path, bit 4 the default version.
    public DatabaseHelper(Context context, String name, int version, int mask, DefaultConstructorMarker marker) {
        // Example: mask 6 yields path DB_DIR + DB_NAME and version 1, so the name and version
        // arguments are ignored.
        this(context, (mask & 2) != 0 ? DB_DIR + DB_NAME : name, (mask & 4) != 0 ? DB_VERSION : version);
    }

    /**
     * Does nothing when the file already opens. Otherwise it ensures the directory exists, deletes
     * any stale file, creates and closes an empty database with write-ahead logging off, and
     * overwrites it with the asset bytes. An IOException is only printed and not rethrown.
     */
    public final void installIfMissing() {
        if(!this.databaseExists()) {
            try {
                File dir = new File(DB_DIR);
                if(!dir.exists()) {
                    dir.mkdirs();
                }

                File dbFile = new File(DB_DIR + DB_NAME);
                if(dbFile.exists()) {
                    dbFile.delete();
                }

                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                // Write-ahead logging is turned off here before the copy; onOpen repeats this on
                // every open.
                db.disableWriteAheadLogging();
                db.close();
                this.copyAsset();
                this.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Existence probe that opens the path read-only. Any SQLiteException counts as missing. The
     * handle is closed again before returning.
     */
    private final boolean databaseExists() {
        SQLiteDatabase database = null;
        String path = DB_DIR + DB_NAME;

        try {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException ignored) {
        }

        // Also closes any database this helper itself holds open.
        this.close();
        if(database != null) {
            database.close();
        }

        return database != null;
    }

    private final void copyAsset() throws IOException {
        String path = DB_DIR + DB_NAME;
        // Both streams are closed when the block ends, also on an error.
        try (InputStream input = this.context.getAssets().open(ASSET_NAME);
             FileOutputStream output = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];

            // With an 8192-byte buffer, read never returns 0, so the loop ends only at end of stream
            // (-1).
            for(int read = input.read(buffer); read > 0; read = input.read(buffer)) {
                output.write(buffer, 0, read);
            }

            output.flush();
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
        db.disableWriteAheadLogging();
        db.rawQuery("PRAGMA journal_mode=Delete", null).close();
        Log.e("TAG","1111");
        super.onOpen(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Intrinsics.checkParameterIsNotNull(db, "db");
    }

    static {
        // DB_DIR + DB_NAME is the single path shared by the default constructor, the probe, the
        // install and the copy.
        DB_DIR = "/data/data/com.fenrevo.zuanshu/";
        DB_VERSION = 1;
        DB_NAME = "shuowen.db";
        ASSET_NAME = "shuowen.db";
        Companion = new Companion(null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
