package com.valtetro.ydblecore.protocol;

/**
 * One key-length-value item of a ydblecore request or response payload.
 */
public class KLV {

    public KLV() {
    }
}
