/*
 * Encodes a string as a QR code with ZXing and paints the module matrix into an ARGB bitmap. It
 * can stamp a logo in the centre, then writes the result as a JPEG file. Any exception is logged
 * and reported as false.
 */
package com.obmerel.worker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

	/** Writes a QR image of content (with logo, if any, in its centre) as a JPEG to filePath; true on success. */
	public static boolean createQRImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H, the highest ZXing offers, leaves the most redundancy for the modules the
			// logo covers.
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			// The matrix is requested at the target pixel size, so the loop below reads one matrix
			// cell per pixel.
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
			int[] pixels = new int[widthPix * heightPix];
			for (int y = 0; y < heightPix; y++) {
				for (int x = 0; x < widthPix; x++) {
					// Set cells become opaque black and the rest opaque white; the array is
					// row-major, with index y * widthPix + x.
					pixels[y * widthPix + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			if (logoBm != null) {
				// The logo is scaled into a centred square a fifth of the shorter side: for
				// 500x400 the side is 80, at left 210 and top 160.
				int side = Math.min(widthPix, heightPix) / 5;
				int left = (widthPix - side) / 2, top = (heightPix - side) / 2;
				new Canvas(bitmap).drawBitmap(logoBm, null, new Rect(left, top, left + side, top + side), null);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			// The result comes from compress's own return value, not only from the lack of an
			// exception.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			ILog.e("QRCodeUtil", "createQRImage: " + e);
			return false;
		}
	}
}
