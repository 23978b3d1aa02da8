/*
 * Checks the G.711 codec by coding a 16-bit tone to A-law and μ-law and back. Each decoded sample
 * must stay within an error that grows with the sample's size. The tests also pin the byte that a
 * zero sample codes to.
 */
package com.valtetro.rnsdk;

import com.valtetro.rnsdk.utils.G711Code;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class G711CodeTest {

    /** 16-bit little-endian PCM. */
    private static byte[] pcm(short[] samples) {
        // Two bytes per sample, low byte first: 0x1234 becomes 0x34, 0x12, and -2 becomes 0xFE,
        // 0xFF.
        byte[] out = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            out[2 * i] = (byte) samples[i];
            out[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return out;
    }

    /** A 440 Hz tone at 8 kHz, loud then quiet. */
    private static short[] tone() {
        short[] s = new short[400];
        for (int i = 0; i < s.length; i++) {
            // 32000 stays under the short limit of 32767, so the cast never wraps; the quiet half,
            // at 300, is checked mostly against the fixed +16 or +8 term.
            double amplitude = i < 200 ? 32000 : 300;
            s[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        return s;
    }

    @Test
    public void aLawRoundTripKeepsTheSignal() {
        short[] in = tone();
        byte[] coded = G711Code.encodeToALaw(pcm(in));
        // The codec gives one coded byte per 16-bit sample.
        assertEquals(in.length, coded.length);
        short[] out = G711Code.decodeFromAlaw(coded);
        for (int i = 0; i < in.length; i++) {
            // the step grows with the level: half a step (1/32 of it) plus the dropped low bits
            assertTrue(i + ": " + in[i] + " -> " + out[i], Math.abs(in[i] - out[i]) <= Math.abs(in[i]) / 32 + 16);
        }
        assertEquals((byte) 0xD5, G711Code.encodeToALaw(new byte[]{0, 0})[0]);
    }

    @Test
    public void uLawRoundTripKeepsTheSignal() {
        short[] in = tone();
        byte[] coded = G711Code.encodeToULaw(pcm(in));
        assertEquals(in.length, coded.length);
        short[] out = G711Code.decodeFromUlaw(coded);
        for (int i = 0; i < in.length; i++) {
            // This is looser than A-law: at the 32000 peak up to 32000/16 + 8 = 2008 is allowed,
            // against 32000/32 + 16 = 1016 for A-law.
            assertTrue(i + ": " + in[i] + " -> " + out[i], Math.abs(in[i] - out[i]) <= Math.abs(in[i]) / 16 + 8);
        }
        assertEquals((byte) 0xFF, G711Code.encodeToULaw(new byte[]{0, 0})[0]);
        assertEquals(0, G711Code.decodeFromUlaw(new byte[]{(byte) 0xFF})[0]);
    }
}
