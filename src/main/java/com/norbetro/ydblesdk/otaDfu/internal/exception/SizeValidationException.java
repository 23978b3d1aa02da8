package com.norbetro.ydblesdk.otaDfu.internal.exception;

import java.io.IOException;

/**
 * This exception is thrown when the uploaded file has invalid SIZE
 */
public class SizeValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;

	public SizeValidationException(final String message) {
		super(message);
	}
}
