// Stands in for the zbar barcode library (net.sourceforge.zbar, native, not served): a grey (Y800) frame and the part of it to scan.
package net.sourceforge.zbar;

/** Only grey frames (Y800, one byte a pixel) are used, so the format needs no handling. */
public class Image {
    final int width;
    final int height;
    byte[] data;
    int cropX, cropY, cropWidth, cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        cropWidth = width;
        cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCrop(int x, int y, int w, int h) {
        cropX = x;
        cropY = y;
        cropWidth = w;
        cropHeight = h;
    }
}
