/*
 * Robolectric tests that drive the page's getLocation bridge call through an opened
 * H5ContentActivity. The first test makes the shadow LocationManager report a known fix, with both
 * location permissions granted and the GPS provider on. It then sends the call and checks that the
 * reply carries that fix's coordinates and accuracy. The second test starts with no permission, so
 * the reply fails at once. It then feeds a denial into the activity's permission callback to check
 * that the request is kept apart from the camera's. tearDown closes every page after each test so
 * none reaches the next.
 */
package app.bridge;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.awaitAnswer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.thirdpart.zbar.ScanTestSupport.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationJsApiTest {

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    @Test
    public void answersTheLocationThePlatformReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted here; without them the call takes the failing path
        // that the second test covers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        // The fix is in place before the page opens, so it is already there when getLocation runs.
        shadowOf(manager).simulateLocation(fix);

        H5ContentActivity page = openPage("getLocation");
        String id = send(page, "getLocation", "{\"type\":\"gcj02\"}");
        JSONObject answer = new JSONObject(awaitAnswer(page, id));
        assertEquals("getLocation:ok", answer.getString("errMsg"));
        // The reply gives back the values set above, so a 1e-9 tolerance is enough even though the
        // call asked for the "gcj02" type.
        assertEquals(31.2304, answer.getDouble("latitude"), 1e-9);
        assertEquals(121.4737, answer.getDouble("longitude"), 1e-9);
        assertEquals(12, answer.getDouble("accuracy"), 1e-9);
    }

    @Test
    public void withoutPermissionAnswersFailAndTheDenialIsNotTakenForTheCameras() throws Exception {
        H5ContentActivity page = openPage("getLocation");
        String answer = call(page, "getLocation", "{}");
        assertEquals("getLocation:fail,no permission", new JSONObject(answer).getString("errMsg"));

        // The failed call also made the activity ask for permission, and its request code and
        // permissions are read from the shadow so that the denial answers that same request.
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // There is one denial per requested entry; if this request code were taken for the
        // camera's, the toast quoted below would appear.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getTextOfLatestToast());// not the camera request's "请授予拍照权限！"
    }
}
