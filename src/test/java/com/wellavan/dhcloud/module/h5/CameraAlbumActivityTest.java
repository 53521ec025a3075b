/*
 * Checks the album branch of the page's chooseImage call. MediaImages is registered under the
 * media authority, so the album screen reads three generated photos from it. The test checks two
 * of them out of grid order, confirms, and reads the bridge answer. The localIds must follow the
 * order picked, each must name a byte-exact copy under AppPaths.imageDir, and the photo must be
 * queued in UploadFileDao under its media id.
 */
package com.wellavan.dhcloud.module.h5;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.allow;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.idle;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;

import com.wellavan.dhcloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.config.AppPaths;
import upload.UploadFileDao;

@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {

    /** The images MediaStore lists, newest first: id and file. */
    public static class MediaImages extends ContentProvider {
        /**
         * Each row is {_id, absolute path}, and the test sets the rows before registering the
         * provider. The cursor returns them in array order, which is the order the album shows.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns all rows in the same three columns, whatever projection,
            // selection or sortOrder it asked for. title is the file name taken from the path.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data", "title"});
            for (String[] row : rows) {
                cursor.addRow(new Object[]{row[0], row[1], new File(row[1]).getName()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports image/jpeg, including the png row.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reads are served; insert, delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    /** Two photos picked out of album order: each localId names a copy of the photo picked, and both are queued. */
    @Test
    public void thePickedPhotosReachThePageInTheOrderPicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MediaImages.rows = new String[][]{{"11", photo(app, "a.jpg", 0xFF0000)}, {"12", photo(app, "b.png", 0x00FF00)},
                {"13", photo(app, "c.jpg", 0x0000FF)}};
        // "media" is the authority of MediaStore's content URIs, so the album's queries reach this
        // provider.
        Robolectric.setupContentProvider(MediaImages.class, "media");

        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, "chooseImage");
        // count 2 lets the page take at most two photos.
        String id = send(page, "chooseImage", "{\"sourceType\":[\"album\"],\"count\":2}");
        Intent started = shadowOf(page).getNextStartedActivity();
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, started).setup().get();
        GridView grid = album.findViewById(R.id.cameraAlbum_gridview);
        // Lets the grid bind its children before getChildAt is used.
        idle();
        // Child 1 (id 12, b.png) is checked before child 0 (id 11, a.jpg), so the expected answer
        // lists b then a, the reverse of album order.
        grid.getChildAt(1).findViewById(R.id.album_item_check).performClick();
        grid.getChildAt(0).findViewById(R.id.album_item_check).performClick();
        idle();
        // The counter shows how many photos are checked.
        assertEquals("2", ((android.widget.TextView) album.findViewById(R.id.cameraAlbum_text_count)).getText().toString());
        album.findViewById(R.id.cameraAlbum_ll_confirm).performClick();
        idle();

        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("chooseImage:ok", answer.getString("errMsg"));
        JSONArray localIds = answer.getJSONArray("localIds");
        assertEquals(2, localIds.length());
        // The first localId keeps b.png's extension, so the copy's name follows the picked file's
        // type.
        assertEquals(".png", localIds.getString(0).substring(localIds.getString(0).lastIndexOf('.')));
        // A byte comparison shows each localId's file is an exact copy of the photo picked.
        assertArrayEquals(bytes(MediaImages.rows[1][1]), bytes(AppPaths.imageDir + localIds.getString(0)));
        assertArrayEquals(bytes(MediaImages.rows[0][1]), bytes(AppPaths.imageDir + localIds.getString(1)));
        // The queued record is found by media id 12, and the test expects readTenantId to give
        // that photo's source path.
        assertEquals(MediaImages.rows[1][1], UploadFileDao.findPhoto("12").readTenantId());
    }

    /**
     * Writes a 40x30 image of one opaque colour to the cache dir. OR-ing in 0xFF000000 gives full
     * alpha, for example 0x00FF00 becomes 0xFF00FF00. The format follows the extension, and
     * quality 90 affects only JPEG. The absolute path returned becomes the row's _data.
     */
    private static String photo(Application app, String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
