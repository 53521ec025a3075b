/*
 * Receives the outcome of a location round: either a timeout or a located result.
 */
package attendance.location;

public interface LocationCallback {

    public void onTimeOut();
    public void onLocated(LocationResult result);
}
