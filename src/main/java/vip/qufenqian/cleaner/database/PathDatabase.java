/*
 * Lazily created, process-wide singleton that reads a package's junk paths from a prebuilt SQLite
 * file. Callers get the DAO through cachePathDao() and call getPathsByPackage. Each call opens the
 * file read-only, turns every stored relative path into an absolute one under external storage,
 * and closes the database again. No connection is kept between calls.
 */
package vip.qufenqian.cleaner.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The junk-path database ({@code filepath.db}, copied from the assets by the scan): table
 * {@code cache_path(package_name, filepath)}, paths relative to external storage.
 */
public class PathDatabase {
    private static PathDatabase instance;
    private final Context context;
    private final CachePathDao dao = new CachePathDao();

    private PathDatabase(Context context) {
        // Keeps the application context, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads calling at the same time for the first time cannot build two
     * instances; the context passed on later calls is ignored.
     */
    public static synchronized PathDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PathDatabase(context);
        }
        return instance;
    }

    public CachePathDao cachePathDao() {
        return dao;
    }

    /**
     * An inner, non-static class, so it can reach the outer instance's context to find the
     * database file.
     */
    public class CachePathDao {
        /** The package's junk paths as absolute paths; none when the database is missing. */
        public List<CachePath> getPathsByPackage(String packageName) {
            List<CachePath> paths = new ArrayList<>();
            File file = context.getDatabasePath("filepath.db");
            if (!file.exists()) {
                return paths;
            }
            // Paths are joined without a separator. For example, root /storage/emulated/0 plus a
            // stored /tencent/cache gives /storage/emulated/0/tencent/cache, so stored paths need
            // their leading slash.
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Try-with-resources closes the cursor and then the database, even when reading fails.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor cursor = db.rawQuery("SELECT filepath FROM cache_path WHERE package_name = ?", new String[]{packageName})) {
                while (cursor.moveToNext()) {
                    paths.add(new CachePath(packageName, root + cursor.getString(0)));
                }
            } catch (SQLiteException e) {
                // An unreadable or malformed database returns the rows read before the failure,
                // possibly none, instead of throwing.
                return paths;
            }
            return paths;
        }
    }
}
