// Stand-in for Sauron Software's javabase64 Base64 (not served by any registry): real Base64 on
// byte arrays through java.util.Base64; encode writes one unwrapped line, decode skips line breaks.
package it.sauronsoftware.base64;

public class Base64 {

    private Base64() {
    }

    public static byte[] encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    public static byte[] decode(byte[] bytes) {
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }
}
