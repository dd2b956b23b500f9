package com.dalvelia.renderer;

import com.dalvelia.event.EventManager;
import com.dalvelia.utils.Base64;

/**
 * Publishes a rendition as a data URI, so it travels inside the JSON answer.
 */
public class RenditionPublish {

	public enum Type {
		Jpg("image/jpeg"), Png("image/png"), Pdf("application/pdf");

		public final String mime;

		Type(String mime) {
			this.mime = mime;
		}
	}

	/**
	 * Without a type the rendition is published as JPEG.
	 */
	public static String publish(EventManager man, byte[] data, int len) {
		return publish(man, data, len, Type.Jpg);
	}

	public static String publish(EventManager man, byte[] data, int len, Type type) {
		return publish(man, data, len, type, false);
	}

	/** The data URI of the first len bytes; one that stays needs no more than that, being its own copy. */
	public static String publish(EventManager man, byte[] data, int len, Type type, boolean stays) {
		// The prefix carries the type's MIME type, e.g. "data:image/png;base64," for Png.
		return new String(Base64.encode("data:" + type.mime + ";base64,", data, len));
	}
}
