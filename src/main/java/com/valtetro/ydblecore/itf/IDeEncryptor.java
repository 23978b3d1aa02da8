/*
 * Pluggable byte cipher, set up through init with any parameter type.
 */
package com.valtetro.ydblecore.itf;

public interface IDeEncryptor {

    <T> void init(T params);

    byte[] encrypt(byte[] src);

    byte[] decrypt(byte[] code);
}
