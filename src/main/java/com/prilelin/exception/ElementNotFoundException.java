package com.prilelin.exception;

import org.openqa.selenium.NoSuchElementException;

/**
 * Unchecked. Thrown when an element cannot be found on the screen; it is a Selenium
 * NoSuchElementException, so callers that catch that one catch this too.
 */
public class ElementNotFoundException extends NoSuchElementException {

	private static final long serialVersionUID = 1L;

	public ElementNotFoundException(String message) {
        super(message);
    }

    public ElementNotFoundException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
