// Stands in for CameraX (androidx.camera.core.ImageProxy, not served): one image with its planes.
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    interface PlaneProxy {
        ByteBuffer getBuffer();
    }

    PlaneProxy[] getPlanes();

    int getFormat();

    int getWidth();

    int getHeight();

    @Override
    void close();
}
