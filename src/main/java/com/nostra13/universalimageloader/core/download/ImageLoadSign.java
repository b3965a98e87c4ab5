package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * The sign of the image about to be loaded (the query of its "url?sign" address); the loader's
 * downloader puts it back on the request.
 */
public class ImageLoadSign {
	/**
	 * volatile because setSIGN may run on one thread while downloader threads read the sign, and
	 * each fetch must see the latest value.
	 */
	private static volatile String SIGN = "";

	public static void setSIGN(String sign) {
		// A null sign is stored as "", so the downloader never needs a null check.
		SIGN = sign == null ? "" : sign;
	}

	/** The configured downloader: fetches each network image with the current sign as its query. */
	public static class SignedDownloader extends BaseImageDownloader {
		public SignedDownloader(Context context) {
			super(context);
		}

		@Override
		protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
			String sign = SIGN;
			// The sign is added only when it is non-empty and the uri has no query yet. With sign
			// "s=1", "a.jpg" becomes "a.jpg?s=1", while "a.jpg?x=2" is left as it is.
			return super.getStreamFromNetwork(sign.length() > 0 && imageUri.indexOf('?') < 0 ? imageUri + "?" + sign : imageUri, extra);
		}
	}
}
