/*
 * Sells contest point packs through IabHelper and then records each bought pack with the server.
 * onCreate reads the reward and share text, creates and sets up the helper, then wires the views.
 * Each pack button passes its tag to buyPack. buyPack checks the connection and launches the
 * purchase flow. On success, the listener starts AsyncPurchaseCP with the pack, purchase data and
 * signature. objPurchaseCP is non-null while a record is running, and onPostExecute clears it.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.InApp.IabException;
import com.raltafen.taskkers.InApp.IabHelper;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen to buy contest point packs. A purchase is recorded with the server only after its
 * signature is verified against the app's public key.
 */
public class Contest_Purchase_CP_Activity extends Activity
{
	/** The app's billing public key. It is unset, so no purchase verifies. */
	private static final String BASE64_PUBLIC_KEY = "";

	private ImageView btnBack;
	private TextView tvHeader, txtReward, btnShare;
	private String reward, share_text;
	private AppPreferences appPrefs;
	private IabHelper mHelper;
	/**
	 * While this is non-null, a further finished purchase is not sent to the server.
	 */
	private AsyncPurchaseCP objPurchaseCP = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_purchase_cp_activity);
		// A missing extras bundle throws here and is caught, leaving reward and share_text null.
		try
		{
			appPrefs = new AppPreferences(getContext());
			reward = getIntent().getExtras().getString("reward");
			share_text = getIntent().getExtras().getString("share_text");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Setup runs before setViews, so any pack click finds the helper's service already set.
		mHelper = new IabHelper(getContext(), BASE64_PUBLIC_KEY);
		mHelper.startSetup();
		setViews();
	}

	private void setViews()
	{
		try
		{
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Purchase CP");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			txtReward = (TextView) findViewById(R.id.txtReward);
			txtReward.setTypeface(CommonFunctions.getBold(getContext()));
			// A null or empty reward keeps the layout's own text.
			if (reward != null && reward.length() > 0)
				txtReward.setText("Win " + reward);

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeActivity();
				}
			});

			// Each pack's tag is its product id.
			for (int id : new int[] { R.id.btnPack1, R.id.btnPack2, R.id.btnPack3 })
			{
				TextView btnPack = (TextView) findViewById(id);
				btnPack.setTypeface(CommonFunctions.getRegular(getContext()));
				btnPack.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The button's tag is used as the product id passed on to the purchase
						// flow.
						buyPack((String) v.getTag());
					}
				});
			}

			btnShare = (TextView) findViewById(R.id.btnShare);
			btnShare.setTypeface(CommonFunctions.getBold(getContext()));
			btnShare.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonFunctions.ShareOnOtherShare(getContext(), "Share On...", "Taskkers - Use My Referral Code to WIN " + reward, share_text);
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void buyPack(final String pack)
	{
		if (!CommonFunctions.isConnectedToInternet(getContext()))
		{
			CommonFunctions.toastShort(getContext(), "No Internet Connection");
			return;
		}
		// The user id is handed to the billing service as the purchase's extra data.
		mHelper.launchPurchaseFlow(pack, appPrefs.getUserId(), new IabHelper.OnIabPurchaseFinishedListener()
		{
			@Override
			public void onIabPurchaseFinished(IabException error, String purchaseData, String signature)
			{
				// Failed or unverified purchases stop here with a message, and nothing reaches the
				// server.
				if (error != null)
					CommonFunctions.toastLong(getContext(), error.getResult().getMessage());
				else if (objPurchaseCP == null)
				{
					objPurchaseCP = new AsyncPurchaseCP();
					// The argument order matches args[0], args[1] and args[2] in doInBackground.
					objPurchaseCP.execute(pack, purchaseData, signature);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The hardware back key takes the same path as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity()
	{
		finish();
	}

	private Context getContext()
	{
		return this;
	}

	/**
	 * Async to record a verified purchase with the server
	 */
	class AsyncPurchaseCP extends AsyncTask<String, String, String>
	{
		private AnimationDrawable anim;
		ProgressDialog pDialog = null;
		int result = 0;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout loaderLayout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
			try
			{
				ImageView progressImage = (ImageView) loaderLayout.findViewById(R.id.image);
				progressImage.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) progressImage.getBackground();
				// setOneShot(false) makes the loader animation repeat until onPostExecute stops
				// it.
				anim.setOneShot(false);
				anim.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			// Not cancelable, so the spinner stays until the server answers.
			pDialog.setCancelable(false);
			pDialog.show();
			// The inflated loader layout replaces the dialog's content after show().
			pDialog.setContentView(loaderLayout);
		}

		protected String doInBackground(String... args)
		{
			try
			{
				String url = getString(R.string.connection) + getString(R.string.service_contest_purchase);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", appPrefs.getUserId());
				map.put("email_id", appPrefs.getEmailId());
				map.put("pack", args[0]);
				map.put("order_data", args[1]);
				map.put("signature", args[2]);

				JSONObject jsonObject = new JSONParser().performPostServiceCall(url, map, (Activity) getContext());
				if (jsonObject != null)
				{
					String code = jsonObject.getString("response_code");
					if (code.equals("7"))
						result = 7;
					// Only codes 1, 0 and 7 return a message; any other code, for example "3",
					// returns null and is shown as a connection problem.
					if (code.equals("1") || code.equals("0") || code.equals("7"))
						return jsonObject.getString("message");
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result)
		{
			try
			{
				if (Constant_Strings.HANDLE_ONPOST)
				{
					if (result == null)
						CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
					else if (this.result == 7)
						CommonFunctions.showAlertForBlockedUser(getContext(), result);
					else
						CommonFunctions.showCustomAlertForSuccess((Activity) getContext(), result, false, false);
				}
				else
					Constant_Strings.HANDLE_ONPOST = true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// This runs outside the try, so the guard is cleared and the dialog and animation
			// stopped even if showing the message threw.
			objPurchaseCP = null;
			if (pDialog != null)
				pDialog.dismiss();
			if (anim != null)
				anim.stop();
		}
	}
}
