package app.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.log.Logger;

import java.io.FileDescriptor;

/**
 * 图片解码工具类 <br/>
 * 解码时会捕获 {@link OutOfMemoryError} 等异常，失败时返回 null
 *
 */
public class BitmapDecoder {
    /**
     * One lock shared by all four decode methods, so only one decode runs at a time across
     * threads.
     */
    private static final Object LOCK = new Object();

    /**
     * 图像采样率计算<br/>
     *
     * @param opts
     *            decode options
     * @param reqWidth
     *            request width of output bitmap
     * @param reqHeight
     *            request height of output bitmap
     * @return image sample size for scale down
     */
    public static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int rawHeight = opts.outHeight;
        final int rawWidth = opts.outWidth;
        int inSampleSize = 1;

        // Downsampling starts only when either raw side exceeds the request; otherwise the size
        // stays 1 (full size).
        if (rawWidth > reqWidth || rawHeight > reqHeight) {
            // The ratio is taken on the shorter raw side. Example: 4000x3000 with a 1000x1000
            // request gives round(3000/1000) = 3.
            if (rawWidth > rawHeight) {
                inSampleSize = Math.round((float) rawHeight / (float) reqHeight);
            }
            else {
                inSampleSize = Math.round((float) rawWidth / (float) reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize)
            final float totalPixels = rawWidth * rawHeight;
            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Grows the size until the decoded pixel count is no more than twice the requested
            // count. Example: an 8000x1000 panorama with a 1000x1000 request starts at 1;
            // 8,000,000 is over the 2,000,000 cap, and at 2 it is 8,000,000/4 = 2,000,000, so it
            // stops at 2.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        // Never below 1.
        return inSampleSize;
    }

    /**
     * 将byte数组解码为Bitmap<br/>
     * 处理中会处理OutOfMemeoryError.
     *
     * @param data
     *            byte array data
     * @return 解码后的Bitmap，失败时为null
     */
    public static Bitmap decodeByteArray(byte[] data) {
        synchronized (LOCK) {
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // Catching Throwable also covers OutOfMemoryError; any failure is logged and null is
            // returned.
            try {
                // A null array throws here inside the try, so it is logged and null is returned.
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
            catch (Throwable tr) {
                Logger.errorWithCause(tr.getMessage(), tr);
            }
            return bmp;
        }
    }

    /**
     * 将{@link FileDescriptor}解码为Bitmap<br/>
     *
     * @param fd
     *            file descriptor
     * @return 解码后的Bitmap，失败时为null
     */
    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        synchronized (LOCK) {
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            try {
                bmp = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            }
            catch (Throwable tr) {
                Logger.errorWithCause(tr.getMessage(), tr);
            }
            return bmp;
        }
    }

    /**
     * 将byte数组解码为Bitmap<br/>
     * 处理中会处理OutOfMemeoryError.
     *
     * @param data
     *            byte array data
     * @param imageSize
     *            request size of image {@link ImageSize}
     * @param bitmapConfig
     *            bitmap config
     * @return 解码后的Bitmap，失败时为null
     */
    public static Bitmap decodeByteArrayScaled(byte[] data, ImageSize imageSize, Bitmap.Config bitmapConfig) {
        synchronized (LOCK) {
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // This first pass is outside the try, so a null array or a decode error here is thrown
            // to the caller rather than returned as null.
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);

            opts.inSampleSize = calculateInSampleSize(opts, imageSize.getWidth(), imageSize.getHeight());
            // Must be reset, or the second decode also returns only bounds and no bitmap.
            opts.inJustDecodeBounds = false;

            // A null config keeps the BitmapFactory default.
            if (bitmapConfig != null) {
                opts.inPreferredConfig = bitmapConfig;
            }
            try {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }
            catch (Throwable tr) {
                Logger.errorWithCause(tr.getMessage(), tr);
            }
            return bmp;
        }
    }

    /**
     * 将{@link FileDescriptor}解码为Bitmap<br/>
     *
     * @param fd
     *            file descriptor
     * @param imageSize
     *            request size of image {@link ImageSize}
     * @param bitmapConfig
     *            bitmap config
     * @return 解码后的Bitmap，失败时为null
     */
    public static Bitmap decodeFileDescriptorScaled(FileDescriptor fd, ImageSize imageSize, Bitmap.Config bitmapConfig) {
        synchronized (LOCK) {
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // Bounds-only pass on the descriptor; it runs outside the try, so its errors reach the
            // caller.
            BitmapFactory.decodeFileDescriptor(fd, null, opts);

            opts.inSampleSize = calculateInSampleSize(opts, imageSize.getWidth(), imageSize.getHeight());
            // Must be reset, or the second decode returns only bounds.
            opts.inJustDecodeBounds = false;

            if (bitmapConfig != null) {
                opts.inPreferredConfig = bitmapConfig;
            }
            try {
                bmp = BitmapFactory.decodeFileDescriptor(fd, null, opts);
            }
            catch (Throwable tr) {
                Logger.errorWithCause(tr.getMessage(), tr);
            }
            return bmp;
        }
    }

}
