// The back-end server stand-in (stub.backend): the request/response encryption of the app's API.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The wire encoding of the app's /v1/ calls (see the app's AESUtil and
 * TimestampAndEncryptInterceptor): Base64 (no line breaks) of a 16-byte random IV followed by the
 * AES-256-CBC/PKCS5 ciphertext, with the key "32-byte-long-key-here-1234567890" as UTF-8 bytes.
 */
final class Crypto {
    private static final byte[] KEY = "32-byte-long-key-here-1234567890".getBytes(StandardCharsets.UTF_8);
    private static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            synchronized (RANDOM) {
                RANDOM.nextBytes(iv);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] all = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalArgumentException when the text is not a valid ciphertext of this key. */
    static String decrypt(String base64) {
        byte[] all = Base64.getMimeDecoder().decode(base64.trim());
        if (all.length < 32 || all.length % 16 != 0) {
            throw new IllegalArgumentException("bad ciphertext length " + all.length);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(all, 0, 16)));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot decrypt: " + e.getMessage(), e);
        }
    }
}
