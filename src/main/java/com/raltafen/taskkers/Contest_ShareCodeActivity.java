/*
 * Shows the user's referral code and offers several ways to share or copy it. onCreate first reads
 * six strings from the launching intent's extras, then setViews puts them into the header, code
 * and HTML description and attaches a click handler to each share option. The Facebook option
 * opens a popup that either starts an app invite or posts a share. The invite registers its
 * callback on the callbackManager field, and onActivityResult forwards results to that manager.
 * Both the on-screen back icon and the hardware back key finish the activity.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.raltafen.taskkers.util.CommonFunctions;

public class Contest_ShareCodeActivity extends Activity
{
	private ImageView btnBack, img_copy_icon;
	private TextView tvHeader, txtCode, lblDescription, lblStartInvitingFriends;
	private LinearLayout btnFB, btnTwitter, btnWhatsapp, btnOther;
	/**
	 * Filled from intent extras in onCreate; any value not read stays null and prints as "null"
	 * where it is concatenated.
	 */
	private String code, tobid, topoints, frombid, sharetext, reward;
	/**
	 * Created when the activity is constructed and shared by InviteFacebookFriends, which
	 * registers a callback on it, and onActivityResult, which feeds results into it.
	 */
	CallbackManager callbackManager = CallbackManager.Factory.create();

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contest_share_your_code_activity);

		try
		{
			// If the intent carries no extras bundle, getExtras returns null and this first call
			// throws; the catch below then leaves all six fields null. A single missing key gives
			// null for that field alone.
			code = getIntent().getExtras().getString("code");
			tobid = getIntent().getExtras().getString("tobid");
			topoints = getIntent().getExtras().getString("topoints");
			frombid = getIntent().getExtras().getString("frombid");
			sharetext = getIntent().getExtras().getString("sharetext");
			reward = getIntent().getExtras().getString("reward");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even if reading extras failed, so the screen is still built, with null values.
		setViews();
	}

	private void setViews()
	{
		// One try covers all view setup, so an exception at any step skips the listeners attached
		// after it.
		try
		{
			//header
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setText("Share Your Referral Code");
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

			txtCode = (TextView) findViewById(R.id.txtCode);
			txtCode.setTypeface(CommonFunctions.getBold(getContext()));
			txtCode.setText(code);

			lblDescription = (TextView) findViewById(R.id.lblDescription);
			// The ampersands are written as &amp; so Html.fromHtml renders a literal "&". A null
			// value concatenates as the text "null".
			String htmlData = "<font color='#A1A1A1'>Friend Joins, Friend Get </font><b>" + frombid + " Free</b><font color='#A1A1A1'> Quote &amp; You Get </font><b>" + tobid + " Free</b> <font color='#A1A1A1'>Quotes &amp; </font><b>" + topoints + " Contest Points</b>";
			lblDescription.setText(Html.fromHtml(htmlData));

			lblStartInvitingFriends = (TextView) findViewById(R.id.lblStartInvitingFriends);
			lblStartInvitingFriends.setTypeface(CommonFunctions.getBold(getContext()));

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					closeActivity();
				}
			});

			btnFB = (LinearLayout) findViewById(R.id.btnFB);
			btnFB.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showSelectShareFBDialog();
				}
			});

			btnTwitter = (LinearLayout) findViewById(R.id.btnTwitter);
			btnTwitter.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonFunctions.ShareOnTwitter(getContext(),sharetext);
				}
			});

			btnWhatsapp = (LinearLayout) findViewById(R.id.btnWhatsapp);
			btnWhatsapp.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CommonFunctions.ShareOnWhatsApp(getContext(),sharetext);
				}
			});

			btnOther = (LinearLayout) findViewById(R.id.btnOther);
			btnOther.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The chooser title is fixed, and the subject appends reward, so a missing
					// reward yields "…WIN null".
					CommonFunctions.ShareOnOtherShare(getContext(),"Share On...","Taskkers - Use My Referral Code to WIN " +reward,sharetext);
				}
			});

			img_copy_icon = (ImageView) findViewById(R.id.img_copy_icon);
			img_copy_icon.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Below API 11 only the older android.text clipboard exists; from
						// Honeycomb on, the text goes in a ClipData. Either way the copied text is
						// what txtCode shows, i.e. the code.
						if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
						{
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(txtCode.getText().toString());
						}
						else
						{
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
							android.content.ClipData clip = android.content.ClipData.newPlainText("label", txtCode.getText().toString());
							clipboard.setPrimaryClip(clip);
						}
						// Reached only if the copy did not throw; on an exception no toast
						// appears.
						CommonFunctions.toastShort(getContext(),"Your Referral Code is Copied");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private void showSelectShareFBDialog()
	{
		try
		{
			final Dialog dialog = new Dialog(getContext());
			Window window = dialog.getWindow();
			// Must come before setContentView, because window features cannot be requested once
			// content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_contest_fb_share);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			// Starts from the window's current attributes so only width and height change; the
			// popup then spans the screen width and is as tall as its content.
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			// A transparent window background lets the popup layout's own background define its
			// visible shape.
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv = (TextView)window.findViewById(R.id.tv_popup_msg);
			tv.setTypeface(CommonFunctions.getBold(getContext()));

			TextView tvInviteFBFriends = (TextView)window.findViewById(R.id.tv_contest_invite_fb_friends);
			tvInviteFBFriends.setTypeface(CommonFunctions.getRegular(getContext()));


			TextView tvSharePost = (TextView)window.findViewById(R.id.tv_contest_share_post);
			tvSharePost.setTypeface(CommonFunctions.getRegular(getContext()));

			LinearLayout ll_contest_fb_share_invite = (LinearLayout) window.findViewById(R.id.ll_contest_fb_share_invite);
			ll_contest_fb_share_invite.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
					// The popup is dismissed before the invite starts so it does not remain behind
					// the invite screen.
					dialog.dismiss();
					InviteFacebookFriends();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			LinearLayout ll_contest_fb_share_post = (LinearLayout) window.findViewById(R.id.ll_contest_fb_share_post);
			ll_contest_fb_share_post.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try {
						// Only when online is the popup closed and the post shared; offline, the
						// popup stays open and a toast explains why.
						if (CommonFunctions.isConnectedToInternet(getContext())) {
							dialog.dismiss();
							CommonFunctions.ShareOnFB(getContext(),"Taskkers",sharetext,getString(R.string.taskkers_web_url));
						}
						else
						{
							CommonFunctions.toastLong(getContext(),"No Internet Connection");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			TextView txtCancel = (TextView)window.findViewById(R.id.txtCancel);
			txtCancel.setTypeface(CommonFunctions.getBold(getContext()));
			txtCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			// The popup cannot be dismissed with back or an outside touch; only Cancel or one of
			// the two options closes it.
			dialog.setCancelable(false);
			dialog.show();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected void InviteFacebookFriends()
	{
		// All three handlers are empty, so success, cancel and error produce no visible response.
		FacebookCallback<AppInviteDialog.Result> facebookCallback = new FacebookCallback<AppInviteDialog.Result>()
		{
			@Override
			public void onSuccess(AppInviteDialog.Result result)
			{

			}
			@Override
			public void onCancel()
			{

			}
			@Override
			public void onError(FacebookException error)
			{

			}
		};

		AppInviteDialog appInviteDialog = new AppInviteDialog(getActivity());
		// When the invite dialog cannot be shown, this method returns without any message to the
		// user.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl("https://fb.me/YOUR_APP_LINK_ID")
					.setPreviewImageUrl("http://app-site.example/images/preview_image_fb_invite.jpg")
					.build();
			// Registration links this dialog's result to callbackManager, which receives it
			// through onActivityResult.
			appInviteDialog.registerCallback(callbackManager, facebookCallback);
			AppInviteDialog.show(getActivity(), content);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result to callbackManager, after the default handling, so
		// registered Facebook callbacks can match and handle their own request codes.
		callbackManager.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key does the same as the back icon; returning true consumes the event so the
		// default handling does not also run.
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

	/**
	 * Both helpers return this activity, giving the code a Context or an Activity wherever one is
	 * needed.
	 */
	private Context getContext() {
		return	this;
	}

	private Activity getActivity() {
		return	this;
	}
}
