/*
 * Unchecked exception for an unsupported platform name; Hooks throws it with its own message when
 * setPlatformName() fails.
 */
package com.prilelin.exception;

public class UnsupportedPlatformNameException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * With no arguments, the message is a fixed generic initialization text.
	 */
	public UnsupportedPlatformNameException() {
		super("Runtime Exception occurred during initialization");
	}
	
	public UnsupportedPlatformNameException(String message) {
        super(message);
    }
	
    public UnsupportedPlatformNameException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public UnsupportedPlatformNameException(Throwable cause) {
        super(cause);
    }
}
