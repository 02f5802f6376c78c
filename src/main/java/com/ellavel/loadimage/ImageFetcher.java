/*
 * Fetches a picture over HTTP and decodes it sampled down to the size, for ImageWorker's
 * background thread.
 */
package com.ellavel.loadimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures and decodes them to size.
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	@Override
	protected Bitmap processBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			try {
				InputStream in = conn.getInputStream();
				// The whole body is buffered because decode reads the data twice, once for the
				// bounds and once for the pixels, which a stream cannot do.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
				in.close();
				return decode(out.toByteArray());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
