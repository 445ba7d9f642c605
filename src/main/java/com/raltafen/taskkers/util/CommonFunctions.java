/*
 * Static helpers shared across the app's screens: styled popup dialogs, share intents, file
 * checks, date reformatting, input validation, toasts, permission prompts and a progress dialog.
 * Most dialogs inflate R.layout.popup_ok_cancel, widen it to the screen width with a transparent
 * background, and style text with the bold and regular Roboto typefaces loaded from assets.
 * Permission handling takes three steps: returnUnAllowedPermission collects what is missing,
 * showPermissionFirstDialog requests it, and showPermissionSecondDialog sends the user to the
 * app's settings page. The two Toast fields are shared by all callers, so a new toast replaces the
 * one still on screen.
 */
package com.raltafen.taskkers.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.raltafen.taskkers.Contest_ShareEarnActivity;
import com.raltafen.taskkers.DashboardWithoutLoginActivity;
import com.raltafen.taskkers.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunctions {
	/**
	 * Holds the last long toast so the next toastLong call can cancel it instead of queueing
	 * behind it; toastShort below does the same for short toasts.
	 */
	static Toast toastLong;
	static Toast toastShort;

	/**
	 * Shows layoutId full-screen on a translucent theme, and the layout must contain
	 * R.id.overlayLayout. Only a tap on that layout can lead to the contest popup. Back also
	 * closes the overlay because it is cancelable, but then the contest check is skipped.
	 */
	public static void showHelpOverLay(boolean isShowContestDialog, final Context context, int layoutId) {
		try {

			final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(layoutId);

			LinearLayout overlayLayout = (LinearLayout) dialog.findViewById(R.id.overlayLayout);
			overlayLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(isShowContestDialog){

						AppPreferences appPrefs=new AppPreferences(context);

						// Both flags must be true: the user has not ticked "do not show" in
						// showContestDialog, and a contest is live.
						if(appPrefs.getISShowContestDialog() && appPrefs.getISContestLive()){
							showContestDialog(context);
						}
					}
				}
			});

			dialog.setCancelable(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds the contest popup showing the reward text stored in AppPreferences. The OK button is
     * the only path that writes the "show again" preference. Closing it with back, or through View
     * More, leaves the stored choice unchanged.
     */
    protected static void showContestDialog( final Context context){

        final AppPreferences appPrefs=new AppPreferences(context);

        final Dialog dialog = new Dialog(context);
        Window window=dialog.getWindow();

        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_contest);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes before overriding the size, so only width and
        // height change.
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView txtHeader=(TextView)window.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(getBold(context));

        TextView lblWin=(TextView)window.findViewById(R.id.lblWin);
        lblWin.setTypeface(getRegular(context));

        TextView lblReward=(TextView)window.findViewById(R.id.lblReward);
        lblReward.setTypeface(getImpactFont(context));
        lblReward.setText(appPrefs.getContestReward());

        TextView lblDetailText=(TextView)window.findViewById(R.id.lblDetailText);
        lblDetailText.setTypeface(getBold(context));

        final CheckBox chkNotShow=(CheckBox)window.findViewById(R.id.chkNotShow);

        LinearLayout layoutDoNotShowAgain=(LinearLayout) window.findViewById(R.id.layoutDoNotShowAgain);
        // Tapping anywhere on the row toggles the checkbox, so the label text also works as a hit
        // target.
        layoutDoNotShowAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkNotShow.setChecked(!chkNotShow.isChecked());
            }
        });

        TextView labelNotShow=(TextView)window.findViewById(R.id.labelNotShow);
        labelNotShow.setTypeface(getRegular(context));

        Button btnViewMore = (Button) window.findViewById(R.id.btnViewMore);
        btnViewMore.setTypeface(CommonFunctions.getBold(context));
        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context,Contest_ShareEarnActivity.class);
                context.startActivity(intent);
            }
        });

        Button btnOk = (Button) window.findViewById(R.id.btnOk);
        btnOk.setTypeface(CommonFunctions.getBold(context));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ticked box stores false, which makes showHelpOverLay skip this popup from then
                // on. An unticked box stores true, re-enabling the popup.
                if(chkNotShow.isChecked()){
                    appPrefs.setISShowContestDialog(false);
                }else{
                    appPrefs.setISShowContestDialog(true);
                }

                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

	/**
	 * Opens the Facebook share sheet for a link post; context has to be an Activity because
	 * ShareDialog is built from it. If the SDK reports that link content cannot be shown, nothing
	 * happens and no message appears. Any failure, including a failed cast, is only logged.
	 */
	public static void ShareOnFB(Context context, String titleforpost, String description, String shrUrl) {
		try {
			FacebookSdk.sdkInitialize(context.getApplicationContext());
			
			ShareDialog shareDialog = new ShareDialog((Activity) context);
			if (ShareDialog.canShow(ShareLinkContent.class)) {
				// The preview image always comes from the taskkers_icon_url string resource,
				// whatever link is shared.
				ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(titleforpost).setContentDescription(description).setContentUrl(Uri.parse(shrUrl)).setImageUrl(Uri.parse(context.getString(R.string.taskkers_icon_url))).build();

				shareDialog.show(linkContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plain-text ACTION_SEND through the system chooser: the URL becomes the body, description the
	 * subject, and titleforpost the chooser's title.
	 */
	public static void ShareOnOtherShare(Context context, String titleforpost, String description, String shrUrl) {
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, shrUrl);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, description);
			context.startActivity(Intent.createChooser(shareIntent, titleforpost));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void ShareOnWhatsApp(Context context, String shrUrl) {
		try {
			Intent whatsAppIntent = new Intent(android.content.Intent.ACTION_SEND);
			whatsAppIntent.setType("text/plain");
			// Binding the intent to the WhatsApp package skips the chooser. When that app is
			// missing, startActivity throws ActivityNotFoundException, which the inner catch turns
			// into a toast.
			whatsAppIntent.setPackage("com.whatsapp");
			whatsAppIntent.putExtra(Intent.EXTRA_TEXT, shrUrl);

			try {
				context.startActivity(whatsAppIntent);
			} catch (android.content.ActivityNotFoundException ex) {

				toastLong(context, "Please Install WhatsApp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a Twitter client from a fixed list of package prefixes and sends the URL as plain
	 * text. If no installed activity matches, the intent stays unbound and startActivity resolves
	 * it normally.
	 */
	public static void ShareOnTwitter(Context context, String shrUrl) {
		try {
			String[] packages = { "com.twitter.android", "com.levelup.touiteur", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android" };

			Intent tweetIntent = new Intent();
			tweetIntent.putExtra(Intent.EXTRA_TEXT, shrUrl);
			tweetIntent.setType("text/plain");

			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> lPackageInfo = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

			// Each match overwrites the previous setPackage call. So the installed app whose
			// prefix comes latest in packages wins; for example, if both com.twitter.android and
			// com.twidroid match, com.twidroid is used.
			for (int i = 0; i < packages.length; i++) {

				for (ResolveInfo resolveInfo : lPackageInfo) {

					String packageName = resolveInfo.activityInfo.packageName;

					if (packageName != null && packageName.startsWith(packages[i])) {
						tweetIntent.setPackage(packageName);
					}
				}
			}

			context.startActivity(tweetIntent);

		} catch (android.content.ActivityNotFoundException ex) {
			toastLong(context, "Please install twitter app for tweet");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps textview showing how many characters are left. The limit is read from textview's tag
	 * as a decimal string on every change.
	 */
	public static void EditTextChangedListener(EditText edittext, final TextView textview) {
		try {
			edittext.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						int TotalCount = Integer.parseInt(textview.getTag().toString());
						// With tag "140" and 25 characters typed, the view shows 115. Past the
						// limit the counter is left at its last value rather than going negative.
						// A missing or non-numeric tag throws, and the catch only logs it.
						if (s.length() <= TotalCount) {
							int count_left = TotalCount - s.length();
							textview.setText("" + count_left);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a local file in whatever app the user picks from a chooser. The MIME type comes from
	 * the lower-cased extension only.
	 */
	public static void showFile(String path, Context context) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		File file = new File(path);
		Uri uri = Uri.fromFile(file);

		// Only pdf, xls/xlsx, jpg/jpeg/png and doc/docx are mapped. Any other extension leaves the
		// intent with no data or type at all.
		if (file.getName().toLowerCase().toString().endsWith(".pdf")) {
			i.setDataAndType(uri, "application/pdf");
		} else if (file.getName().toLowerCase().toString().endsWith(".xlsx") || file.getName().toLowerCase().toString().endsWith(".xls")) {
			i.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (file.getName().toLowerCase().toString().endsWith(".jpg") || file.getName().toLowerCase().toString().endsWith(".jpeg") || file.getName().toLowerCase().toString().endsWith(".png")) {
			i.setDataAndType(uri, "image/*");
		} else if (file.getName().toLowerCase().toString().endsWith(".doc") || file.getName().toLowerCase().toString().endsWith(".docx")) {
			i.setDataAndType(uri, "application/msword");
		}

		// The NEW_TASK flag is set on the target intent, not on the chooser that wraps it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(Intent.createChooser(i, "Choose Application"));
		} catch (ActivityNotFoundException e) {
			// The fallback alert casts context to Activity, so this path needs an Activity caller.
			showCustomAlertForSuccess((Activity) context, "No Application Available to View This File", false, false);
		}
	}

	/**
	 * Accepts only the same extensions showFile maps, and only files of at most 2048 KB. On
	 * rejection it shows a toast and returns false.
	 */
	public static boolean validateFile(Context context, File file) {
		int file_size = Integer.parseInt(String.valueOf(file.length() / 1024)); // size
		// in
		// kb
		if (file.getName().toLowerCase().toString().endsWith(".pdf") || file.getName().toLowerCase().toString().endsWith(".xlsx") || file.getName().toLowerCase().toString().endsWith(".xls") || file.getName().toLowerCase().toString().endsWith(".jpg") || file.getName().toLowerCase().toString().endsWith(".doc") || file.getName().toLowerCase().toString().endsWith(".docx") || file.getName().toLowerCase().toString().endsWith(".jpeg") || file.getName().toLowerCase().toString().endsWith(".png")) {
			// Size uses whole kilobytes from integer division: 2,097,152 bytes is exactly 2048 KB
			// and passes, while 2,098,176 bytes is 2049 KB and fails.
			if (file_size > 2048) {
				toastLong(context, "Max File Size limit is 2 MB.");
				return false;
			} else {
				return true;
			}
		} else {
			toastLong(context, "This File Format is Not Supported");
			return false;
		}
	}

	/**
	 * Blanks the signed-in user's stored profile, currency and search-filter values and clears the
	 * response-code-10 flag. showAlertForBlockedUser calls it while signing the user out.
	 */
	public static void clearPrefrence(Context context) {
		AppPreferences appPrefs = new AppPreferences(context);
		appPrefs.setBAbout("");
		appPrefs.setBusinessName("");
		appPrefs.setCategoryId("");
		appPrefs.setCountryCode("");
		appPrefs.setCategoryName("");
		appPrefs.setCountryId("");
		appPrefs.setCountryName("");
		appPrefs.setPassword("");
		appPrefs.setRemainingFreeBids("");
		// The two work-km values, here and in the search filter below, are reset to "0" rather
		// than to an empty string.
		appPrefs.setWorkKm("0");
		appPrefs.setAreaId("");
		appPrefs.setAreaName("");
		appPrefs.setContactNo("");
		appPrefs.setEmailId("");
		appPrefs.setFirstName("");
		appPrefs.setIsTempJobAvail("");
		appPrefs.setLastName("");
		appPrefs.setProfilePic("");
		appPrefs.setTimezone("");
		appPrefs.setUserId("");
		appPrefs.setWebUrl("");
		appPrefs.setUserType("");
		appPrefs.setMailForNewTask("");
		appPrefs.setDisplayName("");
		appPrefs.setRatePrice("");
		appPrefs.setUnit("");
		appPrefs.setSymbol("");
		appPrefs.setCurrencyID("");

		appPrefs.setSearchFilter_CategoryId("");
		appPrefs.setSearchFilter_CategoryName("");
		appPrefs.setSearchFilter_CountryId("");
		appPrefs.setSearchFilter_CountryName("");
		appPrefs.setSearchFilter_WorkKm("0");
		appPrefs.setSearchFilter_WorkName("");

		appPrefs.setISResponseCode10Get(false);
	}

	/**
	 * Each call loads a fresh Typeface from the named asset file; this one and the two below fail
	 * if that asset is absent from the APK.
	 */
	public static Typeface getBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "roboto_bold.ttf");
	}

	public static Typeface getRegular(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");
	}

    public static Typeface getImpactFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "impact.TTF");
    }

	/**
	 * Turns "yyyy-MM-dd" into "dd MMM yyyy", with the month name in the default locale. Text after
	 * a valid date prefix is ignored by parse. On a parse failure dt stays null and the result is
	 * "", so sdf is never read while null.
	 */
	public static String DateFormat(String strDate) {
		SimpleDateFormat sdf = null;
		java.util.Date dt = null;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			dt = sdf.parse(strDate);

			sdf = new SimpleDateFormat("dd MMM yyyy");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dt == null ? "" : sdf.format(dt);
	}

	/**
	 * Returns true as soon as any network reported by ConnectivityManager is in the CONNECTED
	 * state. It returns false when the service or its list is unavailable.
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cManager != null) {
			NetworkInfo[] info = cManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Underlines the whole string with span flags 0. A null argument throws inside the try, so the
	 * method returns null instead of a SpannableString.
	 */
	public static SpannableString getUnderlinedText(String tabName) {
		try {
			SpannableString content = new SpannableString(tabName);
			content.setSpan(new UnderlineSpan(), 0, tabName.length(), 0);

			return content;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void toastLong(Context context, String msg) {
		if (toastLong != null) {
			toastLong.cancel();
		}

		// The custom duration in milliseconds is passed straight to makeText. Gravity CENTER
		// places the toast mid-screen; toastShort below uses the same layout with its own shared
		// field.
		toastLong = Toast.makeText(context, msg, 4500);
		toastLong.setGravity(Gravity.CENTER, 0, 0);
		toastLong.show();
	}

	public static void toastShort(Context context, String msg) {
		if (toastShort != null) {
			toastShort.cancel();
		}

		toastShort = Toast.makeText(context, msg, 2000);
		toastShort.setGravity(Gravity.CENTER, 0, 0);
		toastShort.show();
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;
		String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * After trimming the ends, the number must be an optional leading plus followed by 6 to 14
	 * digits only. "+919876543210" (12 digits) passes, while "12345" or any number with spaces or
	 * hyphens inside fails.
	 */
	public static boolean isMobileValid(String mobNo) {
		boolean isValid = false;
		String regex = "^(\\+?)(\\d{6,14})$";
		if (mobNo.trim().matches(regex)) {
			isValid = true;
		}
		return isValid;
	}

	public static String CloseDateConversion(String date) {
		// The input must match "yyyy-MM-dd HH:mm:ss"; the output is "dd-MM-yyyy", or blank when it does not.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date convertedDate = null;
		try {
			convertedDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
		return convertedDate == null ? "" : sdf1.format(convertedDate);
	}

	public static String CommentsDateConversion(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date convertedDate = null;
		try {
			convertedDate = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The output uses a 12-hour clock with an AM/PM marker and a locale-dependent month name;
		// it is blank when the input does not match.
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy hh:mm a");
		return convertedDate == null ? "" : sdf1.format(convertedDate);
	}
    /**
     * Same input pattern as CommentsDateConversion, but the result uses hyphens ("dd-MMM-yyyy
     * hh:mm a") and the input is trimmed first. A null or unparseable input is caught and yields
     * "".
     */
    public static String formatDate(String dateTime) {
        String sDisplayDate= "";
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = df.parse(dateTime.trim());
            SimpleDateFormat display = new SimpleDateFormat("dd-MMM-yyyy hh:mm a");
            sDisplayDate = display.format(date);
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return sDisplayDate;
    }

	public static String formatOnlyDate(String dateTime) {
		String sDisplayDate= "";
		try
		{
			// The input pattern uses 12-hour hh, unlike formatDate. Only the date portion reaches
			// the output "dd-MMM-yyyy"; any failure yields "".
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date date = df.parse(dateTime.trim());
			SimpleDateFormat display = new SimpleDateFormat("dd-MMM-yyyy");
			sDisplayDate = display.format(date);
		}
		catch(Exception e){
			e.printStackTrace();

		}
		return sDisplayDate;
	}

    /**
     * Identical parsing to formatOnlyDate; only the output is spaced, as "dd MMM yyyy".
     */
    public static String formatOnlyDate1(String dateTime) {
        String sDisplayDate= "";
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = df.parse(dateTime.trim());
            SimpleDateFormat display = new SimpleDateFormat("dd MMM yyyy");
            sDisplayDate = display.format(date);
        }
        catch(Exception e){
            e.printStackTrace();

        }
        return sDisplayDate;
    }

	/**
	 * Message popup that only its buttons can close, because it is not cancelable. When
	 * ifFinishActivity is set, OK also finishes activity. Cancel is shown only when
	 * isShowCancelButton is true and just dismisses.
	 */
	public static void showCustomAlertForSuccess(final Activity activity, String str_msg, final boolean ifFinishActivity, boolean isShowCancelButton) {
		try {
			final Dialog dialog = new Dialog(activity);
			Window window = dialog.getWindow();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText(str_msg);
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(activity));

			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setTypeface(CommonFunctions.getBold(activity));
			btnOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ifFinishActivity) {
						// Dismissing before finish() closes the dialog window while its activity
						// is still alive, avoiding a leaked-window error.
						dialog.dismiss();
						activity.finish();
					} else {
						dialog.dismiss();
					}
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(CommonFunctions.getBold(activity));
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			if (isShowCancelButton) {
				btnCancel.setVisibility(View.VISIBLE);
			} else {
				btnCancel.setVisibility(View.GONE);
			}

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows str_msg with a single OK button that signs the user out. The dialog keeps the default
	 * cancelable setting, so back closes it without signing out. activity must really be an
	 * Activity, because OK casts it.
	 */
	public static void showAlertForBlockedUser(final Context activity, String str_msg) {
		final Dialog dialog = new Dialog(activity);
		Window window = dialog.getWindow();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tv_popup_msg.setTypeface(CommonFunctions.getRegular(activity));
		tv_popup_msg.setText(str_msg);

		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setTypeface(CommonFunctions.getBold(activity));
		btnOk.setText("Ok");
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				try {
					// Sign-out order: clear the global job and context state, finish any dashboard
					// activity still registered, wipe preferences, finish this screen, then open
					// the logged-out dashboard. Any exception stops the remaining steps and is
					// only logged.
					GlobalApplicationClass.clearJobDetails();
					GlobalApplicationClass.clearContext();

					if (GlobalApplicationClass.ctxPostworkDashboardAfterLogin != null) {
						((Activity) GlobalApplicationClass.ctxPostworkDashboardAfterLogin).finish();
					}

					if (GlobalApplicationClass.ctxCustomerDashboard != null) {
						((Activity) GlobalApplicationClass.ctxCustomerDashboard).finish();
					}

					if (GlobalApplicationClass.ctxBusinessDashboard != null) {
						((Activity) GlobalApplicationClass.ctxBusinessDashboard).finish();
					}

					clearPrefrence(activity);
					((Activity) activity).finish();
					activity.startActivity(new Intent(activity, DashboardWithoutLoginActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setVisibility(View.GONE);

		dialog.show();
	}

	/**
	 * Returns the display's scale factor relative to 160 dpi, truncated to an int: 1.5 gives 1 and
	 * 2.75 gives 2. Scales below 1, such as 0.75, truncate to 0 and are raised to 1, so the result
	 * is at least 1 unless an exception leaves it at 0.
	 */
	public static int getDensityOfThisDevice(Context ctx){

		int Density = 0;
		try{
			DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();

			Density = metrics.densityDpi;
			Density = (int) metrics.density;

			// Density denotes how many times of 160 dpi.
			if(Density==0){
				Density = 1;
			}

		}catch(Exception e){
			e.printStackTrace();
		}

		return Density;
	}

	/**
	 * First permission prompt, explaining why permissions are needed. Allow hands the whole list
	 * to the system request dialog, and the outcome arrives in the Activity's
	 * onRequestPermissionsResult with requestCodeForPermission. Cancel only closes the prompt.
	 */
	public static void showPermissionFirstDialog(final Context context, String msg, final ArrayList<String> permissionArrayList, final int requestCodeForPermission){
		try{
			final Dialog dialog = new Dialog(context);
			Window window=dialog.getWindow();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg=(TextView)window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText(msg);
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(context));

			Button btnAllow = (Button) window.findViewById(R.id.btn_popup_ok);
			btnAllow.setText("Allow");
			btnAllow.setTypeface(CommonFunctions.getBold(context));
			btnAllow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// context is cast to Activity because the system permission request needs an
					// Activity to return its result to.
					ActivityCompat.requestPermissions(((Activity) context), returnStringFromArrayList(permissionArrayList), requestCodeForPermission);
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setText("Cancel");
			btnCancel.setTypeface(CommonFunctions.getBold(context));
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Follow-up prompt for when the system dialog can no longer be used. Settings opens this app's
	 * details page through startActivityForResult, so the calling Activity gets
	 * requestCodeForSettings back and can check permissions again.
	 */
	public static void showPermissionSecondDialog(final Context context, String msg, final int requestCodeForSettings){

		try{
			final Dialog dialog = new Dialog(context);
			Window window=dialog.getWindow();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);

			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);

			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg=(TextView)window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText(msg);
			tv_popup_msg.setTypeface(CommonFunctions.getRegular(context));

			Button btnSettings = (Button) window.findViewById(R.id.btn_popup_ok);
			btnSettings.setText("Settings");
			btnSettings.setTypeface(CommonFunctions.getBold(context));

			btnSettings.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					try{
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // A "package:" URI naming this app makes the settings screen open on its
                        // own details page rather than the app list.
                        i.setData(Uri.parse("package:" + context.getPackageName()));
                        ((Activity) context).startActivityForResult(i, requestCodeForSettings);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setText("Cancel");
			btnCancel.setTypeface(CommonFunctions.getBold(context));
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Copies the list into an array in the same order, as ActivityCompat.requestPermissions needs.
	 * An empty list gives an empty array.
	 */
	public static String[] returnStringFromArrayList(ArrayList<String> permissionArrayList){
		String[] permissionArray = new String[permissionArrayList.size()];

		for(int i=0; i<permissionArrayList.size(); i++){
			permissionArray[i] = permissionArrayList.get(i).toString();
		}

		return permissionArray;
	}

	/**
	 * Returns false at the first permission not granted. An empty argument list returns true.
	 */
	public static boolean hasPermissions(Context context, @NonNull String... permissions) {

		for (String perm : permissions) {
			if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Filters Constant_Strings.PERMISSION_ALL down to the permissions not yet granted, keeping
	 * their order. The result has the shape showPermissionFirstDialog expects.
	 */
	public static ArrayList<String> returnUnAllowedPermission(Context ctx){
		ArrayList<String> permissionArraList = new ArrayList<>();

		for(String permission : Constant_Strings.PERMISSION_ALL){
			if(ctx.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
				permissionArraList.add(permission);
			}
		}

		return permissionArraList;
	}

	/** Shows the app's blocking progress dialog (R.layout.custom_progress, its R.anim.custom_progress running). */
	public static ProgressDialog showProgress(Context context) {
		ProgressDialog pDialog = new ProgressDialog(context);
		// Inflated with a null parent, so the layout's own root parameters are not applied until
		// the dialog adopts it.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.custom_progress, null);
		try {
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			// If the background is not an AnimationDrawable, the cast fails and is only logged.
			// The dialog still appears, just without animation.
			image.setBackgroundResource(R.anim.custom_progress);
			((AnimationDrawable) image.getBackground()).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pDialog.setIndeterminate(false);
		// Back cannot close this dialog, so the caller must keep the returned instance and dismiss
		// it itself.
		pDialog.setCancelable(false);
		pDialog.show();
		// setContentView comes after show() because ProgressDialog installs its own default
		// content when it is first shown, which would replace a layout set earlier.
		pDialog.setContentView(layout);
		return pDialog;
	}

	/** A popup_ok_cancel dialog: OK, labelled okLabel, closes it and starts okIntent; Cancel only closes it. */
	public static void showOkCancelDialog(final Activity activity, String msg, String okLabel, final Intent okIntent) {
		try {
			final Dialog dialog = new Dialog(activity);
			Window window = dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.popup_ok_cancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(window.getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
			window.setBackgroundDrawableResource(android.R.color.transparent);

			TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
			tv_popup_msg.setText(msg);
			tv_popup_msg.setTypeface(getRegular(activity));

			Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
			btnOk.setText(okLabel);
			btnOk.setTypeface(getBold(activity));
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the launch, so a failed startActivity, which is
					// only logged, still leaves the dialog closed.
					dialog.dismiss();
					try {
						activity.startActivity(okIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
			btnCancel.setTypeface(getBold(activity));
			// Cancel is made visible explicitly, since other callers of the shared layout hide it.
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
