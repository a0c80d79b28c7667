/*
 * Decodes base64 with android.util.Base64 and DEFAULT flags. Its IllegalArgumentException becomes
 * the checked Base64DecodingException, keeping the message.
 */
package com.ixmevex.animatedwidgets.util.billing;

/**
 * Base64 decoding (standard alphabet) with a checked exception for bad input.
 */
public final class Base64 {

    public static byte[] decode(final String s) throws Base64DecodingException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecodingException(e.getMessage());
        }
    }
}
