/*
 * Shows an about screen made of tappable rows that each open another screen or an outside link.
 * onCreate sets the layout first, then setViews looks up each row's text and applies a regular
 * typeface from CommonFunctions. It then attaches one click listener per row. Three rows start
 * ContactUsActivity, and two of them add a "type" extra to tell the cases apart. The rate and like
 * rows hand a resource URI to whatever app handles ACTION_VIEW. Every failure is caught and only
 * printed, so the screen stays open.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.CommonFunctions;

public class AboutUsActivity extends Activity {
	LinearLayout ll_invite, ll_rateus, ll_likeus, ll_contactus, ll_moreapps,
			ll_terms_and_cond, ll_franchise;
	TextView tv_invite, tv_rateus, tv_likeus, tv_contactus, tv_moreapps,
			tv_terms_and_cond, tv_franchise;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us_activity);

		// setViews must run after setContentView, because before that findViewById has no layout
		// to search.
		try {
			setViews();

		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views in order, all inside one try, so an exception at any step leaves the rows
	 * after it with no typeface or listener.
	 */
	private void setViews() {
		try {
			ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						closeActivity();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			tv_invite = (TextView) findViewById(R.id.tv_about_us_invite_friends);
			tv_invite.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_rateus = (TextView) findViewById(R.id.tv_about_us_rate_us);
			tv_rateus.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_likeus = (TextView) findViewById(R.id.tv_about_us_like_us);
			tv_likeus.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_contactus = (TextView) findViewById(R.id.tv_about_us_contact_us);
			tv_contactus.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_moreapps = (TextView) findViewById(R.id.tv_about_us_more_apps);
			tv_moreapps.setTypeface(CommonFunctions.getRegular(getContext()));
			tv_terms_and_cond = (TextView) findViewById(R.id.tv_about_us_t_and_c);
			tv_terms_and_cond.setTypeface(CommonFunctions
					.getRegular(getContext()));
			tv_franchise = (TextView) findViewById(R.id.tv_about_us_franchise);
			tv_franchise.setTypeface(CommonFunctions.getRegular(getContext()));

			ll_invite = (LinearLayout) findViewById(R.id.ll_about_us_invite);
			ll_invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Passes "from" as the string "0", so the receiving screen must read it as
						// a String extra.
						Intent inviteFriendsActivity = new Intent(
								getContext(), ShareActivity.class);
						inviteFriendsActivity.putExtra("from", "0");
						startActivity(inviteFriendsActivity);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
			ll_rateus = (LinearLayout) findViewById(R.id.ll_about_us_rate_us);
			ll_rateus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// If no installed app can handle this ACTION_VIEW URI, startActivity
						// throws, and the catch below only logs it.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.market_taskkers)));
						startActivity(i);

					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});
			ll_likeus = (LinearLayout) findViewById(R.id.ll_about_us_like_us);
			ll_likeus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.url_facebook)));
						startActivity(i);

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});
			ll_contactus = (LinearLayout) findViewById(R.id.ll_about_us_contact_us);
			ll_contactus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Starts ContactUsActivity with no "type" extra; the terms and franchise
						// rows reuse this same screen with "t&c" and "franchise".
						startActivity(new Intent(getContext(),
								ContactUsActivity.class));

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

			ll_moreapps = (LinearLayout) findViewById(R.id.ll_about_us_more_apps);
			ll_moreapps.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(getContext(),
								MoreAppsActivity.class));

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

			ll_terms_and_cond = (LinearLayout) findViewById(R.id.ll_about_us_t_and_c);
			ll_terms_and_cond.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(getContext(),
								ContactUsActivity.class).putExtra("type",
								"t&c"));

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

			ll_franchise = (LinearLayout) findViewById(R.id.ll_about_us_franchise);
			ll_franchise.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						startActivity(new Intent(getContext(),
								ContactUsActivity.class).putExtra("type",
								"franchise"));

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			});

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void closeActivity() {

		finish();
	}

	/**
	 * Inside the anonymous listeners, "this" is the listener, so they call this helper to get the
	 * Activity as a Context.
	 */
	private Context getContext() {
		return this;
	}
}
