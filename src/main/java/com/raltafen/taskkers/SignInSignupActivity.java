/*
 * Runs the screen where a user either signs in with e-mail and password, creates an account, or
 * signs in through Facebook or a Google account. setViews wires every widget once. Each button
 * runs a validation method and then one of the nested AsyncTask classes, which posts a form to the
 * server and routes the user by the returned response_code. A task field that is null when idle
 * keeps a second tap from starting a duplicate request. Several views are static fields so the
 * static enable/disable helpers can reach them; they are assigned in setViews and cleared in
 * onPause when the activity finishes. Every successful login ends in navigate(), which picks the
 * next screen from stored preferences.
 */
package com.raltafen.taskkers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.raltafen.taskkers.adapter.SelectGoogleAccountAdapter;
import com.raltafen.taskkers.util.AbstractGetNameTask;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.Debugger;
import com.raltafen.taskkers.util.GetNameInForeground;
import com.raltafen.taskkers.util.GlobalApplicationClass;
import com.raltafen.taskkers.util.JSONParser;
import com.raltafen.taskkers.util.ObjectsFomJson;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Hosts the sign-in and sign-up panels; only one panel is visible at a time, switched by
 * setupSignin and setupSignup.
 */
public class SignInSignupActivity extends Activity {

    /**
     * Static, so it outlives the instance that assigned it; it is set in setViews and set back to
     * null in onPause when the activity is finishing.
     */
    public static LinearLayout layoutSignin;
    private LinearLayout layoutSignup, ll_email, ll_password, ll_bottom;
	private EditText edtEmailSignup, edtPwdSignup, edtFnameSignUp, edtRefrralCode, edtEmailSignIn, edtPwdSignIn;
    private TextView tvHeader, tvGoogle, tvForgotPwd, tvResendLink;
	private ImageView btnBack, imgShowPwdSignIn, imgShowPwdSignUp;
    private View view_email, view_password;
    /**
     * Google account picked in showSelectAccountDialog; syncGoogleAccount(false) reuses it when
     * onActivityResult retries the token task, and the cancel button resets it to an empty string.
     */
    String selectedGmailAcc = "";

    /**
     * Non-null only while a referral-code request runs; onPostExecute sets it back to null, so a
     * second confirm tap during a request is ignored.
     */
    AsyncUpdateReferralCode objUpdateReferralCode = null;
	/**
	 * Keeps the referral-code dialog so AsyncUpdateReferralCode can dismiss it once the server
	 * accepts the code.
	 */
	Dialog dialog;

	/**
	 * OAuth scope string handed to GetNameInForeground together with the chosen account.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	/**
	 * Receives activity results from onActivityResult and routes Facebook login results to the
	 * callback registered in setViews.
	 */
	private CallbackManager callbackManager;
	private static LoginButton loginFBButton;
	/**
	 * The static buttons, layouts and text views below are the ones enableLoginButtons and
	 * disableLoginButtons toggle, so they must be assigned before either helper runs.
	 */
	public static Button btnSignin;
	private Button btnSignup;
	public static LinearLayout layoutSigninFb, layoutSigninGoogle, layoutSignUpGoogle;
	public static EditText edtMobile;
	public static TextView tvSignin, tvSignup, tvCountryName,tvCountryCode;
	public static ProgressBar progressBar1;
    /**
     * Same null-while-idle guard as the other task fields, for the Facebook server login.
     */
    private AsyncLoginWithFB objLoginWithFB = null;
	private AccountManager mAccountManager;
    private LinearLayout layoutShowPassword,layoutShowPasswordLogin;
	private AppPreferences appPref;
    /**
     * isShowPwd and isShowPwdSignup track the two show-password toggles; isDisplayLogin and
     * isFromBusiness come from the launch intent and are read by setViews.
     */
    private boolean isShowPwd = false, isShowPwdSignup = false, isDisplayLogin = false, isFromBusiness = false;
    /**
     * Written on the background thread by AsyncLoginWithFB when the server reports contest_live
     * "0", then read in its onPostExecute to decide whether to offer the referral-code dialog.
     */
    private boolean isContestRunning = false;
    private AsyncLogin objAsyncLogin = null;
    private AsyncSignup objAsyncSignup = null;
    /**
     * Request code given to the Play services error dialog; onActivityResult sends every
     * non-Facebook request code, this one included, down the Google path.
     */
    private int REQUESTCODE = 10;

    /**
     * Turns the login controls back on after a Google or Facebook attempt ends; it reads the
     * static view fields, so it is only usable between setViews and the finishing onPause that
     * nulls them.
     */
    public static void enableLoginButtons() {
        btnSignin.setEnabled(true);
        loginFBButton.setEnabled(true);
        layoutSigninGoogle.setEnabled(true);
        tvSignin.setEnabled(true);
        tvSignup.setEnabled(true);
    }

    /**
     * Locks every login entry point while a Google token task runs, so the user cannot start a
     * second sign-in in parallel.
     */
    public static void disableLoginButtons() {
        btnSignin.setEnabled(false);
        loginFBButton.setEnabled(false);
        layoutSigninGoogle.setEnabled(false);
        tvSignin.setEnabled(false);
        tvSignup.setEnabled(false);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The Facebook SDK is initialised before setContentView because the layout inflates a
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.signin_signup_activity);

