/*
 * Draws a green outlined square over the preview and maps that square into preview-image
 * coordinates for the decoder.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描框: 居中的正方形, 边长为视图短边的 3/5, 盖在铺满的相机预览上
 */
public class ScanBoxView extends View {

    private final Paint paint = new Paint();

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    private Rect getBox() {
        // On a 1080 x 1920 view the side is 648, left is 216 and top is 636.
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(getBox(), paint);
    }

    /** 扫描框在 width x height 的预览图中的位置; 视图尚未布局时为整幅图 */
    public Rect calculateScanRect(int width, int height) {
        if (getWidth() == 0 || getHeight() == 0) {
            // Before layout the view's width and height are 0, and the scaling below would divide
            // by zero, so the whole image is scanned instead.
            return new Rect(0, 0, width, height);
        }
        Rect box = getBox();
        // Each edge is scaled along its own axis, multiplying before dividing: the box above
        // mapped into a 720 x 1280 image becomes left 144, top 424, right 576 and bottom 856.
        return new Rect(box.left * width / getWidth(), box.top * height / getHeight(),
                box.right * width / getWidth(), box.bottom * height / getHeight());
    }
}
