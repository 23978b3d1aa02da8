package com.norbetro.ydblesdk.otaDfu.internal.exception;

/**
 * This exception is thrown when the upload has been aborted.
 */
public class UploadAbortedException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;
}
