package com.ixmevex.animatedwidgets.util.billing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying purchase signatures.
 */
public final class Security {

    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        // Decode and key-spec failures both surface as IllegalArgumentException. A missing RSA
        // KeyFactory becomes a plain RuntimeException instead, so it is not mistaken for a bad
        // key.
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        } catch (Base64DecodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the data. Returns
     * true if the data is correctly signed.
     *
     * @param publicKey  public key associated with the developer account
     * @param signedData signed data from server
     * @param signature  server signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        // Stays false unless verify() completes and returns true. Any of the caught exceptions
        // leaves it false, so a bad algorithm, key or signature reads as an unverified purchase.
        boolean result = false;
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // These bytes must match what the server signed. getBytes() uses the platform default
            // charset, which is UTF-8 on Android.
            sig.update(signedData.getBytes());
            // The signature arrives Base64-encoded. A decode failure is caught below and also
            // yields false.
            if (sig.verify(Base64.decode(signature))) {
                result = true;
            }
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException |
                Base64DecodingException e) {
        }
        return result;
    }

    /**
     * Verifies that the signature from the server matches the computed signature on the
     * data.  Returns true if the data is correctly signed.
     *
     * @param base64PublicKey base64-encoded public key
     * @param signedData      signed data from server
     * @param signature       server signature
     * @return true if all values are present and the data and signature match; otherwise false
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) {
        // Null or empty input returns false before the key is parsed. A non-empty but malformed
        // key still throws IllegalArgumentException from generatePublicKey.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = Security.generatePublicKey(base64PublicKey);
        return Security.verify(key, signedData, signature);
    }
}
