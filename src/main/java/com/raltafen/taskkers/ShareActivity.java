/*
 * Shows a full-screen popup of share buttons (Facebook, Twitter, WhatsApp and a generic chooser)
 * and builds the text to share from intent extras. The "from" extra picks the subject: 0 the app,
 * 1 a work post, 2 a leaderboard rank, 3 a contest. Every text builder branches on it, with
 * "title", "category", "rank", "reward" and "code" extras filling in details. With no "from" extra
 * the value stays "-1", which matches no branch, so the builders return empty strings. Back closes
 * the popup and, for a work share with a "rate" extra, may open RatingActivity once.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;

public class ShareActivity extends Activity {
	private Button btnFB, btnWhatsapp, btnTwitter, btnOther;
	private TextView tvHeader;
	/**
	 * from starts at "-1" and is replaced only when the intent carries a "from" extra.
	 */
	private String title, from = "-1", categoryName;
	private AppPreferences appPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_share);

		// Copies the current window attributes, stretches the window to fill the screen and makes
		// its background transparent, so the popup layout draws over the screen behind it.
		Window window = getWindow();
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		// @formatter:off
		/*
		 * from = 0 => Share App, from = 1 => Share Work,
		 * from = 2 => Share Rank, from = 3 => Share Contest
		 */
		// @formatter:on

		title = getIntent().getExtras().getString("title");
		Intent iFrom = getIntent();
		// The hasExtra check keeps the "-1" default when the extra is absent.
		if (iFrom.hasExtra("from")) {
			from = iFrom.getExtras().getString("from");
		}

		if (iFrom.hasExtra("category")) {
			categoryName = iFrom.getExtras().getString("category");
		}
		setViews();
	}

	private void setViews() {
		appPrefs = new AppPreferences(getContext());
		// set Header
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		btnFB = (Button) findViewById(R.id.btnFB);
		btnFB.setTypeface(CommonFunctions.getRegular(getContext()));
		btnFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Facebook button is the only one that checks the connection before sharing.
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					String url = "";
					// An app share links to the store listing; every other type links to the web
					// site.
					if (from.equals("0")) {
						url = getString(R.string.playstore_taskkers_url);
					} else {
						url = getString(R.string.taskkers_web_url);
					}
					CommonFunctions.ShareOnFB(getContext(), "Taskkers",
							getShareText(), url);
				} else {
					CommonFunctions.toastLong(getContext(),
							"No Internet Connection");
				}
			}
		});

		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		btnTwitter.setTypeface(CommonFunctions.getRegular(getContext()));
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Twitter gets its own text, which uses @Taskkers mentions and leaves out the
				// category.
				CommonFunctions.ShareOnTwitter(getContext(),
						getTwitterShareText());
			}
		});

		btnOther = (Button) findViewById(R.id.btnOther);
		btnOther.setTypeface(CommonFunctions.getRegular(getContext()));
		btnOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The generic share passes a chooser title, a subject and the same body used for
				// Facebook and WhatsApp.
				CommonFunctions.ShareOnOtherShare(getContext(), getIntentTitle(),
						getSubject(), getShareText());
			}
		});

		btnWhatsapp = (Button) findViewById(R.id.btnWhatsapp);
		btnWhatsapp.setTypeface(CommonFunctions.getRegular(getContext()));
		btnWhatsapp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonFunctions.ShareOnWhatsApp(getContext(),getShareText());
			}
		});
	}
	
	/**
	 * Returns "" for any from value other than 0 to 3.
	 */
	private String getIntentTitle() {
		String title = "";
		try {
			if (from.equals("0")) {
				title = "Share App on..";
			} else if (from.equals("1")) {
				title = "Share Work on..";
			} else if (from.equals("2")) {
				title = "Share Your Rank on..";
			} else if (from.equals("3")) {
				title = "Share Taskker's Contest on..";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return title;
	}

	/**
	 * For a contest (3), the subject includes the "reward" extra; other unmatched values give "".
	 */
	private String getSubject() {
		String str="";
		try {
			if (from.equals("0")) {
				str = "Download Taskkers App - Reach People Get People";
			} else if (from.equals("1")) {
				str = "Taskkers - New Work Available";
			} else if (from.equals("2")) {
				str = "Taskkers - My Taskker's Contest Rank";
			} else if (from.equals("3")) {
				str = "Taskkers - Contest to win "
						+ getIntent().getExtras().getString("reward")
						+ " is Running";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Builds the body text for the Facebook, WhatsApp and generic shares. For from=2 and from=3 it
	 * reads the rank, reward and code extras straight from the launching intent; an exception in
	 * any branch is printed and "" or the text built so far is returned.
	 */
	protected String getShareText() {
		String shareText = "";
		try {
			if (from.equals("0")) {

				shareText = "I just downloaded TASKKERS app on my Mobile. "
						+ "Awesome app to get my Work done & for Businesses to find Work. "
						+ "Get it now from " + getString(R.string.download_app);

			} else if (from.equals("1")) {
				AppPreferences appPrefs = new AppPreferences(getContext());
				// A stored user type of "0" gets "Apply for new Work"; any other type gets "Apply
				// for my new Work". The rest of the text is the same.
				if (appPrefs.getUserType().equals("0")) {
					shareText = "Hi Friends, "
							+ "Apply for new Work \"" + title
							+ "\" available in \"" + categoryName
							+ "\" on Taskkers App. "
							+ "Get this Work by going in \"I am Looking for Work\" section and you will be able to Apply. "
							+ "Download Now From "
							+ getString(R.string.download_app);
				} else {
					shareText = "Hi Friends, "
							+ "Apply for my new Work \"" + title
							+ "\" available in \"" + categoryName
							+ "\" on Taskkers App. "
							+ "Get this Work by going in \"I am Looking for Work\" section and you will be able to Apply. "
							+ "Download Now From "
							+ getString(R.string.download_app);
				}
			} else if (from.equals("2")) {
				shareText = "Friends, I am ranked "
						+ getIntent().getExtras().getString("rank")
						+ " on Taskker's Leaderboard. Help me WIN "
						+ (getIntent().getExtras().getString("reward"))
						+ " by registering with my Referral Code "
						+ getIntent().getExtras().getString("code")
						+ ". Download From "
						+ getString(R.string.download_app);
			} else if (from.equals("3")) {
				shareText = "Hello Friends, A Contest to WIN "
						+ getIntent().getExtras().getString("reward")
						+ " is running on Taskkers App. "
						+ "I have participated & would recommend you to join. "
						+ "Download From " + getString(R.string.download_app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareText;
	}

	/**
	 * Same branching as getShareText, with shorter texts that carry @ mentions; a work share names
	 * only the title, not the category.
	 */
	private String getTwitterShareText() {
		String shareText = "";
		try {
			if (from.equals("0")) {

				shareText = "@Taskkers - I just downloaded TASKKERS app to get my"
						+ " Work done & for Businesses to find Work. "
						+ "Download Now From "
						+ getString(R.string.download_app);

			} else if (from.equals("1")) {
				AppPreferences appPrefs = new AppPreferences(getContext());
				if (appPrefs.getUserType().equals("0")) {
					shareText = "@Taskkers - "
							+ "Apply for new Work \""
							+ title
							+ "\" available on Taskkers App. "
							+ "Download Now From "
							+ getString(R.string.download_app);
				} else {
					shareText = "@Taskkers - "
							+ "Apply for my new Work \""
							+ title
							+ "\" available on Taskkers App. "
							+ "Download Now From "
							+ getString(R.string.download_app);
				}
			} else if (from.equals("2")) {
				shareText = "Friends, I am ranked "
						+ getIntent().getExtras().getString("rank")
						+ " on @Taskker's Leaderboard. Help me WIN "
						+ (getIntent().getExtras().getString("reward"))
						+ " by registering with my Referral Code "
						+ getIntent().getExtras().getString("code")
						+ ". Download From "
						+ getString(R.string.download_app);
			} else if (from.equals("3")) {
				shareText = "Hello Friends, A Contest to WIN "
						+ getIntent().getExtras().getString("reward")
						+ " is running on @Taskkers App. "
						+ "I have participated & would recommend you to join. "
						+ "Download From " + getString(R.string.download_app);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shareText;
	}

	@Override
	protected void onResume() {
		// Hides the soft keyboard using btnFB's window token; btnFB is already set because
		// setViews runs in onCreate.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnFB.getWindowToken(), 0);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() only schedules the close, so the rating screen below can still be started.
			closeActivity();
			if (from.equals("1") && getIntent().getExtras() != null
					&& getIntent().getExtras().containsKey("rate")) {
				// The preference flag is cleared before launching, so the rating screen opens at
				// most once until something sets the flag again.
				if (appPrefs.getIsShowRateDialog()) {
					appPrefs.setIsShowRateDialog(false);
					Intent objIntent = new Intent(getContext(),
							RatingActivity.class);
					objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(objIntent);
				}
			}
			// Returning true consumes the back key, so the default back handling does not run on
			// top of closeActivity().
			return true;
		} else {
			// Continue handling the rest of the keys as usual
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void closeActivity() {
		finish();
	}

	private Context getContext() {
		return this;
	}
}
