/*
 * Builds ESC/POS printer data and sends it through the application's shared PrintManager.
 */
package print;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.wellavan.dhcloud.app.DHApplication;

/**
 * ESC/POS 打印数据
 */
public class PrintUtil {

    /** 原样发给已连接的打印机 */
    public static void sendData(byte[] data) {
        DHApplication.printManager.write(data);
    }

    /** 位图转为光栅位图指令 (GS v 0): 灰度 (0-255) 低于 threshold 的点打印, 透明点不打印 */
    public static byte[] convertBitmap(Bitmap bitmap, int threshold) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row packs 8 pixels per byte, rounded up: a width of 100 gives 13 bytes per row,
        // with the last 4 bits left unused.
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        // Width in bytes and height in dots are written low byte first, so a height of 300 becomes
        // the bytes 44 and 1; data[3], the mode byte, stays 0.
        data[4] = (byte) rowBytes;
        data[5] = (byte) (rowBytes >> 8);
        data[6] = (byte) height;
        data[7] = (byte) (height >> 8);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = bitmap.getPixel(x, y);
                // Weighted luminance with integer weights summing to 100: pure red gives 76, which
                // prints with a threshold of 128.
                int gray = (Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100;
                if (Color.alpha(c) >= 128 && gray < threshold) {
                    // The leftmost pixel is the high bit, so x = 10 sets 0x20 in the row's second
                    // byte.
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
