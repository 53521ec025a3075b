/*
 * Robolectric tests that drive the page's image JS APIs end to end. A page activity opens on a
 * local URL with only the named APIs allowed, calls go through H5TestSupport, and each answer is
 * parsed as JSON and checked by its errMsg. The upload tests first start a local file server on a
 * free port and point both the server URL and the upload URL at it, so that storedFile can read
 * what arrives. tearDown closes every opened page and stops the server, unless a test already
 * stopped it and cleared the field.
 */
package app.bridge;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.allow;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.awaitAnswer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.idle;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;
import com.wellavan.dhcloud.module.h5.ImagePreviewActivity;
import com.wellavan.dhcloud.module.uploadfile.UploadService;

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
import app.util.AppHelper;
import server.StandInServer;
import upload.UploadFileDao;
import upload.UploadFileItem;

@RunWith(RobolectricTestRunner.class)
public class ImageJsApiTest {

    /**
     * Null in tests that never start a server and in the test that stops its server itself, which
     * is why tearDown checks it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void closingTheSourceChoiceAnswersCancel() throws Exception {
        H5ContentActivity page = page("chooseImage");
        String id = send(page, "chooseImage", "{\"sourceType\":[\"album\",\"camera\"]}");
        // The action sheet is reached through ImageJsApi's static actionSheet field; clicking its
        // cancel button must answer the pending call with the cancel message.
        ImageJsApi.actionSheet.getContentView().findViewById(R.id.action_sheet_cancel).performClick();
        assertEquals("chooseImage:cancel", new JSONObject(answer(page, id)).getString("errMsg"));
    }

    @Test
    public void previewImageShowsTheCurrentImageAndATapCloses() throws Exception {
        H5ContentActivity page = page("previewImage");
        // current names the second of the two urls, so the preview must open on index 1; the first
        // url is a local resource id, the second a remote address.
        String answer = call(page, "previewImage", "{\"urls\":[\"localResource://imageIda.jpg\",\"http://127.0.0.1/b.jpg\"],"
                + "\"current\":\"http://127.0.0.1/b.jpg\"}");
        assertEquals("previewImage:ok", new JSONObject(answer).getString("errMsg"));

        // Robolectric does not launch started activities, so the preview is built from the intent
        // the page started.
        Intent started = shadowOf(page).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started).setup().get();
        // The ViewPager is the Banner's first child.
        ViewPager pager = (ViewPager) ((Banner) preview.findViewById(R.id.imagepreview_banner)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ((ViewGroup) pager).getChildAt(0).performClick();
        // A tap on the first page view must finish the preview activity.
        assertTrue(preview.isFinishing());
    }

    /** uploadImage sends the file to the file service (which stores it), downloadImage fetches it back. */
    @Test
    public void anUploadedImageCanBeDownloaded() throws Exception {
        H5ContentActivity page = signedInPage("uploadImage", "downloadImage");
        // The JPEG is written into the image directory under the localId the page will pass, and
        // its bytes are kept for comparison.
        byte[] jpeg = jpeg(AppPaths.imageDir + "1_android_20240102_shelf.jpg");

        String id = send(page, "uploadImage", "{\"localId\":\"1_android_20240102_shelf.jpg\",\"uploadDir\":\"orders\","
                + "\"tenantId\":\"t1\",\"fileName\":\"shelf.jpg\",\"isShowProgressTips\":\"1\"}");
        JSONObject uploaded = new JSONObject(awaitAnswer(page, id));
        assertEquals("uploadImage:ok", uploaded.getString("errMsg"));
        // The server stores the upload under tenant, directory and file name, and the stored bytes
        // must equal the original exactly.
        assertArrayEquals(jpeg, server.storedFile("/files/t1/orders/shelf.jpg"));

        String url = AppHelper.getServerUrl() + "/files/t1/orders/shelf.jpg";
        // Downloads from the URL at which the server serves the stored file; the answer's localId
        // names the new file in the image directory, whose bytes must match the original.
        String id2 = send(page, "downloadImage", new JSONObject().put("serverId", url).put("isShowProgressTips", "1").toString());
        JSONObject downloaded = new JSONObject(awaitAnswer(page, id2));
        assertEquals("downloadImage:ok", downloaded.getString("errMsg"));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(AppPaths.imageDir + downloaded.getString("localId")).toPath()));

        // A second download of the same URL, this time without progress tips, must also succeed.
        String id3 = send(page, "downloadImage", new JSONObject().put("serverId", url).toString());
        assertEquals("downloadImage:ok", new JSONObject(awaitAnswer(page, id3)).getString("errMsg"));
    }

    /** A batch uploadImage marks the queued photos; the upload service sends each, drops its row and stops. */
    @Test
    public void theUploadServiceSendsTheMarkedPhotos() throws Exception {
        H5ContentActivity page = signedInPage("uploadImage");
        String localId = "1_android_20240102_20240102101010000_CAMERA_21001005270.jpg";
        // The row is saved under this photo id, and the wait below polls the DAO by the same id.
        byte[] jpeg = queuePhoto("20240102101010000_CAMERA_21001005270", localId);

        UploadService uploader = sendMarked(page, localId);
        // The row disappears only once the service has finished with it, so the loop ends after
        // the send; the stored file is named by localId under the visits directory.
        waitFor(() -> UploadFileDao.findPhoto("20240102101010000_CAMERA_21001005270") == null);
        assertArrayEquals(jpeg, server.storedFile("/files/t1/visits/" + localId));
        // The service must stop itself once it has nothing left to send.
        assertTrue(shadowOf(uploader).isStoppedBySelf());
    }

    /** With the file service unreachable the upload service hears of the failed send: it keeps the row and stops. */
    @Test
    public void theUploadServiceStopsWhenTheFileServiceIsUnreachable() throws Exception {
        H5ContentActivity page = signedInPage("uploadImage");
        String localId = "1_android_20240102_20240102111010000_CAMERA_21001005270.jpg";
        queuePhoto("20240102111010000_CAMERA_21001005270", localId);
        // Stopping the server makes every send fail, and clearing the field keeps tearDown from
        // stopping the server a second time.
        server.stop();
        server = null;

        UploadService uploader = sendMarked(page, localId);
        waitFor(() -> shadowOf(uploader).isStoppedBySelf());
        // A failed send must leave the queued row in place.
        assertNotNull(UploadFileDao.findPhoto("20240102111010000_CAMERA_21001005270"));
    }

    /** A camera photo stored for upload, as the camera stores it; returns its bytes. */
    private static byte[] queuePhoto(String photoId, String localId) throws Exception {
        // The file goes under the photo directory and is named by its photo id.
        String path = AppPaths.PHOTO_DIR + "0/files/" + photoId + ".jpg";
        byte[] jpeg = jpeg(path);
        UploadFileItem item = new UploadFileItem();
        item.writePhotoId(photoId);
        item.writeFilePath(localId);
        // As the camera stores it, the tenant id slot carries the file's path and the file path
        // slot carries localId, so the service can find the bytes from the row.
        item.writeTenantId(path);
        item.writeFileName("20240102");
        UploadFileDao.savePhoto(item);
        return jpeg;
    }

    /** The page's batch uploadImage for localId; the upload service it starts, created. */
    private static UploadService sendMarked(H5ContentActivity page, String localId) throws Exception {
        // A batch call lists localIds instead of a single localId and is expected to start
        // UploadService.
        send(page, "uploadImage", "{\"localIds\":[\"" + localId + "\"],\"uploadDir\":\"visits\",\"tenantId\":\"t1\"}");
        // Robolectric records the started service without creating it, so the service is built and
        // created here from the recorded intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), service.getComponent().getClassName());
        return Robolectric.buildService(UploadService.class, service).create().get();
    }

    @Test
    public void getLocalImgDataAnswersASmallJpeg() throws Exception {
        H5ContentActivity page = page("getLocalImgData");
        // Creates the 400 x 300 source image that the page will ask for.
        jpeg(AppPaths.imageDir + "1_android_20240102_a.jpg");
        JSONObject answer = new JSONObject(call(page, "getLocalImgData", "{\"localId\":\"1_android_20240102_a.jpg\"}"));
        String data = answer.getString("localData");
        assertTrue(data.startsWith("data:image/jpeg;base64,"));
        // Strips the data-URL prefix up to the comma before decoding.
        byte[] thumb = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        // The thumbnail's width must not exceed 50 dp in pixels at the page's density, far below
        // the source's 400.
        assertTrue(BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth() <= AppHelper.dpToPx(page, 50));
    }

    private H5ContentActivity page(String... apis) throws Exception {
        // Every page opens the same local URL, and allow grants it only the listed APIs.
        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, apis);
        return page;
    }

    /** The stand-in service, the app pointed at it as sign-in does (its upload_url is the service). */
    private H5ContentActivity signedInPage(String... apis) throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort.
        server = StandInServer.start(0);
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        // With the upload URL equal to the server URL, UploadRequest posts to the local server's
        // /fhUpload/ path.
        AppHelper.setUploadUrl(AppHelper.getServerUrl());
        return page(apis);
    }

    private static byte[] jpeg(String path) throws Exception {
        File file = new File(path);
        // Parent directories are created because the image and photo directories may not exist yet
        // in a fresh test environment.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // A solid opaque color compressed at quality 90; the method returns the bytes as they sit
        // on disk, which the upload and download assertions compare against.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }
}
