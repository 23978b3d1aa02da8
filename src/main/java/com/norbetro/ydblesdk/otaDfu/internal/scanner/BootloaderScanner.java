package com.norbetro.ydblesdk.otaDfu.internal.scanner;

public interface BootloaderScanner {
	int ADDRESS_DIFF = 1;
	long TIMEOUT = 5000; // 5 seconds

	/**
	 * Searches for the device in the bootloader mode, starting from the given device address.
	 * @return the address of the device found in bootloader mode, or <code>null</code> if no device was found.
	 */
	String searchFor(final String address);
}
