// Stands in for the Google Play in-app billing service (billing API v3) and its purchase screen.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * There is no store here. By default every purchase is answered unpaid (RESPONSE_CODE 1, user
 * cancelled). Only test code sets {@link #paid}; then a purchase is answered paid, with purchase
 * data and a signature of the stand-in's own making, which no app key verifies.
 */
public class InAppBillingService {
	public static boolean paid = false;

	/** Returns what the Play purchase screen hands back to onActivityResult. */
	public Intent buy(String packageName, String sku, String developerPayload) {
		Intent data = new Intent();
		if (!paid)
			return data.putExtra("RESPONSE_CODE", 1);
		try {
			long time = System.currentTimeMillis();
			String purchaseData = new JSONObject().put("orderId", "GPA.STANDIN-" + time).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", time).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", "token-" + time).toString();
			String signature = android.util.Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(purchaseData.getBytes()), android.util.Base64.NO_WRAP);
			return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", signature);
		} catch (Exception e) {
			return data.putExtra("RESPONSE_CODE", 6);
		}
	}
}
