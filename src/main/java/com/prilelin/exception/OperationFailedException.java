package com.prilelin.exception;

/**
 * Unchecked. Thrown when an operation on the app cannot be carried out.
 */
public class OperationFailedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public OperationFailedException(String message) {
        super(message);
    }
}
