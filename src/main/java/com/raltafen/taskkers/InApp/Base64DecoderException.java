package com.raltafen.taskkers.InApp;

/**
 * Thrown by {@link Base64#decode(String)} when its input is not valid Base64.
 */
@SuppressWarnings("serial")
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
