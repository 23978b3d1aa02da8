package com.valtetro.rnsdk.utils;

/**
 * G.711 companding (ITU-T G.711) of 16-bit PCM: A-law and µ-law. Encoding takes little-endian
 * 16-bit samples (two bytes each) and gives one byte a sample; decoding gives one 16-bit sample a
 * byte. An odd trailing byte of PCM input is ignored.
 */
public class G711Code {

    private static final int SIGN_BIT = 0x80;
    private static final int QUANT_MASK = 0x0F;
    private static final int SEG_SHIFT = 4;
    private static final int SEG_MASK = 0x70;
    /** Segment end points for A-law (13-bit magnitudes). */
    private static final int[] SEG_A_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};
    /** Segment end points for µ-law (14-bit magnitudes with the bias added). */
    private static final int[] SEG_U_END = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
    private static final int BIAS = 0x84;
    private static final int CLIP = 8159;

    public static byte[] encodeToALaw(byte[] pcm) {
        int n = pcm.length / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = linearToALaw(sample(pcm, i));
        }
        return out;
    }

    public static byte[] encodeToULaw(byte[] pcm) {
        int n = pcm.length / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = linearToULaw(sample(pcm, i));
        }
        return out;
    }

    public static short[] decodeFromAlaw(byte[] alaw) {
        short[] out = new short[alaw.length];
        for (int i = 0; i < alaw.length; i++) {
            out[i] = aLawToLinear(alaw[i]);
        }
        return out;
    }

    public static short[] decodeFromUlaw(byte[] ulaw) {
        short[] out = new short[ulaw.length];
        for (int i = 0; i < ulaw.length; i++) {
            out[i] = uLawToLinear(ulaw[i]);
        }
        return out;
    }

    private static short sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xFF) | (pcm[2 * index + 1] << 8));
    }

    private static int segment(int value, int[] ends) {
        for (int i = 0; i < ends.length; i++) {
            if (value <= ends[i]) {
                return i;
            }
        }
        return ends.length;
    }

    static byte linearToALaw(short pcm) {
        int value = pcm >> 3;
        int mask;
        if (value >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            value = -value - 1;
        }
        int seg = segment(value, SEG_A_END);
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << SEG_SHIFT;
        aval |= (seg < 2 ? value >> 1 : value >> seg) & QUANT_MASK;
        return (byte) (aval ^ mask);
    }

    static short aLawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xFF;
        int t = (a & QUANT_MASK) << 4;
        int seg = (a & SEG_MASK) >> SEG_SHIFT;
        if (seg == 0) {
            t += 8;
        } else {
            t = (t + 0x108) << (seg - 1);
        }
        return (short) ((a & SIGN_BIT) != 0 ? t : -t);
    }

    static byte linearToULaw(short pcm) {
        int value = pcm >> 2;
        int mask;
        if (value < 0) {
            value = -value;
            mask = 0x7F;
        } else {
            mask = 0xFF;
        }
        if (value > CLIP) {
            value = CLIP;
        }
        value += BIAS >> 2;
        int seg = segment(value, SEG_U_END);
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int uval = (seg << SEG_SHIFT) | ((value >> (seg + 1)) & QUANT_MASK);
        return (byte) (uval ^ mask);
    }

    static short uLawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int t = ((u & QUANT_MASK) << 3) + BIAS;
        t <<= (u & SEG_MASK) >> SEG_SHIFT;
        return (short) ((u & SIGN_BIT) != 0 ? BIAS - t : t - BIAS);
    }
}
