/*
 * Encodes text with ZXing's MultiFormatWriter into a QR BitMatrix, declaring UTF-8 so non-ASCII
 * text survives. The matrix is then copied cell by cell into opaque black and white ARGB pixels
 * and loaded into a new bitmap.
 */
package com.privirix.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成.
 */
public class QRCodeUtils {

    /**
     * 把文字编码为黑白二维码图片，宽高为像素.
     */
    public static Bitmap Create2DCode(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width,
                height, hints);
        // The matrix size is read back because the writer can return a matrix larger than the
        // requested width and height when the code needs more room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
