/*
 * Checks Security.verifyPurchase with a freshly generated RSA key pair. The purchase JSON is
 * signed with SHA1withRSA, and the public key and the signature are passed Base64-encoded. A valid
 * signature passes, while altered data, a signature that is not Base64 and an empty one all return
 * false. A key that cannot be decoded or parsed throws IllegalArgumentException instead of
 * returning false.
 */
package com.raltafen.taskkers.InApp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The purchase signature check of the billing helper set. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void signedPurchaseVerifiesAndTamperedOneIsRefused() throws Exception {
		KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String data = "{\"productId\":\"cp_pack_1\",\"purchaseState\":0}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes());
		// The standard java.util.Base64 alphabet is used, with no line breaks, for both the key
		// and the signature.
		String key = java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		String signature = java.util.Base64.getEncoder().encodeToString(signer.sign());

		assertTrue(Security.verifyPurchase(key, data, signature));
		assertFalse(Security.verifyPurchase(key, data.replace("cp_pack_1", "cp_pack_9"), signature));
		assertFalse(Security.verifyPurchase(key, data, "not*base64"));
		assertFalse(Security.verifyPurchase(key, data, ""));
	}

	@Test
	public void badKeyIsRefusedWithIllegalArgument() {
		try {
			Security.verifyPurchase("AAAA", "{}", "c2ln");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			Security.verifyPurchase("%%%", "{}", "c2ln");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
