/*
 * Stand-in for the Android media store (authority "media"), which Robolectric lacks: an in-memory SQLite table
 * that keeps what Util.addImage/addFile insert and answers the queries of GalleryListView, GalleryGridView and
 * Util.addFile. Bucket id and bucket name are derived from the file's folder, as the real media store does.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, datetaken INTEGER, date_added INTEGER, mime_type TEXT, orientation INTEGER,"
                + " latitude REAL, longitude REAL, bucket_id INTEGER, bucket_display_name TEXT, media_type INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File folder = new File(values.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, folder.getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (!values.containsKey(MediaStore.Files.FileColumns.MEDIA_TYPE))
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is ignored: every query runs over the one table, so an item uri such as
        // images/media/5 returns all matching rows, whereas the real media store narrows the
        // result to that item and to the uri's media type.
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }
}
