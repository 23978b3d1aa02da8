/*
 * Checked exception that carries only a message, so callers must declare or catch it.
 */
package com.valtetro.ydservice.okhttp;

public class NetworkNotAvailableException extends Exception {

    public NetworkNotAvailableException(String message) {
        super(message);
    }
}
