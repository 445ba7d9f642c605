package com.raltafen.taskkers.InApp;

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
 * Security-related methods. For a secure implementation, all of this code
 * should be implemented on a server that communicates with the
 * application on the device. (The server can interact with the Google Play
 * billing server to validate purchase tokens.) The security rationale is that
 * it is relatively easy for a user to modify an Android application, but
 * it is more difficult to extract the private key that's used to encrypt the
 * payload. The disadvantage to this approach is that it requires more development
 * effort and you need a server. If you don't want to, you can implement a
 * "less secure" solution by following the approach we provide here.
 * See Base64.java and Base64DecoderException.java.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    
    /**
     * The signature must be checked with the same algorithm it was created with, against an RSA
     * key.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the data was signed with the given signature, and returns
     * the verified purchase. The data is in JSON format and signed
     * with a private key. The data also contains the PurchaseState
     * and product ID of the purchase.
     *
     * base64_public_key Base64-encoded public key
     *
     * signed_data signed data (JSON string)
     *
     * signature signature of the data
     * 
     * Returns true if the data and signature match
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Null data or an empty signature fails before the key is decoded, so these inputs never
        // throw.
        if (signedData == null || TextUtils.isEmpty(signature)) {
            return false;
        }
        // A malformed key is not turned into false here. generatePublicKey throws
        // IllegalArgumentException, which reaches the caller.
        return verify(generatePublicKey(base64PublicKey), signedData, signature);
	}

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * encodedPublicKey Base64-encoded public key
     *
     * Throws IllegalArgumentException if encodedPublicKey is invalid
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // Bad Base64 and a bad X.509 key spec both surface as IllegalArgumentException, so
            // callers handle one type.
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * publicKey public key associated with the developer account
     *
     * signedData signed data from server
     *
     * signature server signature
     *
     * Returns true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        try {
            sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset, so these bytes must match the ones
            // that were signed.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature))) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        } catch (Base64DecoderException e) {
        }
        // Every crypto or Base64 failure ends here and is reported as false, exactly like a
        // signature mismatch.
        return false;
    }
}
