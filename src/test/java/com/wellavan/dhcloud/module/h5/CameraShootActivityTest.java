/*
 * Exercises CameraShootActivity, the camera screen behind the page's chooseImage and getOCR calls.
 * Some tests open an H5ContentActivity, allow the call and send it, then use shoot to build the
 * screen the page started, let the camera bind and take a shot. Others start the screen directly
 * with a count extra. They check what reaches the page and the disk, the flash mode kept between
 * opens, the location watermark and its updates, icon rotation after a preview, and the bitmap
 * left on show when the screen closes.
 */
package com.wellavan.dhcloud.module.h5;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.allow;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.wellavan.dhcloud.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;

import app.config.AppPaths;
import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import upload.UploadFileDao;

@RunWith(RobolectricTestRunner.class)
public class CameraShootActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Mounted external storage and the CAMERA grant hold for every test; the tests that need
        // location grant it themselves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    /** chooseImage from the camera: the shot is saved, queued for upload and its localId reaches the page. */
    @Test
    public void aShotFromChooseImageReachesThePage() throws Exception {
        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, "chooseImage");
        String id = send(page, "chooseImage", "{\"sourceType\":[\"camera\"]}");
        CameraShootActivity camera = shoot(page);

        camera.findViewById(R.id.usePhoto).performClick();
        H5TestSupport.idle();
        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("chooseImage:ok", answer.getString("errMsg"));
        String localId = answer.getJSONArray("localIds").getString(0);
        // decodeFile returns null for a missing or undecodable file, so a non-null result shows an
        // image was saved under the localId.
        assertNotNull(BitmapFactory.decodeFile(AppPaths.imageDir + localId));
        // The upload key comes from the localId through extractFileTag, and the path the queued
        // record gives must exist on disk.
        assertTrue(new File(UploadFileDao.findPhoto(AppHelper.extractFileTag(localId)).readTenantId()).exists());
    }

    /** The flash button cycles auto, on, off; the mode is kept for the next time the camera opens. */
    @Test
    public void theFlashModeIsKept() throws Exception {
        // Both opens use the same intent, so only the stored flash type carries from one to the
        // other.
        Intent intent = new Intent(app, CameraShootActivity.class).putExtra("count", 1);
        // One click stores 1. A fresh screen that reads 1 and is clicked once stores 2, which can
        // only happen if the value was read back on open. The default of -1 makes a missing value
        // fail.
        Robolectric.buildActivity(CameraShootActivity.class, intent).setup().get().findViewById(R.id.flashswitch).performClick();
        assertEquals(1, KeyValueStore.readLong("take_photo_flashtype", -1));
        Robolectric.buildActivity(CameraShootActivity.class, intent).setup().get().findViewById(R.id.flashswitch).performClick();
        assertEquals(2, KeyValueStore.readLong("take_photo_flashtype", -1));
    }

    /** isWaterMark from the page turns on the location watermark: the fix comes from the platform's location. */
    @Test
    public void theWatermarkAskedForByThePageIsDrawn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The simulated fix carries the current time and 10 m accuracy, and goes to the GPS
        // provider enabled just above.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2741);
        fix.setLongitude(120.1551);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, "chooseImage");
        // isWaterMark is sent as the string "1", and cmLocation as a "lat,lng" pair near the
        // simulated fix.
        String id = send(page, "chooseImage", new JSONObject().put("sourceType", new JSONArray().put("camera")).put("count", 1)
                .put("isWaterMark", "1").put("customerName", "西湖超市").put("cmLocation", "30.2800,120.1600").toString());
        CameraShootActivity camera = shoot(page);
        camera.findViewById(R.id.usePhoto).performClick();
        H5TestSupport.idle();

        String localId = new JSONObject(answer(page, id)).getJSONArray("localIds").getString(0);
        Bitmap photo = BitmapFactory.decodeFile(AppPaths.imageDir + localId);
        // The pixel 5 px above the bottom edge must have less red than the one 5 px in from the
        // top-left, so a mark has changed the bottom of the photo.
        int top = photo.getPixel(5, 5);
        int bottom = photo.getPixel(5, photo.getHeight() - 5);
        assertTrue(Color.red(bottom) < Color.red(top));
    }

    /** A shot that fails (the camera is lost) leaves the shutter working: after a lens switch the next shot is taken. */
    @Test
    public void aFailedShotLeavesTheShutterWorking() throws Exception {
        Intent intent = new Intent(app, CameraShootActivity.class).putExtra("count", 1);
        CameraShootActivity camera = Robolectric.buildActivity(CameraShootActivity.class, intent).setup().get();
        // 200 ms of looper time lets the camera bind before the shutter is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Unbinding every use case makes the next shot fail, as when the camera is lost.
        ProcessCameraProvider.getInstance(app).get().unbindAll();
        camera.findViewById(R.id.takePhoto).performClick();
        H5TestSupport.idle();
        // After the failed shot the shutter must be enabled again, or no further shot could be
        // taken.
        assertTrue(camera.findViewById(R.id.takePhoto).isEnabled());

        // The lens switch binds the camera again, and the shot after it must succeed, shown by
        // usePhoto becoming visible.
        camera.findViewById(R.id.cameraswitch).performClick();
        H5TestSupport.idle();
        camera.findViewById(R.id.takePhoto).performClick();
        waitFor(() -> camera.findViewById(R.id.usePhoto).getVisibility() == View.VISIBLE);
    }

    /** Back from the thumbnails' preview, turning the phone turns the icons again. */
    @Test
    public void theIconsTurnAgainAfterThePreview() throws Exception {
        // The added accelerometer gives the screen a sensor whose events turn the icons.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        // count 2 allows more than one shot, and the test waits for the first to show as the
        // current_picture thumbnail.
        Intent intent = new Intent(app, CameraShootActivity.class).putExtra("count", 2);
        CameraShootActivity camera = Robolectric.buildActivity(CameraShootActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        camera.findViewById(R.id.takePhoto).performClick();
        waitFor(() -> camera.findViewById(R.id.current_picture).getVisibility() == View.VISIBLE);

        camera.findViewById(R.id.current_picture).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(camera).getNextStartedActivityForResult();
        if (preview.requestCode >= 0) {// as the platform does: a result comes back only to a request for one
            shadowOf(camera).receiveResult(preview.intent, Activity.RESULT_CANCELED, null);
        }
        // The drawable is kept as an object, so rotation is detected by a different drawable being
        // set, not by comparing pixels.
        Drawable upright = ((ImageView) camera.findViewById(R.id.cameraswitch)).getDrawable();
        // 9.8 on x and 0 on y and z puts gravity along the x axis, as when the phone is held on
        // its side.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{9.8f, 0, 0}).setTimestamp(1).build());
        assertNotSame(upright, ((ImageView) camera.findViewById(R.id.cameraswitch)).getDrawable());
    }

    /** OCR (a single shot): using the photo closes the screen without leaving a recycled bitmap on show. */
    @Test
    public void usingTheOcrPhotoLeavesNoRecycledBitmapOnShow() throws Exception {
        AppHelper.setOcrApiKey("ocr-ak");
        AppHelper.setOcrSecretKey("ocr-sk");
        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, "getOCR");
        send(page, "getOCR", "{}");
        CameraShootActivity camera = shoot(page);

        camera.findViewById(R.id.usePhoto).performClick();
        H5TestSupport.idle();
        // isFinishing only means finish was called; the activity and its views still exist and can
        // still be drawn.
        assertTrue(camera.isFinishing());
        // what a redraw while the screen closes would draw
        Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.ivSingle)).getDrawable()).getBitmap();
        // A null bitmap passes; drawing a recycled bitmap throws, so a recycled one must not be
        // left in ivSingle.
        assertTrue(shown == null || !shown.isRecycled());
    }

    /** Closing the camera while its first fix is still pending stops the location updates it asked for. */
    @Test
    public void closingTheCameraStopsItsLocationUpdates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        H5ContentActivity page = open(new Intent().putExtra("url", "http://127.0.0.1/h5")).get();
        allow(page, "chooseImage");
        // isWaterMark is sent with no fix simulated, so the first fix is still pending when the
        // camera closes.
        send(page, "chooseImage", "{\"sourceType\":[\"camera\"],\"isWaterMark\":\"1\"}");
        ActivityController<CameraShootActivity> camera = Robolectric.buildActivity(CameraShootActivity.class,
                shadowOf(page).getNextStartedActivity()).setup();
        // Once the camera has bound, it must have registered at least one location listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // The lifecycle is driven down through pause, stop and destroy, and no listener may remain
        // afterwards.
        camera.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    /** Opens the camera the page asked for and takes one shot, as the user does. */
    private CameraShootActivity shoot(H5ContentActivity page) throws Exception {
        // Fails at once if the page started any other screen. The wait is for usePhoto, because
        // the shot completes after the click returns.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraShootActivity.class.getName(), started.getComponent().getClassName());
        CameraShootActivity camera = Robolectric.buildActivity(CameraShootActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        camera.findViewById(R.id.takePhoto).performClick();
        waitFor(() -> camera.findViewById(R.id.usePhoto).getVisibility() == View.VISIBLE);
        return camera;
    }
}
