/*
 * Turns one or two location fixes into the getLocation JSON reply, choosing which fix to report
 * and filling the address fields from it. When no fix is usable, every field is sent as an empty
 * string with a fail message. A root flag is added either way. Only JSONException is caught, so
 * toJson returns an empty string if building the object fails.
 */
package app.jsbridge.result;

import app.util.StringUtils;
import location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult {

    private ArrayList<LocationInfo> locations = new ArrayList<>(2);

    public LocationResult(ArrayList<LocationInfo> locations) {
        this.locations = locations;
    }

    public String toJson() {
        String jsonStr = "";

        JSONObject json = new JSONObject();
        // with two locations pick the more accurate one (-1 means unknown accuracy)
        int loct = 0;
        if (locations.size() == 2) {
            if (locations.get(0).getAccuracy() == -1 && locations.get(1).getAccuracy() == -1) {
                loct = -1;
            } else if (locations.get(0).getAccuracy() == -1 || locations.get(1).getAccuracy() != -1 && locations.get(0).getAccuracy() > locations.get(1).getAccuracy()) {
                loct = 1;
            } else {
                loct = 0;
            }
        }

        try {
            if (loct != -1) {
                json.put("errMsg", "getLocation:ok");
                json.put("latitude", locations.get(loct).getLatitude());
                json.put("longitude", locations.get(loct).getLongitude());
                json.put("speed", "");
                json.put("accuracy", locations.get(loct).getAccuracy());
                json.put("address", locations.get(loct).getAddress());
                json.put("country", locations.get(loct).getCountry());
                json.put("province", locations.get(loct).getProvince());
                json.put("city", locations.get(loct).getCity());
                json.put("district", locations.get(loct).getDistrict());
                json.put("township", "");
                json.put("street", locations.get(loct).getStreet());
                json.put("number", "");
                // area repeats the district value, and speed, township and number are always sent
                // as empty strings.
                json.put("area", locations.get(loct).getDistrict());
            } else {
                json.put("errMsg", "getLocation:fail");
                json.put("latitude", "");
                json.put("longitude", "");
                json.put("accuracy", "");
                json.put("country", "");
                json.put("province", "");
                json.put("city", "");
                json.put("area", "");
                json.put("street", "");
                json.put("address", "");
            }

            // root判断
            if (StringUtils.isRooted()) {
                json.put("hasRoot", "1");
            } else {
                json.put("hasRoot", "0");
            }
            jsonStr = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonStr;
    }
}
