package com.prilelin.exception;

/**
 * Unchecked. Thrown when a platform is not one the caller can handle.
 */
public class UnsupportedPlatformException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UnsupportedPlatformException(String message) {
        super(message);
    }
}