        try {
            appPref = new AppPreferences(getContext());

            // Extra "type" equal to "login" opens the sign-in tab; any other value or no extra
            // opens sign-up.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("type")) {
                    if (getIntent().getExtras().getString("type").equals("login")) {
                        isDisplayLogin = true;
                    }
                }
            }
            // Extra "from" equal to "business" hides the tab header and the social sign-in options
            // in setViews.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("from")) {
                    if (getIntent().getExtras().getString("from").equals("business")) {
                        isFromBusiness = true;
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}


		// Created before setViews, because setViews registers the Facebook callback against it.
		callbackManager = CallbackManager.Factory.create();
		setViews();
	}

	/**
	 * Looks up all views, applies fonts, attaches every listener and finally shows the sign-in or
	 * sign-up panel; any exception is printed and leaves the rest of the screen unwired.
	 */
	private void setViews() {
        try {
            loginFBButton = (LoginButton) findViewById(R.id.login_button);
            LinearLayout tabLayout = (LinearLayout) findViewById(R.id.layoutTabHeader);
            layoutSigninGoogle = (LinearLayout) findViewById(R.id.layoutSigninGoogle);
            layoutSignUpGoogle = (LinearLayout) findViewById(R.id.layoutSignupGoogle);
            layoutSigninFb = (LinearLayout) findViewById(R.id.layoutSigninFb);
            layoutSignin = (LinearLayout) findViewById(R.id.layoutSignin);
            layoutSignup = (LinearLayout) findViewById(R.id.layoutSignup);

            LinearLayout countryCodeLayout = (LinearLayout) findViewById(R.id.ll_signup_country);
            // Tapping the country row opens SearchListActivity in "register_country" mode to
            // choose a dialling code.
            countryCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), SearchListActivity.class).putExtra("type", "register_country"));
                }
            });

            ll_email = (LinearLayout) findViewById(R.id.ll_signup_email);
            ll_password = (LinearLayout) findViewById(R.id.ll_signup_pswd);
            ll_bottom = (LinearLayout) findViewById(R.id.ll_signup_bottom);

            view_email = findViewById(R.id.view_signup_email);
            view_password = findViewById(R.id.view_signup_pswd);

            tvHeader = (TextView) findViewById(R.id.txtHeader);
            tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

            // In the business flow only e-mail sign-in and sign-up stay; the Google sign-up layout
            // is not hidden here.
            if (isFromBusiness) {
                tabLayout.setVisibility(View.GONE);
                layoutSigninGoogle.setVisibility(View.GONE);
                layoutSigninFb.setVisibility(View.GONE);
            }

            tvCountryName = (TextView) findViewById(R.id.tvCountryName);
            tvCountryName.setText("Select Country");

            tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
            tvCountryCode.setTypeface(CommonFunctions.getRegular(getContext()));

            tvSignin = (TextView) findViewById(R.id.tvSignin);
            tvSignin.setTypeface(CommonFunctions.getBold(getContext()));
            tvSignin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupSignin();
                }
            });
            tvSignup = (TextView) findViewById(R.id.tvSignup);
            tvSignup.setTypeface(CommonFunctions.getBold(getContext()));
            tvSignup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupSignup();
                }
            });
            tvResendLink = (TextView) findViewById(R.id.tvResendLink);
            tvResendLink.setTypeface(CommonFunctions.getRegular(getContext()));
            tvResendLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).putExtra("type", "resend_link_from_login"));
                }
            });

            tvForgotPwd = (TextView) findViewById(R.id.tvForgotPwd);
            tvForgotPwd.setTypeface(CommonFunctions.getRegular(getContext()));
            tvForgotPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).putExtra("type", "forgot_password"));
                }
            });

            loginFBButton.setTypeface(CommonFunctions.getBold(getContext()));
            tvGoogle = (TextView) findViewById(R.id.tvGoogle);
            tvGoogle.setTypeface(CommonFunctions.getBold(getContext()));

            progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

            edtEmailSignIn = (EditText) findViewById(R.id.edtEmail);
            edtEmailSignIn.setTypeface(CommonFunctions.getRegular(getContext()));

            edtPwdSignIn = (EditText) findViewById(R.id.edtPwd);
            edtPwdSignIn.setTypeface(CommonFunctions.getRegular(getContext()));

            edtFnameSignUp = (EditText) findViewById(R.id.edtFname);
            edtFnameSignUp.setTypeface(CommonFunctions.getRegular(getContext()));
            // The sign-up form reveals itself step by step: finishing the name shows the e-mail
            // row, finishing the e-mail shows the password row, and finishing the password shows
            // the bottom section.
            edtFnameSignUp.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        // For IME actions SEARCH or DONE the key event is never read; for other
                        // actions a null event makes event.getAction() throw, which the catch
                        // absorbs and the method returns false.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                                || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            ll_email.setVisibility(View.VISIBLE);
                            view_email.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtFnameSignUp.getWindowToken(), 0);
                            edtEmailSignup.requestFocus();
                            return true;
                        }
                    } catch (Exception e) {e.printStackTrace();}
                    return false;
                }
            });
            edtEmailSignup = (EditText) findViewById(R.id.edtEmailSignup);
            edtEmailSignup.setTypeface(CommonFunctions.getRegular(getContext()));
            edtEmailSignup.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                                || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            ll_password.setVisibility(View.VISIBLE);
                            view_password.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtEmailSignup.getWindowToken(), 0);
                            edtPwdSignup.requestFocus();
                            return true;
                        }
                    } catch (Exception e) {e.printStackTrace();}
                    return false;
                }
            });
            edtPwdSignup = (EditText) findViewById(R.id.edtPwdSignup);
            edtPwdSignup.setTypeface(CommonFunctions.getRegular(getContext()));
            edtPwdSignup.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    try {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                                || event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            ll_bottom.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(edtPwdSignup.getWindowToken(), 0);
                            return true;
                        }
                    } catch (Exception e) {e.printStackTrace();}
                    return false;
                }
            });
            edtRefrralCode = (EditText) findViewById(R.id.edtRefrralCode);
            edtRefrralCode.setTypeface(CommonFunctions.getRegular(getContext()));
            edtMobile = (EditText) findViewById(R.id.edtMobile);
            edtMobile.setTypeface(CommonFunctions.getRegular(getContext()));
            btnSignin = (Button) findViewById(R.id.btnSignin);
            btnSignin.setTypeface(CommonFunctions.getBold(getContext()));
            // Sign-in runs only when the fields validate and the device is online; the null check
            // on objAsyncLogin drops taps made while a login is already in flight.
            btnSignin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (validateSigninFields()) {
                        if (CommonFunctions.isConnectedToInternet(getContext())) {
                            if (objAsyncLogin == null) {
                                objAsyncLogin = new AsyncLogin();
                                objAsyncLogin.execute();
                            }
                        } else
                            CommonFunctions.toastShort(getContext(), "No Internet Connection");
                    }
                }
            });

            btnSignup = (Button) findViewById(R.id.btnSignup);
            btnSignup.setTypeface(CommonFunctions.getBold(getContext()));
            // Same gating as sign-in: validation first, then connectivity, then the single-task
            // guard.
            btnSignup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (validateSignupFields()) {
                        if (CommonFunctions.isConnectedToInternet(getContext())) {
                            if (objAsyncSignup == null) {
                                objAsyncSignup = new AsyncSignup();
                                objAsyncSignup.execute();
                            }
                        } else
                            CommonFunctions.toastShort(getContext(), "No Internet Connection");
                    }
                }
            });

            // Only the email permission is requested, because the server login below needs an
            // e-mail address.
            loginFBButton.setReadPermissions(Arrays.asList("email"));
            loginFBButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After Facebook login, a Graph "me" request fetches the profile; the server
                    // login starts only from its callback.
                    GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {

                                // A missing or invalid e-mail logs the Facebook session out before
                                // showing the failure popup, so the next tap starts a fresh
                                // Facebook login.
                                if (object.has("email")) {
                                    // The e-mail is HTML-decoded before validation, but the raw
                                    // string is what gets sent to the server.
                                    if (!CommonFunctions.isEmailValid(String.valueOf(Html.fromHtml(object.getString("email"))))) {
                                        LoginManager.getInstance().logOut();
                                        showCustomAlertForFBEmailGetFailed();
                                    } else if (response != null) {
                                        String first_name = object.getString("first_name");
                                        String last_name = object.getString("last_name");
                                        String email = object.getString("email");
                                        // Profile picture URL is built from the Facebook user id
                                        // rather than taken from the picture field in the
                                        // response.
                                        String profile_pic = "https://graph.facebook.com/" + object.getString("id") + "/picture";

                                        if (CommonFunctions.isConnectedToInternet(getContext())) {
                                            if (objLoginWithFB == null) {
                                                objLoginWithFB = new AsyncLoginWithFB();
                                                objLoginWithFB.execute(first_name, last_name, email, profile_pic);
                                            }
                                        } else {
                                            // Logging out when offline keeps a Facebook session
                                            // from lingering without a matching server login.
                                            LoginManager.getInstance().logOut();
                                            CommonFunctions.toastShort(getContext(), "No Internet Connection");
                                        }
                                    }
                                } else {
                                    LoginManager.getInstance().logOut();
                                    showCustomAlertForFBEmailGetFailed();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    });
                    Bundle parameters = new Bundle();
                    // Fields the Graph request returns; first_name, last_name, email and id are
                    // the ones read above.
                    parameters.putString("fields", "first_name,last_name,name,email,picture.width(400).height(400)");
                    graphRequest.setParameters(parameters);
                    graphRequest.executeAsync();
                }

                @Override
                public void onCancel() { }

                @Override
                public void onError(FacebookException e) {
                    Debugger.debugE("FB LOGIN FAILED : " + e.getMessage());
                    showCustomAlertForFBEmailGetFailed();
                }
            });

            // Both Google layouts start the same flow, so signing in and signing up with Google
            // share one server path.
            layoutSigninGoogle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoogleSignIN();
                }
            });
            layoutSignUpGoogle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GoogleSignIN();
                }
            });

            imgShowPwdSignUp = (ImageView) findViewById(R.id.showPwdSignup);
            layoutShowPassword = (LinearLayout) findViewById(R.id.layoutShowPassword);
            // Toggles the sign-up password between plain and masked text; setSelection puts the
            // caret back at the end after the transformation method changes.
            layoutShowPassword.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isShowPwdSignup = !isShowPwdSignup;
                    if (isShowPwdSignup) {
                        imgShowPwdSignUp.setBackgroundResource(R.drawable.pswd_hide);
                        edtPwdSignup.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        edtPwdSignup.setSelection(edtPwdSignup.length());
                    } else {
                        imgShowPwdSignUp.setBackgroundResource(R.drawable.pswd_show);
                        edtPwdSignup.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edtPwdSignup.setSelection(edtPwdSignup.length());
                    }
                }
            });
            imgShowPwdSignIn = (ImageView) findViewById(R.id.showPwd);
            layoutShowPasswordLogin = (LinearLayout) findViewById(R.id.layoutShowPasswordLogin);
            // Same toggle for the sign-in password field, tracked by its own flag.
            layoutShowPasswordLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isShowPwd = !isShowPwd;
                    if (isShowPwd) {
                        imgShowPwdSignIn.setBackgroundResource(R.drawable.pswd_hide);
                        edtPwdSignIn.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        edtPwdSignIn.setSelection(edtPwdSignIn.length());
                    } else {
                        imgShowPwdSignIn.setBackgroundResource(R.drawable.pswd_show);
                        edtPwdSignIn.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edtPwdSignIn.setSelection(edtPwdSignIn.length());
                    }
                }
            });
            btnBack = (ImageView) findViewById(R.id.btnBack);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });

            // Chooses the starting panel last, after all views it touches have been assigned.
            if (isDisplayLogin) {
                setupSignin();
            } else {
                setupSignup();
            }
        }catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Starts Google sign-in: offline shows a toast; if Play services are not usable its error
	 * dialog is shown with REQUESTCODE; otherwise the progress bar appears and the account picker
	 * opens.
	 */
	protected void GoogleSignIN() {
        try {
            if (CommonFunctions.isConnectedToInternet(getContext())) {
                try {
                    int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
                    Toast.makeText(getContext(), String.valueOf(ConnectionResult.SUCCESS), Toast.LENGTH_SHORT).show();
                    if (available != ConnectionResult.SUCCESS) {
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(available, this, REQUESTCODE);
                        dialog.show();
                    } else {
                        progressBar1.setVisibility(View.VISIBLE);
                        syncGoogleAccount(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                CommonFunctions.toastShort(getContext(), "No Internet Connection");
        }catch (Exception e){e.printStackTrace();}
	}

	/**
	 * Switches to the sign-up tab and empties every sign-up field; tvCountryCode is reset to
	 * "Code", the text validateSignupFields and AsyncSignup treat as no country chosen.
	 */
	protected void setupSignup() {
		tvSignup.setBackgroundResource(R.drawable.slide_active);
		tvSignup.setTextColor(getResources().getColor(R.color.white));

		tvSignin.setBackgroundResource(R.drawable.slide_inactive);
		tvSignin.setTextColor(getResources().getColor(R.color.tab_inactive));

		layoutSignin.setVisibility(View.GONE);
		layoutSignup.setVisibility(View.VISIBLE);

		edtEmailSignup.setText("");
		edtFnameSignUp.setText("");
		edtMobile.setText("");
		edtPwdSignup.setText("");
		edtRefrralCode.setText("");
        tvCountryCode.setText("Code");
	}

	/**
	 * Switches to the sign-in tab and clears only the sign-in fields, so sign-up input survives
	 * the switch.
	 */
	protected void setupSignin() {
		tvSignup.setBackgroundResource(R.drawable.slide_inactive);
		tvSignup.setTextColor(getResources().getColor(R.color.tab_inactive));

		tvSignin.setBackgroundResource(R.drawable.slide_active);
		tvSignin.setTextColor(getResources().getColor(R.color.white));

		layoutSignin.setVisibility(View.VISIBLE);
		layoutSignup.setVisibility(View.GONE);

		edtEmailSignIn.setText("");
		edtPwdSignIn.setText("");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);

		// 64206 is the Facebook login request code, already handled by the callback manager
		if (requestCode != 64206) {
			if (resultCode == Activity.RESULT_OK) {
				progressBar1.setVisibility(View.VISIBLE);
				syncGoogleAccount(false);
			} else {
				enableLoginButtons();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Shown when login returns response_code 2; RESEND opens the resend-activation screen with the
	 * typed sign-in e-mail, and OK only closes the dialog.
	 */
	private void NotActivatedAcPopup(String message) {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Dialog window is stretched to full width with a transparent background so the custom
		// layout draws its own frame; the other popups below use the same setup.
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView msg = (TextView) window.findViewById(R.id.tv_popup_msg);
        msg.setText(message);
        msg.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("RESEND");
        btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).putExtra("type", "resend_link_from_login").putExtra("email", edtEmailSignIn.getText().toString().trim()));
            }
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("OK");
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

    /**
     * Shown after a successful sign-up when the server sets display_msg to "1"; the only button
     * moves to the sign-in tab and opens the resend-activation screen for the new e-mail.
     */
    private void showCustomAlertForSignup(String message) {
        final Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_ok_cancel);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = (TextView) window.findViewById(R.id.tv_popup_msg);
        msg.setText(message);
        msg.setTypeface(CommonFunctions.getRegular(getContext()));
        Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
        btnOk.setTypeface(CommonFunctions.getBold(getContext()));
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // setupSignin clears only sign-in fields, so the sign-up e-mail read on the next
                // line still holds what the user typed.
                setupSignin();
                startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("email",edtEmailSignup.getText().toString().trim()));
            }
        });
        Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
        btnCancel.setVisibility(View.GONE);
        dialog.setCancelable(false);
        dialog.show();
    }

	/**
	 * Shown when the device has no Google account; Settings opens system settings through
	 * startActivityForResult, so returning lands in onActivityResult.
	 */
	private void showCustomAlertForSetupGoogleAccount() {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		msg.setText("Google Account Not Configured. Please Set Your Google Account From Settings & Try Again.");
        msg.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Settings");
        btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * With showPreffered true it lists the device's Google accounts and shows the picker, or the
	 * setup alert when there are none. With false it skips the picker and reruns the token task
	 * for the account already in selectedGmailAcc.
	 */
	public void syncGoogleAccount(final boolean showPreffered) {
		if (showPreffered) {
            final String[] accountNames = getAccountNames();
            if (accountNames.length > 0) {
                showSelectAccountDialog(accountNames);
            } else {
                progressBar1.setVisibility(View.INVISIBLE);
                enableLoginButtons();
                showCustomAlertForSetupGoogleAccount();
            }
		} else {
			disableLoginButtons();
			getTask(this, selectedGmailAcc, SCOPE).execute();
		}
	}

	/**
	 * The dialog is not cancelable, so it closes only through a list pick, which starts the token
	 * task, or through Cancel, which restores the buttons.
	 */
	private void showSelectAccountDialog(final String[] accountNames) {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_single_choice);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView title = (TextView) window.findViewById(R.id.tv_popup_msg);
        title.setTypeface(CommonFunctions.getBold(getContext()));
		ListView listView = (ListView) window.findViewById(R.id.listView);
		listView.setAdapter(new SelectGoogleAccountAdapter(getContext(), Arrays
				.asList(accountNames)));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
					// The picked name is stored before the task starts so a later retry from
					// onActivityResult uses the same account.
					selectedGmailAcc = accountNames[position];
					dialog.dismiss();
					getTask(SignInSignupActivity.this, selectedGmailAcc, SCOPE)
							.execute();
					disableLoginButtons();
			}
		});
		TextView txtCancel = (TextView) window.findViewById(R.id.txtCancel);
        txtCancel.setTypeface(CommonFunctions.getRegular(getContext()));
		txtCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				selectedGmailAcc = "";
				enableLoginButtons();
				progressBar1.setVisibility(View.INVISIBLE);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

    /**
     * Clears the shared job and context data, hides the keyboard and routes on stored preferences.
     * Country id "0" or empty, or an empty timezone, goes to country/timezone selection; otherwise
     * a temp job flag of "yes" goes to posting work and anything else to the dashboard.
     */
    public void navigate() {
        GlobalApplicationClass.clearJobDetails();
        GlobalApplicationClass.clearContext();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btnSignin.getWindowToken(), 0);

        // Example: country id "0" with any timezone goes to the selection screen, and the temp job
        // flag is not checked.
        if (appPref.getCountryId().equals("0") || appPref.getCountryId().equals("") || appPref.getTimezone().equals("")) {
            startActivity(new Intent(getContext(), SelectTimezoneCountryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            if (appPref.getIsTempJobAvail().equalsIgnoreCase("yes")) {
                startActivity(new Intent(getContext(), PostWork_After_Login.class).putExtra("from", "confirm").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                startActivity(new Intent(getContext(), DashboardAfterLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

	/**
	 * Builds the Google token task for one account and scope; each call returns a new instance
	 * because an AsyncTask runs only once.
	 */
	private AbstractGetNameTask getTask(SignInSignupActivity activity, String email, String scope) {
		return new GetNameInForeground(activity, email, scope);
	}

	/**
	 * Offered after a Facebook login when the server sets display_msg to "1" and a contest is
	 * live. Confirm sends the code through AsyncUpdateReferralCode; Cancel skips the code and
	 * continues straight into the app.
	 */
	public void showReferralCodeDialog() {
		dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_inputbox);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        TextView title = (TextView) window.findViewById(R.id.tv_popup_msg);
        title.setTypeface(CommonFunctions.getRegular(getContext()));

        final EditText edtReferralCode = (EditText) window.findViewById(R.id.edtReferralCode);
        edtReferralCode.setTypeface(CommonFunctions.getRegular(getContext()));

        Button btnConfirm = (Button) window.findViewById(R.id.btn_popup_ok);
        btnConfirm.setTypeface(CommonFunctions.getBold(getContext()));
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A blank code shows an error on the field and sends nothing.
                if (edtReferralCode.getText().toString().trim().length() > 0) {
                    edtReferralCode.setError(null);
                    try {
                        if (CommonFunctions.isConnectedToInternet(getContext())) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            // Ignores confirm taps while a referral request is still running.
                            if (objUpdateReferralCode == null) {
                                objUpdateReferralCode = new AsyncUpdateReferralCode();
                                objUpdateReferralCode.execute(edtReferralCode.getText().toString().trim());
                            }
                        } else
                            CommonFunctions.toastShort(getContext(), "No Internet Connection");
                    } catch (Exception e) {e.printStackTrace();}
                } else {
                    edtReferralCode.setError("Enter Referral Code");
                }
            }
        });

        Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
        btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // finish() only marks the activity to close, so navigate() still runs and starts
                // the next screen.
                dialog.dismiss();
                closeActivity();
                navigate();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

	/**
	 * Shown when Facebook returns no valid e-mail or reports an error; OK re-enables the login
	 * buttons.
	 */
	private void showCustomAlertForFBEmailGetFailed() {
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView msg = (TextView) window.findViewById(R.id.tv_popup_msg);
		msg.setText("Sorry, Failed to retrieve your Facebook account details. Please join us by Taskkers.");
        msg.setTypeface(CommonFunctions.getRegular(getContext()));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
        btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enableLoginButtons();
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Collects the names of all accounts of type "com.google"; returns an empty array when there
	 * are none, which syncGoogleAccount treats as not set up.
	 */
	private String[] getAccountNames() {
		mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager
				.getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		return names;
	}

    /**
     * Checks fields top to bottom and stops at the first failure, putting focus and the error on
     * that field. Name and password must be non-blank after trimming, and the e-mail must also
     * pass isEmailValid.
     */
    protected boolean validateSignupFields() {
        if (edtFnameSignUp.getText().toString().trim().length() <= 0) {
            edtFnameSignUp.setError("Enter First Name");
            edtFnameSignUp.requestFocus();
            return false;
        }
        edtFnameSignUp.setError(null);

        if (edtEmailSignup.getText().toString().trim().length() <= 0) {
            edtEmailSignup.setError("Enter E-mail");
            edtEmailSignup.requestFocus();
            return false;
        }
        if (!CommonFunctions.isEmailValid(edtEmailSignup.getText().toString().trim())) {
            edtEmailSignup.setError("Invalid E-mail Address");
            edtEmailSignup.requestFocus();
            return false;
        }
        edtEmailSignup.setError(null);

        if (edtPwdSignup.getText().toString().trim().length() <= 0) {
            edtPwdSignup.setError("Enter Password");
            edtPwdSignup.requestFocus();
            return false;
        }
        edtPwdSignup.setError(null);

        // Phone is optional but must come with a country: "Code" plus empty number passes; "Code"
        // plus a number shows a toast; a chosen code with an empty number or one failing
        // isMobileValid shows an error on the number field.
        if (tvCountryCode.getText().toString().equalsIgnoreCase("Code") && edtMobile.getText().toString().trim().length() > 0) {
            CommonFunctions.toastShort(getContext(), "Select Country Code");
            return false;
        }
        if (!tvCountryCode.getText().toString().equalsIgnoreCase("Code") && edtMobile.getText().toString().trim().length() <= 0) {
            edtMobile.setError("Enter Contact Number");
            edtMobile.requestFocus();
            return false;
        } else if (!tvCountryCode.getText().toString().equalsIgnoreCase("Code") && edtMobile.getText().toString().trim().length() > 0 && !CommonFunctions.isMobileValid(edtMobile.getText().toString().trim())) {
            edtMobile.setError("Invalid Contact Number");
            edtMobile.requestFocus();
            return false;
        }
        edtMobile.setError(null);
        return true;
    }

	/**
	 * Requires a non-blank, valid e-mail and a non-blank password, checked in that order.
	 */
	protected boolean validateSigninFields() {
		if (edtEmailSignIn.getText().toString().trim().length() <= 0) {
			edtEmailSignIn.setError("Enter E-mail");
			edtEmailSignIn.requestFocus();
			return false;
		}
		if (!CommonFunctions.isEmailValid(edtEmailSignIn.getText().toString().trim())) {
			edtEmailSignIn.setError("Invalid E-mail Address");
			edtEmailSignIn.requestFocus();
			return false;
		}
		edtEmailSignIn.setError(null);

		if (edtPwdSignIn.getText().toString().trim().length() <= 0) {
			edtPwdSignIn.setError("Enter Password");
			edtPwdSignIn.requestFocus();
			return false;
		}
		edtPwdSignIn.setError(null);
		return true;
	}

	/**
	 * Hides the keyboard before finishing so it does not stay open over the next screen.
	 */
	protected void closeActivity() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

            finish();
        }catch (Exception e){e.printStackTrace();}
	}

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            btnSignin = null;
            edtMobile = null;
            progressBar1 = null;
            tvSignin = null;
            tvSignup = null;
            tvCountryCode = null;
            layoutSignin = null;
            loginFBButton = null;
            layoutSigninGoogle = null;
        }
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Context getContext() {
		return this;
	}

    /**
     * Posts a referral code for the logged-in user after a social sign-up; the field result holds
     * the response code, while doInBackground's local result carries the server message.
     */
    public class AsyncUpdateReferralCode extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;
        int result;
        private AnimationDrawable anim;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Replaces the standard spinner with an animated layout; setContentView is called
                // after show() so the custom layout is what the shown dialog displays.
                pDialog = new ProgressDialog(getContext());
                LayoutInflater inflater = (LayoutInflater) SignInSignupActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);

                try {
                    ImageView imageView = (ImageView) layout.findViewById(R.id.image);
                    imageView.setBackgroundResource(R.anim.custom_progress);
                    anim = (AnimationDrawable) imageView.getBackground();
                    anim.setOneShot(false);
                    anim.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
                pDialog.setContentView(layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String result = null;
            try {
                // Endpoint URL is the base connection string resource joined with the service path
                // resource.
                String url = getString(R.string.connection) + getString(R.string.service_contest_after_fb_gmail_register);
                HashMap<String, String> hmap = new HashMap<>();
                JSONParser parser = new JSONParser();

                // User id and e-mail are read from the preferences written by the earlier login.
                hmap.put("user_id", appPref.getUserId());
                hmap.put("email_id", appPref.getEmailId());
                hmap.put("spcode", params[0]);
                hmap.put("type", "0");
                hmap.put("device_type", "Android");

                JSONObject json = parser.performPostServiceCall(url, hmap, ((Activity) getContext()));

                if (json != null) {
                    try {
                        // Codes 1, 0 and 7 are recorded; any other code leaves the field at its
                        // default of 0, which onPostExecute shows as a plain message.
                        if (json.getString("response_code").equals("1")) {
                            this.result = 1;
                        } else if (json.getString("response_code").equals("0")) {
                            this.result = 0;
                        } else if (json.getString("response_code").equals("7")) {
                            this.result = 7;
                        }

                        // A null return means no response or a parse failure, and onPostExecute
                        // then shows nothing.
                        result = json.getString("message");
                    } catch (Exception e) {
                        result = null;
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // When the shared HANDLE_ONPOST flag is false, this result is dropped and the flag
                // is set back to true, so exactly one outcome is skipped.
                if (Constant_Strings.HANDLE_ONPOST) {
                    if (result != null) {

                        if (this.result == 7) {
                            CommonFunctions.showAlertForBlockedUser(getContext(), result);
                        } else if (this.result == 1) {
                            // On success the referral dialog closes and the user continues into
                            // the app as after a normal login.
                            dialog.dismiss();
                            closeActivity();
                            navigate();
                        } else
                            CommonFunctions.showCustomAlertForSuccess(SignInSignupActivity.this, result, false, false);
                    }
                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the guard allows a new confirm; the animation and progress dialog are
            // stopped after the result is handled.
            objUpdateReferralCode = null;
            anim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

	/**
	 * Signs the Facebook user in or up on the server with name, e-mail and picture URL, then
	 * either offers the referral dialog or navigates on.
	 */
	private class AsyncLoginWithFB extends AsyncTask<String, String, String> {

        ProgressDialog pDialog = null;
        private AnimationDrawable anim;
        int result = 0;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getContext());
            LayoutInflater inflater = (LayoutInflater) SignInSignupActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);

            try {
                ImageView imageView = (ImageView) layout.findViewById(R.id.image);
                imageView.setBackgroundResource(R.anim.custom_progress);
                anim = (AnimationDrawable) imageView.getBackground();
                anim.setOneShot(false);
                anim.start();
            } catch (Exception e) {e.printStackTrace();}
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(layout);
        }

        @Override
        protected String doInBackground(String... params) {

            // This default message stays when the call fails or returns null; null marks success
            // and any other text is an error message.
            String result = "Problem in connecting to Internet. Please Try Again Later...";
            try {
                String url =  getString(R.string.connection) + getString(R.string.service_sign_up_sign_in_fb_gmail);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("first_name", params[0]);
                hmap.put("last_name", params[1]);
                hmap.put("email_id", params[2]);
                hmap.put("profile_pic", params[3]);
                hmap.put("device_type", "Android");
                // register_from "1" and type "0" go with every Facebook request.
                hmap.put("register_from", "1");
                hmap.put("device_token", GlobalApplicationClass.registrationId);
                hmap.put("type", "0");

                // An empty availability flag is defaulted to "1" in the shared global; with "0"
                // the pending job's details are attached so the server can keep them with the
                // account.
                if (GlobalApplicationClass.is_task_available.equals(""))
                    GlobalApplicationClass.is_task_available = "1";

                hmap.put("is_task_available", GlobalApplicationClass.is_task_available);
                if (GlobalApplicationClass.is_task_available.equals("0")) {
                    hmap.put("job_title", GlobalApplicationClass.job_title);
                    hmap.put("job_desc", GlobalApplicationClass.job_desc);
                    hmap.put("category_id", GlobalApplicationClass.category_id);
                    hmap.put("subcategory_id", GlobalApplicationClass.subcategory_id);
                    hmap.put("areaid", GlobalApplicationClass.areaid);
                    hmap.put("address", GlobalApplicationClass.address);
                    hmap.put("is_mobile", GlobalApplicationClass.is_mobile);
                }

                JSONParser parser = new JSONParser();

                json = parser.performPostServiceCall(url, hmap, ((Activity) getContext()));

                if (json != null) {
                    if (json.getString("response_code").equals("1")) {

                        // contest_live "0" marks the contest as running for the referral decision;
                        // any other value stores contest-off preferences and clears the reward.
                        if (json.getString("contest_live").equals("0"))
                            isContestRunning = true;
                        else {
                            appPref.setISContestLive(false);
                            appPref.setISShowContestDialog(true);
                            appPref.setContestReward("");
                        }

                        // Only the first element of the data array is handed to loginParser.
                        JSONObject jObj = json.getJSONArray("data").getJSONObject(0);
                        ObjectsFomJson.loginParser(getContext(), jObj);
                        // result is set to null to mark success, and the field is set to 1 so
                        // onPostExecute keeps the Facebook session.
                        result = null;
                        this.result = 1;

                    } else if (json.getString("response_code").equals("0")) {
                        this.result = 0;
                        result = json.getString("message");
                    } else if (json.getString("response_code").equals("7")) {
                        this.result = 7;
                        result = json.getString("message");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (Constant_Strings.HANDLE_ONPOST) {
                    // No JSON means the request failed: a connection toast is shown and the
                    // Facebook session is logged out.
                    if (json == null) {
                        CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
                        LoginManager.getInstance().logOut();
                    } else if (result != null) {
                        if (this.result == 7) {
                            CommonFunctions.showAlertForBlockedUser(getContext(), result);
                        } else
                            CommonFunctions.toastLong(getContext(), result);
                    } else {
                        // Example: display_msg "1" with contest_live "0" opens the referral
                        // dialog; with contest_live "1" the user goes straight to navigate().
                        if (json.has("display_msg") && json.getString("display_msg").equals("1") && isContestRunning) {
                            showReferralCodeDialog();
                        } else {
                            closeActivity();
                            navigate();
                        }
                    }

                    // Any outcome other than success logs Facebook out, so the app never keeps a
                    // Facebook session without a server login.
                    if (this.result != 1)
                        LoginManager.getInstance().logOut();
                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the guard lets the next Facebook callback start a new server login.
            objLoginWithFB = null;
            anim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
	}

    /**
     * E-mail login; on success the first data element goes to loginParser and the user is
     * navigated on, otherwise the response code picks the message style.
     */
    private class AsyncLogin extends AsyncTask<String, String, String> {

        ProgressDialog pDialog = null;
        private AnimationDrawable anim;
        int result = 0;
        JSONObject json = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getContext());
            LayoutInflater inflater = (LayoutInflater) SignInSignupActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);

            try {
                ImageView imageView = (ImageView) layout.findViewById(R.id.image);
                imageView.setBackgroundResource(R.anim.custom_progress);
                anim = (AnimationDrawable) imageView.getBackground();
                anim.setOneShot(false);
                anim.start();
            } catch (Exception e) {e.printStackTrace();}
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(layout);
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "Problem in connecting to Internet. Please Try Again Later...";
            try {
                String url = getString(R.string.connection) + getString(R.string.service_login);
                HashMap<String, String> hmap = new HashMap<>();
                // E-mail and password are sent as typed, without the trimming used during
                // validation.
                hmap.put("email_id", edtEmailSignIn.getText().toString());
                hmap.put("password", edtPwdSignIn.getText().toString());
                hmap.put("device_type", "Android");
                hmap.put("device_token", GlobalApplicationClass.registrationId);

                if (GlobalApplicationClass.is_task_available.equals(""))
                    GlobalApplicationClass.is_task_available = "1";

                hmap.put("is_task_available", GlobalApplicationClass.is_task_available);
                if (GlobalApplicationClass.is_task_available.equals("0")) {
                    hmap.put("job_title", GlobalApplicationClass.job_title);
                    hmap.put("job_desc", GlobalApplicationClass.job_desc);
                    hmap.put("category_id", GlobalApplicationClass.category_id);
                    hmap.put("subcategory_id", GlobalApplicationClass.subcategory_id);
                    hmap.put("areaid", GlobalApplicationClass.areaid);
                    hmap.put("address", GlobalApplicationClass.address);
                    hmap.put("is_mobile", GlobalApplicationClass.is_mobile);
                }

                JSONParser parser = new JSONParser();
                json = parser.performPostServiceCall(url, hmap, ((Activity) getContext()));

                if (json != null) {
                    // Code 1 sets result to null for success; codes 0, 7 and 2 return the server
                    // message, and 7 and 2 also set the field. An unknown code leaves the default
                    // connection message, which is then shown as a toast.
                    if (json.getString("response_code").equals("1")) {
                        JSONObject jObj = json.getJSONArray("data").getJSONObject(0);
                        ObjectsFomJson.loginParser(getContext(), jObj);
                        result = null;

                    } else if (json.getString("response_code").equals("0")) {
                        result = json.getString("message");
                    } else if (json.getString("response_code").equals("7")) {
                        this.result = 7;
                        result = json.getString("message");
                    } else if (json.getString("response_code").equals("2")) {
                        this.result = 2;
                        result = json.getString("message");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (Constant_Strings.HANDLE_ONPOST) {
                    if (json == null)
                        CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
                    else if (result != null) {
                        // Code 7 shows the blocked-user alert, 2 the resend-activation popup, and
                        // any other message a long toast.
                        if (this.result == 7)
                            CommonFunctions.showAlertForBlockedUser(getContext(), result);
                        else if (this.result == 2)
                            NotActivatedAcPopup(result);
                        else
                            CommonFunctions.toastLong(getContext(), result);
                    } else {
                        closeActivity();
                        navigate();
                    }
                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
                // The guard is reset inside the try, after the result is handled, so another
                // sign-in tap can start a request.
                objAsyncLogin = null;
                anim.stop();
                if (pDialog != null) {
                    pDialog.dismiss();
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Registers an e-mail account; on success the user is sent to the resend-activation screen to
     * confirm the address.
     */
    private class AsyncSignup extends AsyncTask<String, String, String> {

        ProgressDialog pDialog = null;
        JSONObject json = null;
        private AnimationDrawable anim;
        int result = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getContext());
            LayoutInflater inflater = (LayoutInflater) SignInSignupActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);

            try {
                ImageView imageView = (ImageView) layout.findViewById(R.id.image);
                imageView.setBackgroundResource(R.anim.custom_progress);
                anim = (AnimationDrawable) imageView.getBackground();
                anim.setOneShot(false);
                anim.start();
            } catch (Exception e) {e.printStackTrace();}
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
            pDialog.setContentView(layout);
        }

        @Override
        protected String doInBackground(String... params) {

            String resultPost = null;
            try {
                String url = getString(R.string.connection) + getString(R.string.service_register_customer);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("first_name", edtFnameSignUp.getText().toString().trim());
                hmap.put("email_id", edtEmailSignup.getText().toString().trim());

                // Phone and country are sent only when a code was chosen; country_id comes from
                // the tag on tvCountryCode rather than its text.
                if (!tvCountryCode.getText().toString().equalsIgnoreCase("code")) {
                    hmap.put("contactno", edtMobile.getText().toString().trim());
                    hmap.put("country_id", tvCountryCode.getTag().toString().trim());
                }

                // The referral code and its type are added only when the optional field has text.
                if (edtRefrralCode.getText().toString().trim().length()>0) {
                    hmap.put("sp_code", edtRefrralCode.getText().toString().trim());
                    hmap.put("type", "0");
                }

                // Password is sent untrimmed, unlike the name and e-mail.
                hmap.put("password", edtPwdSignup.getText().toString());
                hmap.put("device_type", "Android");
                hmap.put("device_token", GlobalApplicationClass.registrationId);

                if (GlobalApplicationClass.is_task_available.equals(""))
                    GlobalApplicationClass.is_task_available = "1";

                hmap.put("is_task_available", GlobalApplicationClass.is_task_available);
                if (GlobalApplicationClass.is_task_available.equals("0")) {
                    hmap.put("job_title", GlobalApplicationClass.job_title);
                    hmap.put("job_desc", GlobalApplicationClass.job_desc);
                    hmap.put("category_id", GlobalApplicationClass.category_id);
                    hmap.put("subcategory_id", GlobalApplicationClass.subcategory_id);
                    hmap.put("areaid", GlobalApplicationClass.areaid);
                    hmap.put("address", GlobalApplicationClass.address);
                    hmap.put("is_mobile", GlobalApplicationClass.is_mobile);
                }

                JSONParser parser = new JSONParser();
                json = parser.performPostServiceCall(url, hmap, ((Activity) getContext()));

                if (json != null) {
                    // The message is read for every non-null response; an unknown code leaves the
                    // field at 0 and the message is shown in the same alert as code 0.
                    if (json.getString("response_code").equals("1")) {
                        this.result = 1;
                    } else if (json.getString("response_code").equals("0")) {
                        this.result = 0;
                    } else if (json.getString("response_code").equals("7")) {
                        this.result = 7;
                    }
                    resultPost = json.getString("message");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return resultPost;
        }

        @Override
        protected void onPostExecute(String resultPost) {
            try {
                if (Constant_Strings.HANDLE_ONPOST) {
                    if (json == null)
                        CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
                    else {

                        if (this.result == 7)
                            CommonFunctions.showAlertForBlockedUser(getContext(), resultPost);
                        else if (this.result == 1) {
                            // display_msg "1" shows the server message in a popup first; otherwise
                            // the app goes straight to sign-in and the activation screen.
                            if (json.has("display_msg") && json.getString("display_msg").equals("1"))
                                showCustomAlertForSignup(resultPost);
                            else {
                                // The sign-in tab is set before leaving, so it is the panel the
                                // user sees on coming back.
                                setupSignin();
                                startActivity(new Intent(getContext(), ResendActivationLinkActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("email", edtEmailSignup.getText().toString().trim()));
                            }
                        } else if (this.result == 0)
                            CommonFunctions.showCustomAlertForSuccess(SignInSignupActivity.this, resultPost, false, false);
                    }
                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the guard lets another sign-up start; the animation and dialog are stopped
            // even when handling threw.
            objAsyncSignup = null;
            anim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }
}
