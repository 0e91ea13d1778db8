/*
 * Runs as a ContentProvider so that its onCreate executes at app startup, before the Application's
 * onCreate. It sets up the lifecycle dispatcher and the process lifecycle owner. The data methods
 * are empty: query, getType and insert return null, and delete and update return 0.
 */
package vip.qfq.component.splash.lifecycle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Initializes {@link QfqProcessLifecycleOwner}.
 */
public class QfqProcessLifecycleOwnerInitializer extends ContentProvider {
    @Override
    public boolean onCreate() {
        // The dispatcher is initialized before the owner, and both receive the provider's context.
        QfqLifecycleDispatcher.init(getContext());
        QfqProcessLifecycleOwner.init(getContext());
        // Returning true reports that the provider loaded.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(
            @NonNull Uri uri,
            @Nullable String[] projection,
            @Nullable String selection,
            @Nullable String[] selectionArgs,
            @Nullable String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
