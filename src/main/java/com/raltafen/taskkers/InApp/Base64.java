package com.raltafen.taskkers.InApp;

/**
 * Base64 decoding for the billing signature check. Unlike the platform decoder, which skips
 * characters outside the alphabet, any bad input is a checked {@link Base64DecoderException}.
 */
public class Base64 {
	public static byte[] decode(String source) throws Base64DecoderException {
		// Line breaks and spaces are allowed; anything else must be the alphabet plus padding.
		String s = source == null ? "" : source.replaceAll("\\s", "");
		if (source == null || !s.matches("[A-Za-z0-9+/]*={0,2}") || s.length() % 4 == 1
				|| (s.endsWith("=") && s.length() % 4 != 0))
			throw new Base64DecoderException("Bad Base64 input");
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException("Bad Base64 input");
		}
	}
}
