/*
 * Registers a ContentProvider under the MediaStore authority, so app code in a Robolectric test
 * that saves or opens media reaches two in-memory lists. insert records a Row and returns a Uri
 * numbered in insertion order. openFile then serves that Row's cache-dir file, so the app must
 * insert before it can write bytes. addPicture seeds a separate pictures list, which find searches
 * first, and pick returns those Uris to the screen as a picker result. Both lists belong to the
 * instance, and each install() creates a new provider.
 */
package com.zenviria.workshop.newui.laboratory.other;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaStore for tests (Robolectric has none): keeps each row the app inserts with its values and
 * the bytes it writes, and serves pictures a test puts in the gallery (as a picker hands them on).
 * {@code FakeMediaStore media = FakeMediaStore.install(); Uri photo = media.addPicture(png(...));}
 */
public class FakeMediaStore extends ContentProvider {

    /** One saved item: the Uri the app got back, its column values, the bytes written. */
    public static final class Row {
        public final Uri uri;
        public final ContentValues values;
        private final File file;

        Row(Uri uri, ContentValues values, File file) {
            this.uri = uri;
            this.values = values;
            this.file = file;
        }

        /**
         * Reads the whole file on every call, so it sees the latest write. For an inserted row
         * that was never opened for writing, the file does not exist and this throws
         * NoSuchFileException.
         */
        public byte[] bytes() throws IOException {
            return Files.readAllBytes(file.toPath());
        }
    }

    /** Rows the app inserted, in order. */
    public final List<Row> rows = new ArrayList<>();
    /**
     * Gallery pictures are kept apart from rows, so assertions on rows see only what the app
     * itself saved.
     */
    private final List<Row> pictures = new ArrayList<>();

    public static FakeMediaStore install() {
        // Creates and attaches a new provider for MediaStore.AUTHORITY, so resolver calls on media
        // Uris in the app land on this instance.
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A gallery picture with these bytes; returns its content Uri. */
    public Uri addPicture(byte[] bytes) throws IOException {
        // Picture ids start at 1000 (the first picture is .../images/media/1000), so they differ
        // from insert's ids, which count from 1.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000 + pictures.size());
        // The index is read before the add, so the first picture is picture_0 and each later one
        // gets a new file.
        File file = new File(getContext().getCacheDir(), "picture_" + pictures.size());
        Files.write(file.toPath(), bytes);
        pictures.add(new Row(uri, new ContentValues(), file));
        return uri;
    }

    /** A w x h PNG of one colour. */
    public static byte[] png(int w, int h, int color) {
        // PNG is lossless, so the quality of 100 has no effect on the bytes.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Answers the screen's picker (its last startActivityForResult) with these pictures. */
    public static void pick(Activity screen, Uri... uris) {
        Intent data = new Intent();
        // A single Uri goes in the data field, as a single-choice picker returns it. Two or more
        // go in ClipData, with uris[0] as the first item. At least one Uri is needed, because
        // uris[0] is read in either branch.
        if (uris.length == 1) {
            data.setData(uris[0]);
        } else {
            ClipData clip = ClipData.newRawUri("", uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The same Intent object can also sit at the head of the plain started-activity queue. It
        // is popped there too, so a later getNextStartedActivity (as in watchAdReward) does not
        // return the picker first.
        if (shadow.peekNextStartedActivity() == picker) {
            shadow.getNextStartedActivity();
        }
        // Delivers RESULT_OK and the built data to the activity's result callback for the request
        // that started the picker.
        shadow.receiveResult(picker, Activity.RESULT_OK, data);
    }

    /**
     * Linear search, pictures first and then inserted rows. Returns null when no Row has an equal
     * Uri.
     */
    private Row find(Uri uri) {
        for (Row row : pictures) {
            if (row.uri.equals(uri)) {
                return row;
            }
        }
        for (Row row : rows) {
            if (row.uri.equals(uri)) {
                return row;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids count from 1 under whatever collection Uri the caller passed. For example, the third
        // insert into .../images/media becomes .../images/media/3. The copied ContentValues keeps
        // later edits by the caller out of the record.
        Uri item = ContentUris.withAppendedId(uri, rows.size() + 1);
        // The index is read before the add, so the Row with id 1 owns media_0. The file is only
        // named here and is first created when openFile is called with a mode that includes
        // create, such as "w".
        rows.add(new Row(item, new ContentValues(values), new File(getContext().getCacheDir(), "media_" + rows.size())));
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Row row = find(uri);
        if (row == null) {
            return 0;
        }
        // Merges the new values over the stored ones and ignores selection. Returns 1 for a found
        // Row and 0 otherwise.
        row.values.putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Row row = find(uri);
        if (row == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // parseMode turns mode strings such as "r", "w" or "rw" into the flags open needs. A
        // missing file opened read-only throws FileNotFoundException.
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Row row = find(uri);
        // The type comes from the MIME_TYPE value the app inserted. Pictures carry empty values,
        // so their type is null.
        return row == null ? null : row.values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only inserted rows can be removed. find returns null for an unknown Uri, remove(null)
        // then returns false, and the count is 0.
        return rows.remove(find(uri)) ? 1 : 0;
    }
}
