/*
 * Checks that AESUtil's Base64 CBC encoding round-trips a JSON body, gives a different ciphertext
 * on each call, and refuses empty input in both directions.
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.gardera.daxin.AppTest;

import org.junit.Test;

public class AESUtilTest extends AppTest {

    @Test
    public void encodedTextDecodesBackAndUsesAFreshIv() throws Exception {
        String body = "{\"phone\":\"0912345678\",\"timestamp\":1765600000}";
        String first = AESUtil.aesCbcEncode64(body);
        // Two encodings of the same body differing shows that each call picks a new IV.
        assertNotEquals(first, AESUtil.aesCbcEncode64(body));
        assertEquals(body, AESUtil.aesCbcDecode64(first));
    }

    @Test
    public void emptyInputIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> AESUtil.aesCbcEncode64(""));
        assertThrows(IllegalArgumentException.class, () -> AESUtil.aesCbcDecode64(""));
    }
}
