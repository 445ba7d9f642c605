/*
 * Runs a Google sign-in as a background task. A subclass supplies an access token through
 * fetchToken. doInBackground uses the token to request the user's profile and stores the raw JSON
 * in a static field. onPostExecute then passes the name, email and picture to a nested task that
 * posts them to the app server. Depending on the server's response code, the user gets a
 * blocked-user alert, a toast or a referral-code dialog, or is routed to a timezone/country
 * screen, a post-work screen or the dashboard. Both nested tasks check the shared
 * Constant_Strings.HANDLE_ONPOST flag before handling their result, and each one clears its own
 * guard field when it finishes.
 */
package com.raltafen.taskkers.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.DashboardAfterLoginActivity;
import com.raltafen.taskkers.PostWork_After_Login;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SelectTimezoneCountryActivity;
import com.raltafen.taskkers.SignInSignupActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    protected SignInSignupActivity mActivity;
    protected String mScope;
    protected String mEmail;
    protected int mRequestCode;
    /**
     * Non-null while a referral submission is running; the dialog's OK button starts a new task
     * only when this is null, and the task resets it in onPostExecute.
     */
    AsyncUpdateReferralCode objUpdateReferralCode = null;
    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
     * after the background work ends; it becomes true only after a 200 response body has been
     * fully read.
     */
    private boolean isGotUserProfile = false;

    /**
     * Returns the access token for the profile request; a null return makes
     * fetchNameFromProfileServer skip the request without reporting any error.
     */
    protected abstract String fetchToken() throws IOException;

    /**
     * Referral dialog created by showReferralCodeDialog; AsyncUpdateReferralCode dismisses it on a
     * successful submission.
     */
    Dialog dialog;

    AbstractGetNameTask(SignInSignupActivity activity, String email, String scope) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
    }

    private String token = "";
    /**
     * Guards against starting a second login task for the same profile; LoginWithGmail sets it
     * back to null when it finishes.
     */
    private LoginWithGmail objLoginWithGmail = null;


    /* Global variable for fetch gmail user data */
    public static String GOOGLE_USER_DATA = "No_data";

    /* Static method for get data into output stream */
    private static String readResponse(InputStream is) throws IOException {
        // Copies the stream in 2048-byte chunks until read returns -1, then decodes all bytes at
        // once as UTF-8, so a multi-byte character split across two chunks still decodes
        // correctly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    @Override
    protected void onPostExecute(Void result) {
        /* If the Google profile was fetched, log in with its data */
        try {
            // When the profile was not fetched, any error was already reported from the background
            // thread, so nothing more happens here.
            if (isGotUserProfile) {
                JSONObject objGoogleUserData = new JSONObject(GOOGLE_USER_DATA);

                if (objLoginWithGmail == null) {
                    // Only indexes 0 to 3 are filled, and LoginWithGmail reads only args[0] to
                    // args[3].
                    String[] strParam = new String[5];

                    objLoginWithGmail = new LoginWithGmail();
                    try {
                        Debugger.debugE("gmail response : " + objGoogleUserData.toString());
                        // given_name uses getString, so a missing key throws; the later fields
                        // then stay null and the login task still runs. The optString calls return
                        // "" for missing keys.
                        strParam[0] = objGoogleUserData.getString("given_name");
                        strParam[1] = objGoogleUserData.optString("family_name");
                        strParam[2] = mEmail;
                        strParam[3] = objGoogleUserData.optString("picture");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Hides the shared progress bar before LoginWithGmail shows its own progress
                    // dialog.
                    SignInSignupActivity.progressBar1.setVisibility(View.INVISIBLE);
                    objLoginWithGmail.execute(strParam);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Returns null; the outcome is passed on through isGotUserProfile and
            // GOOGLE_USER_DATA.
            fetchNameFromProfileServer();
        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), ex);
        } catch (JSONException e) {
            onError("Bad response: " + e.getMessage(), e);
        }
        return null;
    }

    /* The error handlers touch views, so they run on the UI thread whichever thread reports */
    protected void onError(String msg, final Exception e) {
        // Called from the background thread, so the view changes are posted with runOnUiThread.
        // They happen only when an exception is given, and they restore the login screen by hiding
        // the progress bar and re-enabling the login buttons.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    SignInSignupActivity.progressBar1.setVisibility(View.INVISIBLE);
                    SignInSignupActivity.enableLoginButtons();

                }
            }
        });
    }

    /**
     * Same as onError, plus a long toast telling the user to tap the Gmail login button again. It
     * is used for HTTP 401 and for any exception raised while fetching the token or profile.
     */
    protected void onErrorAskRetry(String msg, final Exception e) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    SignInSignupActivity.progressBar1.setVisibility(View.INVISIBLE);
                    SignInSignupActivity.enableLoginButtons();
                    CommonFunctions.toastLong(mActivity, "Please Click Login With Gmail Button Again To Login");

                }
            }
        });
    }

    /**
     * Fetches an access token, then requests the user's profile from the Google user info
     * server and stores the raw response in {@link #GOOGLE_USER_DATA}.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void fetchNameFromProfileServer() throws IOException, JSONException {
        // Any exception in this block, including one from fetchToken or from opening the URL, ends
        // in onErrorAskRetry rather than reaching the callers' catch blocks.
        try {
            token = fetchToken();
            if (token == null) {
                // no token, nothing to fetch
            } else {
                // The token is appended as a query parameter to the user-info endpoint taken from
                // a string resource.
                URL url = new URL(mActivity.getString(R.string.google_userinfo_url) + "?access_token=" + token);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // getResponseCode sends the request; only 200 leads to reading the body.
                int sc = con.getResponseCode();
                if (sc == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    GOOGLE_USER_DATA = readResponse(is);
                    // The flag is set after GOOGLE_USER_DATA holds the complete body, so
                    // onPostExecute never parses a partial response.
                    isGotUserProfile = true;
                    is.close();
                } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 means the token was rejected, so the user is asked to start the login
                    // again.
                    onErrorAskRetry("Server auth error, please try again.", new IOException("HTTP " + sc));
                } else {
                    onError("Server returned the following error code: " + sc, new IOException("HTTP " + sc));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            onErrorAskRetry("Problem in login with gmail", e);
        }


    }

    /**
     * Posts the referral code entered in the dialog, together with the stored user id and email,
     * and handles the server's reply.
     */
    public class AsyncUpdateReferralCode extends AsyncTask<String, String, String> {
        /**
         * Set to 1, 0 or 7 from response_code; any other code leaves it at 0, which onPostExecute
         * handles like code 0.
         */
        int result;
        ProgressDialog pDialog;
        private AnimationDrawable anim;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Shows a non-cancelable progress dialog whose content is swapped, after show(),
                // for an inflated layout with a looping frame animation.
                pDialog = new ProgressDialog(mActivity);
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
                try {

                    ImageView imageView = (ImageView) baseLayout.findViewById(R.id.image);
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

                pDialog.setContentView(baseLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Sends the entered referral code to the server
         */
        protected String doInBackground(String... args) {
            try {
                // Endpoint URL is the base connection string followed by the service path.
                String apicall = mActivity.getString(R.string.connection) + mActivity.getString(R.string.service_contest_after_fb_gmail_register);
                HashMap<String, String> apiparam = new HashMap<String, String>();

                JSONParser jsonParser = new JSONParser();
                AppPreferences appPreferences = new AppPreferences(mActivity);
                // The user id and email come from stored preferences, not from this task's fields.
                apiparam.put("user_id", appPreferences.getUserId());
                apiparam.put("email_id", appPreferences.getEmailId());
                // args[0] is the trimmed referral code from the dialog's EditText.
                apiparam.put("spcode", args[0]);
                apiparam.put("type", "0");
                apiparam.put("device_type", "Android");
                JSONObject jsonObject = jsonParser.performPostServiceCall(apicall, apiparam, mActivity);
                if (jsonObject != null) {

                    try {
                        // For example, {"response_code":"7","message":"..."} sets result to 7, and
                        // the message is returned for the blocked-user alert.
                        if (jsonObject.getString("response_code").equals("1")) {
                            result = 1;
                        } else if (jsonObject.getString("response_code").equals("0")) {
                            result = 0;
                        } else if (jsonObject.getString("response_code").equals("7")) {
                            result = 7;
                        }

                        return jsonObject.getString("message");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null return, whether from a parse failure or a missing response, makes
                        // onPostExecute show nothing.
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String responseStr) {
            try {
                // When the flag is false, this one result is skipped and the flag is set back to
                // true so the next result is handled.
                if (Constant_Strings.HANDLE_ONPOST) {
                    if (responseStr != null) {
                        if (result == 7) {
                            CommonFunctions.showAlertForBlockedUser(mActivity, responseStr);
                        } else if (result == 1) {
                            // Code 1 closes the referral dialog, finishes the sign-in activity and
                            // routes the user on.
                            dialog.dismiss();
                            closeActivity();
                            navigate();
                        } else {
                            CommonFunctions.showCustomAlertForSuccess(mActivity, responseStr, false, false);
                        }
                    }

                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			/* Set value in object of AsyncUpdateReferralCode to null */
            objUpdateReferralCode = null;
			/* Stop animation when progress dialog dismiss */
            anim.stop();
			/* Dismiss progress dialog */
            if (pDialog != null)
                pDialog.dismiss();
        }
    }

    /**
     * Builds a full-width, non-cancelable dialog for a referral code. OK submits the code, and
     * Cancel skips it and proceeds exactly as after a successful submission.
     */
    public void showReferralCodeDialog() {
        dialog = new Dialog(mActivity);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_inputbox);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // A transparent window background lets the popup layout's own background show.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tv_popup_msg = (TextView) window.findViewById(R.id.tv_popup_msg);
        tv_popup_msg.setTypeface(CommonFunctions.getRegular(mActivity));

        final EditText edtReferralCode = (EditText) window.findViewById(R.id.edtReferralCode);
        edtReferralCode.setTypeface(CommonFunctions.getRegular(mActivity));

        Button btn_ok = (Button) window.findViewById(R.id.btn_popup_ok);
        btn_ok.setTypeface(CommonFunctions.getBold(mActivity));
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and gets an inline
                // error.
                if (edtReferralCode.getText().toString().trim().length() <= 0) {
                    edtReferralCode.setError("Enter Referral Code");
                } else {
                    edtReferralCode.setError(null);
                    try {
                        if (CommonFunctions.isConnectedToInternet(mActivity)) {
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Hides the soft keyboard before the progress dialog appears.
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            // Repeated taps while a submission is running start no second request.
                            if (objUpdateReferralCode == null) {
                                objUpdateReferralCode = new AsyncUpdateReferralCode();
                                objUpdateReferralCode.execute(edtReferralCode.getText().toString().trim());
                            }
                        } else {
                            CommonFunctions.toastShort(mActivity, "No Internet Connection");
                        }
                    } catch (Exception e) {
                    }
                }

            }
        });

        Button btn_cancel = (Button) window.findViewById(R.id.btn_popup_cancel);
        btn_cancel.setTypeface(CommonFunctions.getBold(mActivity));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the referral uses the same close-then-navigate order as a successful
                // submission.
                dialog.dismiss();
                closeActivity();
                navigate();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Routes after login. A country id of "0" or "", or an empty timezone, leads to
     * country/timezone selection. Otherwise isTempJobAvail equal to "yes", in any letter case,
     * opens the post-work screen with from=confirm, and anything else opens the dashboard. For
     * example, country "5", timezone set and "YES" leads to PostWork_After_Login.
     */
    public void navigate() {
        AppPreferences appPreferences = new AppPreferences(mActivity);
        if (appPreferences.getCountryId().equals("0") || appPreferences.getCountryId().equals("") || appPreferences.getTimezone().equals("")) {
            // FLAG_ACTIVITY_CLEAR_TOP is used for all three destinations.
            mActivity.startActivity(new Intent(mActivity, SelectTimezoneCountryActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            if (appPreferences.getIsTempJobAvail().equalsIgnoreCase("yes")) {
                mActivity.startActivity(new Intent(mActivity, PostWork_After_Login.class).putExtra("from", "confirm").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } else {
                mActivity.startActivity(new Intent(mActivity, DashboardAfterLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }
    }

    public void closeActivity() {
        // Finishes the sign-in activity; callers call it before navigate.
        mActivity.finish();
    }

    /**
     * Signs up or logs in on the app server with the Google profile, then decides whether to show
     * the referral dialog or route the user on.
     */
    private class LoginWithGmail extends AsyncTask<String, String, String> {
        ProgressDialog pDialog = null;
        /**
         * True when the server reports contest_live as "0"; onPostExecute needs this, together
         * with display_msg "1", before it shows the referral dialog.
         */
        boolean isContestRunning = false;
        /**
         * Kept as a field so onPostExecute can tell a missing server response (connection toast)
         * from a response with an unhandled code (no message).
         */
        JSONObject json = null;
        /**
         * 1 means signed in and 7 means blocked; 0 covers code "0" and the default case.
         */
        int result = 0;
        private AnimationDrawable anim;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mActivity);
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout baseLayout = (LinearLayout) inflater.inflate(R.layout.custom_progress, null);
            try {

                ImageView imageView = (ImageView) baseLayout.findViewById(R.id.image);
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
            pDialog.setContentView(baseLayout);

        }

        /**
         * Signs the user up or in on the server with the Gmail profile data
         */
        protected String doInBackground(String... args) {
            try {
                String apicall = mActivity.getString(R.string.connection) + mActivity.getString(R.string.service_sign_up_sign_in_fb_gmail);
                HashMap<String, String> apiparam = new HashMap<String, String>();
                apiparam.put("first_name", args[0]);
                apiparam.put("last_name", args[1]);
                // The two literals concatenate to the key "email_id".
                apiparam.put("em" +
                        "ail_id", args[2]);
                apiparam.put("profile_pic", args[3]);
                apiparam.put("type", "0");
                apiparam.put("device_type", "Android");
                apiparam.put("register_from", "2");
                apiparam.put("device_token", GlobalApplicationClass.registrationId);
                // An empty is_task_available is sent as "1". When it is "0", the pending job
                // details stored in GlobalApplicationClass are sent as well.
                if (GlobalApplicationClass.is_task_available.equals(""))
                    GlobalApplicationClass.is_task_available = "1";
                apiparam.put("is_task_available", GlobalApplicationClass.is_task_available);
                if (GlobalApplicationClass.is_task_available.equals("0")) {
                    apiparam.put("job_title", GlobalApplicationClass.job_title);
                    apiparam.put("job_desc", GlobalApplicationClass.job_desc);
                    apiparam.put("category_id", GlobalApplicationClass.category_id);
                    apiparam.put("subcategory_id", GlobalApplicationClass.subcategory_id);
                    apiparam.put("areaid", GlobalApplicationClass.areaid);
                    apiparam.put("address", GlobalApplicationClass.address);
                    apiparam.put("is_mobile", GlobalApplicationClass.is_mobile);
                }
                JSONParser jsonParser = new JSONParser();
                json = jsonParser.performPostServiceCall(apicall, apiparam, mActivity);
                if (json != null) {
                    if (json.getString("response_code").equals("1")) {

                        // For any contest_live value other than "0", the stored contest flags and
                        // reward are reset.
                        if (json.getString("contest_live").equals("0")) {
                            isContestRunning = true;
                        } else {
                            AppPreferences appPreferences = new AppPreferences(mActivity);
                            appPreferences.setISContestLive(false);
                            appPreferences.setISShowContestDialog(true);
                            appPreferences.setContestReward("");
                        }

                        // The first element of the data array is handed to
                        // ObjectsFomJson.loginParser, and the global job details and context are
                        // cleared afterwards.
                        JSONArray jArray = json.getJSONArray("data");
                        JSONObject jsonObject = jArray.getJSONObject(0);
                        ObjectsFomJson.loginParser(mActivity, jsonObject);
                        GlobalApplicationClass.clearJobDetails();
                        GlobalApplicationClass.clearContext();
                        result = 1;
                        return json.getString("message");
                    } else if (json.getString("response_code").equals("0")) {
                        // Code "0" leaves result at 0, so onPostExecute shows the message as a
                        // toast.
                        return json.getString("message");
                    } else if (json.getString("response_code").equals("7")) {
                        result = 7;
                        return json.getString("message");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // The login buttons are re-enabled before anything else, whatever the outcome.
            SignInSignupActivity.enableLoginButtons();
            try {
                if (Constant_Strings.HANDLE_ONPOST) {
                    // A null json covers both a failed request and an exception thrown before the
                    // response was stored.
                    if (json == null) {
                        CommonFunctions.toastLong(mActivity, "Problem in connecting to Internet. Please Try Again Later...");

                    } else {
                        // A non-null json with a null message, for example an unknown
                        // response_code, shows nothing.
                        if (result != null) {
                            if (this.result == 7) {
                                CommonFunctions.showAlertForBlockedUser(mActivity, result);
                            } else if (this.result == 1) {

                                // The referral dialog appears only when the server sends
                                // display_msg "1" and isContestRunning is true; in that case the
                                // activity stays open until the dialog is dismissed.
                                if (json.has("display_msg") && json.getString("display_msg").equals("1") && isContestRunning) {
                                    showReferralCodeDialog();
                                } else {
                                    closeActivity();
                                    navigate();
                                }
                            } else {
                                CommonFunctions.toastLong(mActivity, result);
                            }
                        }
                    }
                } else {
                    Constant_Strings.HANDLE_ONPOST = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
			/* Set value in object of LoginWithGmail to null */
            objLoginWithGmail = null;
			/* Stop animation when progress dialog dismiss */
            anim.stop();
			/* Dismiss progress dialog */
            pDialog.dismiss();

        }

    }
}
