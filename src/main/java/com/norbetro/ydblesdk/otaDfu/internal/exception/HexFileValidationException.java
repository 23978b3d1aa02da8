package com.norbetro.ydblesdk.otaDfu.internal.exception;

import java.io.IOException;

/**
 * This exception is thrown when the uploaded HEX file has invalid structure.
 */
public class HexFileValidationException extends IOException {
	private static final long serialVersionUID = -6467104024030837875L;

	public HexFileValidationException(final String message) {
		super(message);
	}
}
