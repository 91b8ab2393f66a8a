/*
 * Serves image files as a content provider. add records a file and hands back a content Uri whose
 * id is the file's 1-based position, and query and openFile turn that id back into the file. The
 * list is static, so every provider instance shares it, and no code here removes entries from it.
 */
package cn.org.bjca.wcert.ywq;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The phone's gallery (MediaStore's "media" provider): the images a picker hands out, with their file in the DATA column. */
public class Gallery extends ContentProvider {
    /**
     * Id n in a Uri stands for index n - 1; paths are stored absolute, so the DATA column does not
     * depend on the working directory.
     */
    private static final List<File> IMAGES = new ArrayList<>();

    /** Puts FILE in the gallery and gives its content Uri. */
    public static synchronized Uri add(File file) {
        IMAGES.add(file.getAbsoluteFile());
        // The id is the list size after adding: the first file gets id 1, the third gets id 3.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES.size());
    }

    private static synchronized File file(Uri uri) {
        // An id that add never handed out, such as 0 or one past the last, makes List.get throw
        // IndexOutOfBoundsException.
        return IMAGES.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // A null projection gives a single DATA column.
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Every query answers exactly one row, whatever the selection or sort order. DATA gets
            // the file path, _ID gets the Uri's id and any other column gets null.
            row[i] = MediaStore.Images.Media.DATA.equals(columns[i]) ? file(uri).getPath()
                    : MediaStore.Images.Media._ID.equals(columns[i]) ? ContentUris.parseId(uri) : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is always opened read-only, whatever mode is asked for.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
