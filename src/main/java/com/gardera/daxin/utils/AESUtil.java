/*
 * Encrypts strings with AES in CBC mode and decrypts them again, packing each result as Base64
 * text of a random 16-byte IV followed by the ciphertext. aesCbcEncode64 draws the IV, pads with
 * PKCS#5 and puts the IV in front. aesCbcDecode64 reverses this by splitting off the first block
 * as the IV before decrypting. Both take the key from the UTF-8 bytes of the KEY constant, so text
 * decrypts only with the same constant that encrypted it.
 */
package com.gardera.daxin.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String AES_ALGORITHM = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER_NO_PADDING = "AES/CBC/NoPadding";
    private static final String KEY = "32-byte-long-key-here-1234567890";
    /**
     * Shared by every call of the encoder, which locks on it while filling each IV.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();
    private static final int AES_BLOCK_SIZE = 16;   // AES 的固定块长度

    /**
     * Accepts the Base64 text that aesCbcEncode64 produces; throws IllegalArgumentException for
     * null or empty input, or when fewer than 16 bytes remain after decoding and trimming.
     */
    public static String aesCbcDecode64(String text64) throws Exception {
        if (text64 == null || text64.isEmpty()) {
            throw new IllegalArgumentException("Ciphertext is empty");
        }

        // Removes all whitespace, such as line breaks added while the text was carried around,
        // before the Base64 decode.
        text64 = text64.replaceAll("\\s", "");
        byte[] encrypted = Base64.decode(text64, Base64.NO_WRAP);

        // 处理多层Base64编码的情况
        if (encrypted.length % 16 != 0 && encrypted.length > 16) {
            // Runs only when the decoded length is above 16 and not a block multiple; it decodes
            // the bytes as Base64 text once more and keeps that result only if it is a block
            // multiple above 16, otherwise the first decode stands.
            try {
                byte[] doubleDecoded = Base64.decode(new String(encrypted, StandardCharsets.UTF_8), Base64.NO_WRAP);
                if (doubleDecoded.length % 16 == 0 && doubleDecoded.length > 16) {
                    encrypted = doubleDecoded;
                    LogUtil.e("AESUtil", "二次Base64解码成功，长度=" + encrypted.length);
                }
            } catch (Exception e) {
                LogUtil.e("AESUtil", "二次Base64解码失败，使用原始数据");
            }
        }

        // Drops the bytes after the last whole block; e.g. 37 bytes lose 5 and become 32.
        if (encrypted.length % AES_BLOCK_SIZE != 0) {
            int desiredLength = encrypted.length - (encrypted.length % AES_BLOCK_SIZE);
            byte[] truncated = new byte[desiredLength];
            System.arraycopy(encrypted, 0, truncated, 0, desiredLength);
            LogUtil.e("AESUtil", "截断多余" + (encrypted.length % AES_BLOCK_SIZE) + "字节，新长度=" + truncated.length);
            encrypted = truncated;
        }

        // At least one full block is needed, because the first 16 bytes are read as the IV.
        if (encrypted.length < AES_BLOCK_SIZE) {
            throw new IllegalArgumentException("Data too short after processing");
        }

        // The first 16 bytes are the IV that aesCbcEncode64 placed in front; the rest is the
        // ciphertext.
        byte[] iv = Arrays.copyOfRange(encrypted, 0, AES_BLOCK_SIZE);
        byte[] ciphertext = Arrays.copyOfRange(encrypted, AES_BLOCK_SIZE, encrypted.length);

        if (ciphertext.length % AES_BLOCK_SIZE != 0) {
            int desiredLength = ciphertext.length - (ciphertext.length % AES_BLOCK_SIZE);
            byte[] validCiphertext = new byte[desiredLength];
            System.arraycopy(ciphertext, 0, validCiphertext, 0, desiredLength);
            ciphertext = validCiphertext;
        }

        byte[] aesKey = KEY.getBytes(StandardCharsets.UTF_8);
        SecretKeySpec secretKey = new SecretKeySpec(aesKey, AES_ALGORITHM);

        byte[] decodeText;
        try {
            // Decrypts with PKCS#5 padding first; if that throws, decrypts the same blocks again
            // without padding so the raw plaintext blocks come back.
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            decodeText = cipher.doFinal(ciphertext);
        } catch (Exception e) {
            Cipher cipher = Cipher.getInstance(CIPHER_NO_PADDING);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            decodeText = cipher.doFinal(ciphertext);
        }

        // 手动移除PKCS#5填充
        int paddingLength = decodeText[decodeText.length - 1] & 0xFF;
        // The last byte gives the pad length; bytes are removed only if that value is 1 to 16 and
        // each of the last that many bytes equals it, e.g. a tail of 04 04 04 04 loses four bytes.
        if (paddingLength > 0 && paddingLength <= AES_BLOCK_SIZE) {
            boolean validPadding = true;
            for (int i = decodeText.length - paddingLength; i < decodeText.length; i++) {
                if ((decodeText[i] & 0xFF) != paddingLength) {
                    validPadding = false;
                    break;
                }
            }
            if (validPadding) {
                byte[] unpaddedText = new byte[decodeText.length - paddingLength];
                System.arraycopy(decodeText, 0, unpaddedText, 0, unpaddedText.length);
                decodeText = unpaddedText;
            }
        }

        // trim also drops leading or trailing whitespace and control characters that were part of
        // the original plaintext.
        return new String(decodeText, StandardCharsets.UTF_8).trim();
    }

    /**
     * Throws IllegalArgumentException for null or empty text; a fresh random IV per call makes the
     * same text encrypt to different output each time.
     */
    public static String aesCbcEncode64(String text) throws Exception {
        if (text == null || text.isEmpty()) {
            throw new IllegalArgumentException("Plaintext is empty");
        }

        byte[] aesKey = KEY.getBytes(StandardCharsets.UTF_8);
        // AES takes only 128-, 192- or 256-bit keys, so any other byte length is rejected before
        // the cipher is set up.
        if (aesKey.length != 16 && aesKey.length != 24 && aesKey.length != 32) {
            throw new IllegalArgumentException("Key length must be 16, 24, or 32 bytes");
        }

        SecretKeySpec secretKey = new SecretKeySpec(aesKey, AES_ALGORITHM);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

        byte[] iv = new byte[AES_BLOCK_SIZE];
        // Serializes IV generation across threads that share the one SecureRandom.
        synchronized (SECURE_RANDOM) {
            SECURE_RANDOM.nextBytes(iv);
        }

        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

        byte[] plaintextBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext;

        // Above 1 MiB (1,048,576 bytes) the data goes through encryptLargeData; both paths round
        // the length up to the next multiple of 16, e.g. 20 bytes give 32.
        if (plaintextBytes.length > 1024 * 1024) {
            ciphertext = encryptLargeData(cipher, plaintextBytes);
        } else {
            ciphertext = cipher.doFinal(plaintextBytes);
        }

        // IV first, then ciphertext: the order aesCbcDecode64 expects when it splits off the first
        // block.
        byte[] combined = new byte[AES_BLOCK_SIZE + ciphertext.length];
        System.arraycopy(iv, 0, combined, 0, AES_BLOCK_SIZE);
        System.arraycopy(ciphertext, 0, combined, AES_BLOCK_SIZE, ciphertext.length);

        return Base64.encodeToString(combined, Base64.NO_WRAP).trim();
    }

    /**
     * Closing the CipherOutputStream at the end of the try block finishes the cipher and writes
     * the padded last block, so the buffer is read only after the close.
     */
    private static byte[] encryptLargeData(Cipher cipher, byte[] data) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try (CipherOutputStream cos = new CipherOutputStream(output, cipher)) {
            cos.write(data);
        }

        return output.toByteArray();
    }
}
