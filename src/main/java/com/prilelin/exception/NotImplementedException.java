package com.prilelin.exception;

/**
 * Unchecked. Thrown by an interactor for an operation its platform does not offer.
 */
public class NotImplementedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException(String message) {
        super(message);
    }
}
