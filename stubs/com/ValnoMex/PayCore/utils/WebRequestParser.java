/*
 * Stand-in for the billing SDK's WebRequestParser, written from its caller: downloads an image.
 */
package com.ValnoMex.PayCore.utils;

import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.net.URL;

public class WebRequestParser {

	/**
	 * The image at url as a Drawable, or null when it cannot be had.
	 */
	public Drawable ImageOperations(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return Drawable.createFromStream(in, url);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
