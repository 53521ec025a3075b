// Stands in for the zbar barcode library (net.sourceforge.zbar, native, not served): decodes by handing the frame on to zxing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    /** zxing reads every row and column of the crop, so the scan line spacing has nothing to set. */
    public void setConfig(int symbology, int config, int value) {
    }

    /** Decodes the image's crop (kept inside the image); returns the number of codes found. */
    public int scanImage(Image image) {
        results = new SymbolSet();
        int left = Math.max(0, Math.min(image.cropX, image.width - 1));
        int top = Math.max(0, Math.min(image.cropY, image.height - 1));
        int w = Math.min(image.cropWidth, image.width - left);
        int h = Math.min(image.cropHeight, image.height - top);
        if (image.data == null || w <= 0 || h <= 0) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                left, top, w, h, false);
        try {
            // At most one code is found per frame, since decodeWithState returns a single result,
            // whereas zbar reports every code in the crop.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            results.symbols.add(new Symbol(result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
