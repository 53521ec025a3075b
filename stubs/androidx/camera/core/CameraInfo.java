// Stands in for CameraX (androidx.camera.core.CameraInfo, not served): the zoom range of a plain 1x-4x lens.
package androidx.camera.core;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {

    public LiveData<ZoomState> getZoomState() {
        return new MutableLiveData<>(new ZoomState(1f, 4f));
    }
}
