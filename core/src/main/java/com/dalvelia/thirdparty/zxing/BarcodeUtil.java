package com.dalvelia.thirdparty.zxing;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.OutputStream;

public class BarcodeUtil {

	/** Writes the content as a QR code image of the size, PNG or GIF as the content type says, else JPEG. */
	public static void writeQRCode(String content, int width, int height, String contentType, OutputStream out) throws WriterException, IOException {
		// Substring match, so "image/png" and "png" both select PNG; a null content type throws.
		String format = contentType.contains("png") ? "png" : contentType.contains("gif") ? "gif" : "jpeg";
		MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height), format, out);
	}
}
