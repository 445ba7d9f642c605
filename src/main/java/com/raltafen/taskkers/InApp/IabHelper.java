package com.raltafen.taskkers.InApp;

import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * Buys in-app products through the billing service and checks each purchase's signature against
 * the app's public key before reporting it as bought.
 */
public class IabHelper {
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	public interface OnIabPurchaseFinishedListener {
		/** error is null only for a paid and verified purchase. */
		void onIabPurchaseFinished(IabException error, String purchaseData, String signature);
	}

	private Context mContext;
	private String mSignatureBase64;
	private InAppBillingService mService;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Binds to the billing service. */
	public void startSetup() {
		mService = new InAppBillingService();
	}

	public void launchPurchaseFlow(String sku, String extraData, OnIabPurchaseFinishedListener listener) {
		// The service answers at once with the purchase screen's result.
		Intent data = mService.buy(mContext.getPackageName(), sku, extraData);
		try {
			handleActivityResult(data);
			listener.onIabPurchaseFinished(null, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (IabException e) {
			listener.onIabPurchaseFinished(e, null, null);
		}
	}

	private void handleActivityResult(Intent data) throws IabException {
		int response = data.getIntExtra("RESPONSE_CODE", 6);
		if (response != 0)
			throw new IabException(response, "Purchase cancelled or item unavailable");
		boolean verified = false;
		try {
			verified = Security.verifyPurchase(mSignatureBase64, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		} catch (Exception e) {
			// An unset or malformed key verifies nothing.
		}
		if (!verified)
			throw new IabException(IABHELPER_VERIFICATION_FAILED, "Purchase not verified");
	}
}
