package com.prilelin.exception;

/**
 * Unchecked. Hooks and TestRunner throw it when initialization cannot go on.
 */
public class InitializationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
