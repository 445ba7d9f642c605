/*
 * Lets the user send either a suggestion or an issue report to the server. Two tab buttons switch
 * the shared type field and restyle the header, hint and themselves, while Send hides the
 * keyboard, validates the text, checks connectivity and starts AsyncSuggestions. That task shows a
 * non-cancelable animated progress dialog, posts the message with the stored user id and email,
 * and in onPostExecute reports the server's response_code, clearing the text on success. The task
 * field is cleared only when the task finishes, so taps on Send during a send do nothing.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;

import org.json.JSONObject;

public class SuggestionsActivity extends Activity {

	private TextView tvHeader;
	private ImageView btnBack;
	private Button btnSuggestion, btnBug, btnSend;
	private EditText edtDescription;
	private AsyncSuggestions objAsyncSuggestions = null;
	/**
	 * Value sent as message_type and used to pick the validation text: 1 for a suggestion (the tab
	 * shown first), 0 for an issue report.
	 */
	private int type = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView inflates the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suggestion_activity);

		setViews();
	}

	private void setViews() {
		try {
			tvHeader = (TextView) findViewById(R.id.txtHeader);
			tvHeader.setTypeface(CommonFunctions.getBold(getContext()));
			tvHeader.setText("Drop Your Suggestion");

			edtDescription = (EditText) findViewById(R.id.edtDescription);
			edtDescription.setTypeface(CommonFunctions.getRegular(getContext()));

			btnBack = (ImageView) findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			btnSuggestion = (Button) findViewById(R.id.btnSuggestion);
			btnSuggestion.setTypeface(CommonFunctions.getRegular(getContext()));
			btnSuggestion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Each tab sets type, hint and header together, so the three always
						// describe the same kind of message.
						type = 1;
						edtDescription.setHint("Your Suggestions *");
						tvHeader.setText("Drop Your Suggestion");
						btnSuggestion
								.setBackgroundResource(R.drawable.feedbacktabbuttonbg);
						btnSuggestion.setTextAppearance(getContext(),
								R.style.feedbackButtonFont);

						// The other tab loses its background and gets green text, so only the
						// tapped tab looks selected.
						btnBug.setBackgroundResource(0);
						btnBug.setTextColor(getResources().getColor(
								R.color.button_green));

						// Switching tabs discards typed text, so a suggestion is not sent as an
						// issue report or the reverse.
						edtDescription.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnBug = (Button) findViewById(R.id.btnBug);
			btnBug.setTypeface(CommonFunctions.getRegular(getContext()));
			btnBug.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						type = 0;
						edtDescription.setHint("Description *");
						tvHeader.setText("Report an Issue");
						btnBug.setBackgroundResource(R.drawable.feedbacktabbuttonbg);
						btnBug.setTextAppearance(getContext(),
								R.style.feedbackButtonFont);

						btnSuggestion.setBackgroundResource(0);
						btnSuggestion.setTextColor(getResources().getColor(
								R.color.button_green));

						edtDescription.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setTypeface(CommonFunctions.getBold(getContext()));
			btnSend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// hide keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

						if (validateData()) {
							if (CommonFunctions
									.isConnectedToInternet(getContext())) {
								// A non-null field means a send is in progress; the tap is then
								// ignored until onPostExecute resets it.
								if (objAsyncSuggestions == null) {
									objAsyncSuggestions = new AsyncSuggestions();
									objAsyncSuggestions.execute();
								}
							} else {
								CommonFunctions.toastShort(getContext(),
										"No Internet Connection");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected boolean validateData() {
		// Clearing first removes an earlier error once the user has typed something valid.
		edtDescription.setError(null);
		// Trimming makes whitespace-only input count as empty; e.g. "   " has trimmed length 0,
		// shows the error for the current tab and returns false.
		if (edtDescription.getText().toString() == null
				|| edtDescription.getText().toString().trim().length() <= 0) {
			if (type == 1)
				edtDescription.setError("Enter Suggestions");
			else
				edtDescription.setError("Enter Description");

			edtDescription.requestLayout();
			edtDescription.requestFocus();
			return false;
		}
		return true;
	}

	private class AsyncSuggestions extends AsyncTask<String, String, String> {

		ProgressDialog pDialog = null;
		JSONObject json = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// A custom layout with a looping frame animation replaces the default spinner;
			// cancelable is false so Back cannot hide it while the request runs.
			pDialog = new ProgressDialog(getContext());
			LinearLayout viewProgress = null;
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewProgress = (LinearLayout) inflater.inflate(
					R.layout.custom_progress, null);
			try {
				ImageView imageProgress = (ImageView) viewProgress
						.findViewById(R.id.image);
				imageProgress.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) imageProgress.getBackground();
				anim.setOneShot(false);
				anim.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			// The content view is set after show because the dialog builds its own default content
			// on first show, which would replace a layout set earlier.
			pDialog.setContentView(viewProgress);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String strUrl = getString(R.string.connection)
						+ getString(R.string.service_user_message);

				HashMap<String, String> postParameters = new HashMap<String, String>();
				postParameters.put("device_type", "Android");
				// User id and email come from preferences at send time, so the server receives
				// whatever account is stored then.
				postParameters.put("user_id", new AppPreferences(getContext())
						.getUserId());
				postParameters.put("email_id", new AppPreferences(getContext())
						.getEmailId());
				postParameters.put("message", edtDescription.getText()
						.toString());
				postParameters.put("message_type", String.valueOf(type)); // message_type=1(suggestion),0(bug report)

				JSONParser jsonParser = new JSONParser();
				json = jsonParser.performPostServiceCall(strUrl,
						postParameters, (Activity) getContext());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				anim.stop();

				if (pDialog != null) {
					pDialog.dismiss();
				}

				// When HANDLE_ONPOST is false the reply is dropped and the flag is set back to
				// true, so only this one result goes unshown.
				if (Constant_Strings.HANDLE_ONPOST) {

					if (json != null) {

						// response_code "7" shows the blocked-user alert, "1" toasts and clears
						// the text, "0" only toasts; any other code shows nothing.
						if (json.getString("response_code").equals("7")) {

							CommonFunctions.showAlertForBlockedUser(
									getContext(), json.getString("message"));

						} else if (json.getString("response_code").equals("1")) {

							CommonFunctions.toastLong(getContext(),
									json.getString("message"));
							edtDescription.setText("");

						} else if (json.getString("response_code").equals("0")) {

							CommonFunctions.toastLong(getContext(),
									json.getString("message"));
						}
					} else {
						// A null json means the post produced no parsable reply, which is reported
						// as a connection problem.
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset outside the try so that even when handling the reply throws, the next Send can
			// start a new task.
			objAsyncSuggestions = null;
		}
	}

	private void closeActivity() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The back button's window token is used to hide the keyboard before the activity closes.
		imm.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);

		finish();
	}

	private Context getContext() {
		return SuggestionsActivity.this;
	}
}
