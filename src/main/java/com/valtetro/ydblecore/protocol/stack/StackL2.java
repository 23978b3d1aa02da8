/*
 * Second framing layer under BleStack, which takes the command head and KLV payload from it and
 * parses StackL1 payloads with jiexi.
 */
package com.valtetro.ydblecore.protocol.stack;

import com.valtetro.ydblecore.protocol.KLV;

import java.util.List;

public class StackL2 {

    public static Result jiexi(byte[] data) {

        return null;
    }

    public static class Result {
        public int commandId;
        List<KLV> klvs;
    }

    public static byte[] makeHead(int commandId) {

        return null;
    }

    public static byte[] makePayLoad(List<KLV> klvs) {

        return null;
    }
}
