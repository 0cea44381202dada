/*
 * Encrypts and decrypts the update protocol's text with AES under one fixed key built once from a
 * UTF-8 string, in ECB mode with PKCS5 padding. encrypt turns UTF-8 text into unwrapped Base64;
 * decrypt reverses those steps, and bad Base64, padding or cipher errors are thrown to the caller.
 */
package com.android.app.update.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 版本更新协议的加解密：AES，密文为Base64文本
 */
public class SecretUtil {
    private static final SecretKeySpec KEY =
            new SecretKeySpec("mofa-update-2018".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, KEY);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }
}
