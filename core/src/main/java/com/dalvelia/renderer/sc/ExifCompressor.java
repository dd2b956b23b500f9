/*
 * Encodes an image as PNG or JPEG with ImageIO. For "jpeg-exif" with a header, it also puts the
 * header's attribute text into a JPEG comment segment placed right after the start-of-image
 * marker. Any other compression value, including null, gives a plain JPEG.
 */
package com.dalvelia.renderer.sc;

import com.dalvelia.dicom.util.DcmValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.dcm4che2.data.DicomObject;

public class ExifCompressor {

	/**
	 * The image as "png", "jpeg", or "jpeg-exif": a JPEG carrying the header's attributes in a
	 * comment segment.
	 */
	public static byte[] compressData(String compression, BufferedImage img, DicomObject header) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png".equals(compression) ? "png" : "jpeg", out);
		} catch (IOException x) {
			throw new UncheckedIOException(x);
		}
		byte[] data = out.toByteArray();
		// The PNG path always returns here, as does any JPEG without a header.
		if (!"jpeg-exif".equals(compression) || header == null) return data;
		byte[] text = DcmValue.fullDicomObject(header).getBytes(StandardCharsets.UTF_8);
		// A segment's two-byte length counts itself, so the text is capped at 65535 - 2 bytes.
		text = Arrays.copyOf(text, Math.min(text.length, 65533));
		ByteArrayOutputStream exif = new ByteArrayOutputStream();
		// These first two bytes are the JPEG start-of-image marker.
		exif.write(data, 0, 2);
		exif.write(0xFF);
		exif.write(0xFE);
		// Big-endian length of text plus the length field: 100 bytes of text give 102, written as
		// 0x00 0x66.
		exif.write((text.length + 2) >> 8);
		exif.write((text.length + 2) & 0xFF);
		exif.write(text, 0, text.length);
		exif.write(data, 2, data.length - 2);
		return exif.toByteArray();
	}
}
