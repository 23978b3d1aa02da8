package com.norbetro.ydblesdk.otaDfu.internal.exception;

/**
 * The disconnected exception is thrown when during upload the device disconnected due to unrecoverable error.
 */
public class DeviceDisconnectedException extends Exception {
	private static final long serialVersionUID = -6901728550661937942L;

	public DeviceDisconnectedException(final String message) {
		super(message);
	}
}
