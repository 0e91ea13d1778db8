/*
 * Single shared instance that encodes a bitmap to PNG bytes in memory.
 */
package vip.qfq.component.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class QfqImageUtil {
    private static final QfqImageUtil INSTANCE = new QfqImageUtil();

    public static QfqImageUtil getInstance() {
        return INSTANCE;
    }

    /** The bitmap as PNG bytes; recycles it when asked. */
    public byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The bytes stay in the stream
        // after the bitmap is recycled.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycling happens only after compressing. After this the caller must not draw or read
        // the bitmap again.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
