/*
 * Lets the user add a new message template or edit an existing one, including an optional
 * attachment kept on a server. onCreate reads the intent extras into fields, and setViews builds
 * the screen from them; a "from" extra equal to "0" selects edit mode, and any other value, or
 * none, selects add mode. Tapping the attachment row takes one of two paths. If the server already
 * holds a file, AsyncDownloadFile fetches it. Otherwise the chooser's result goes through
 * onActivityResult, showConfirm and AsyncUploadAttachment, and the stored server name and path are
 * what AsyncSaveTemplate and AsyncDeleteAttachment later send. Each background task has a field
 * that is non-null only while it runs, and click handlers start a task only when that field is
 * null.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ipaulpro.afilechooser.utils.FileUtils;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.CommonFunctions_DisplayName;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.Debugger;
import com.raltafen.taskkers.util.JSONParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Business_CreateTemplateActivity extends Activity {

	private ImageView btnBack, btnDeleteAttachment, imgAttachDownloadIcon;
	private TextView tvHeader, tvAttachment;
	private EditText edtTitle, edtTemplateText, edtSubject;
	private Button btnSave;
	private LinearLayout layoutAttachment;

	/**
	 * Set in onActivityResult from the chooser's path; showConfirm copies its name into the
	 * attachment label's tag before an upload.
	 */
	private File selectedFile;
	/**
	 * Built by the attachment click handler just before AsyncDownloadFile runs; that task shows,
	 * updates and dismisses it, so it must exist before execute() is called.
	 */
	private ProgressDialog mProgressDialog;
	ProgressDialog pDialog;
	
	private AppPreferences appPrefs = null;
	/**
	 * Non-null while an upload runs, and reset in onPostExecute; together with the two fields
	 * below it stops a second tap from starting a parallel copy of the same request.
	 */
	private AsyncUploadAttachment objUploadAttachment = null;
	private AsyncDeleteAttachment objAsyncDeleteAttachment = null;
	private AsyncSaveTemplate objAsyncSaveTemplate = null;

	/**
	 * serverFileName and serverFilePath describe the attachment known to the server, filled from
	 * extras or from an upload reply, and the text "null" counts as no file. from stays "-1" (add
	 * mode) unless an extra overrides it, and path is the local path of the last chosen file.
	 */
	private String serverFileName = "", serverFilePath = "", subject = "", templateText = "", from = "-1",
			template_id = "", title = "", path = "";
	/**
	 * Matched in onActivityResult to recognise the file chooser's reply.
	 */
	private static final int REQUEST_CODE_CHOOSE_FILE = 1;
	private AsyncDownloadFile objDownloadFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.business_create_template_activity);

		// Any exception while reading extras is only printed, so the fields keep the values they
		// already hold and setViews still runs.
		try {
			appPrefs = new AppPreferences(getContext());
			if (getIntent().getExtras() != null) {
				serverFileName = getIntent().getExtras().getString("filename");
				serverFilePath = getIntent().getExtras().getString("filepath");
				subject = getIntent().getExtras().getString("subject");
				templateText = getIntent().getExtras().getString("message");
				// template_id and title are read only in edit mode; add mode never sends them.
				if (getIntent().hasExtra("from")) {
					from = getIntent().getExtras().getString("from");

					if (from.equals("0")) {
						template_id = getIntent().getExtras()
								.getString("template_id");
						title = getIntent().getExtras().getString("title");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must follow the extras block, because setViews fills the header, the fields and the
		// attachment row from the values read above.
		setViews();

	}

	private void setViews() {
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(getContext()));

		if (from.equals("0")) {
			tvHeader.setText("Edit Template");
		} else {
			tvHeader.setText("Add Template");
		}

		tvAttachment = (TextView) findViewById(R.id.tvAttachment);
		tvAttachment.setTypeface(CommonFunctions.getRegular(getContext()));

		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtTitle.setTypeface(CommonFunctions.getRegular(getContext()));

		edtSubject = (EditText) findViewById(R.id.edtSubject);
		edtSubject.setTypeface(CommonFunctions.getRegular(getContext()));
		edtSubject.setText(subject);

		edtTemplateText = (EditText) findViewById(R.id.edtTemplateText);
		edtTemplateText.setTypeface(CommonFunctions.getRegular(getContext()));
		edtTemplateText.setText(templateText);

		layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
		// A file already on the server is downloaded on tap; with no server file, the tap opens
		// the chooser to pick one for upload.
		layoutAttachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (serverFileName.length() > 0
							&& !serverFileName.equals("null")) {
						// A tap during a running download is ignored, because objDownloadFile
						// stays set until the task finishes or is cancelled.
						if (objDownloadFile == null) {
							if (CommonFunctions.isConnectedToInternet(getContext())) {
								// The dialog is created before execute() because onPreExecute
								// shows it. The cancel listener is added after execute(), but
								// onPreExecute runs inside execute() on this thread, so the
								// listener is in place before any cancel tap can arrive.
								// Cancelling sets the flag that the download loop checks.
								mProgressDialog = new ProgressDialog(
										getContext());
								mProgressDialog
										.setMessage("Downloading...");
								mProgressDialog.setIndeterminate(true);
								mProgressDialog
										.setProgressDrawable(getResources()
												.getDrawable(
														R.drawable.button_green));
								mProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								mProgressDialog.setCancelable(true);
								objDownloadFile = new AsyncDownloadFile(
										getContext());
								objDownloadFile.execute();
								mProgressDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialogInterface) {
												objDownloadFile.cancel(true);
											}
										});
							} else {
								CommonFunctions.toastShort(getContext(),
										"No Internet Connection");
							}
						}

					} else {
						showChooser();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		// Hides the keyboard, then saves only when online, when validateData passes and when no
		// save is already running.
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (validateData()) {
						if (objAsyncSaveTemplate == null) {
							objAsyncSaveTemplate = new AsyncSaveTemplate();
							objAsyncSaveTemplate.execute();
						}
					}
				} else {
					CommonFunctions.toastShort(getContext(),
							"No Internet Connection");
				}
			}
		});

		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});

		btnDeleteAttachment = (ImageView) findViewById(R.id.btnDeleteAttachment);
		// Type 1 tells showConfirm to delete the server attachment rather than upload.
		btnDeleteAttachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showConfirm(
							"Are you sure you want to Delete attachment?", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		imgAttachDownloadIcon = (ImageView) findViewById(R.id.imgAttachDownloadIcon);

		// In edit mode the title is locked, and the update request sends no name. The delete
		// button is hidden. The attachment row stays only as a download link when a server file
		// exists and is hidden otherwise.
		if (from.equals("0")) {
			edtTitle.setText(title);
			edtTitle.setEnabled(false);
			edtTitle.setBackgroundResource(R.drawable.list_item_bg);

			btnDeleteAttachment.setVisibility(View.GONE);

			if (serverFileName.length() > 0
					&& !serverFileName.equals("null")) {
				imgAttachDownloadIcon
						.setBackgroundResource(R.drawable.download_icon);
				tvAttachment.setText("Download Attachment");
			} else {
				layoutAttachment.setVisibility(View.GONE);
			}
		} else {
			// In add mode an attachment passed in through extras is offered for download;
			// otherwise the row keeps its layout text and opens the chooser.
			if (serverFileName.length() > 0
					&& !serverFileName.equals("null")) {
				tvAttachment.setText("Download Attachment");
				imgAttachDownloadIcon
						.setBackgroundResource(R.drawable.download_icon);
				layoutAttachment.setEnabled(true);
			}
		}
	}

	/**
	 * Method which used to show success dialog
	 * 
	 * @param message
	 *            text shown in the dialog
	 * @param path
	 *            file opened by the Open button
	 */
	protected void showSuccessDialog(String message, final String path) {
		// Builds the popup_ok_cancel layout at full width on a transparent window. The Open button
		// passes path to CommonFunctions.showFile, and setCancelable(false) means only the two
		// buttons close the dialog.
		final Dialog dialog = new Dialog(getContext());
		Window dialogWindow = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogWindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		TextView text = (TextView) dialogWindow
				.findViewById(R.id.tv_popup_msg);
		text.setText(message);
		text.setTypeface(CommonFunctions.getRegular(getContext()));

		Button btnOk = (Button) dialogWindow.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Open");
		btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				CommonFunctions.showFile(path, getContext());
			}
		});

		Button btnCancel = (Button) dialogWindow
				.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("Cancel");
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * If no app can handle the chooser intent, the ActivityNotFoundException is caught and nothing
	 * happens.
	 */
	private void showChooser() {
		// Use the GET_CONTENT intent from the utility class
		Intent target = FileUtils.createGetContentIntent();
		// Create the chooser Intent
		Intent intent = Intent.createChooser(target, "Select File");
		try {
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Checks the title first and then the text, stopping at the first empty one. A title of "   "
	 * trims to length 0, so it gets the error and the focus and false is returned. The subject is
	 * never required.
	 */
	protected boolean validateData() {
		if (edtTitle.getText().toString().trim().length() <= 0) {
			edtTitle.setError("Enter Template Name");
			edtTitle.requestFocus();
			return false;
		} else {
			edtTitle.setError(null);
		}

		if (edtTemplateText.getText().toString().trim().length() <= 0) {
			edtTemplateText.setError("Enter Template Text");
			edtTemplateText.requestFocus();
			return false;
		} else {
			edtTemplateText.setError(null);
		}

		return true;
	}

	@SuppressWarnings("hiding")
	protected void showConfirm(String message, final int type) {
		final Dialog dialog = new Dialog(getContext());
		Window dialogWindow = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogWindow.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialogWindow.setAttributes(lp);
		dialogWindow
				.setBackgroundDrawableResource(android.R.color.transparent);

		TextView text = (TextView) dialogWindow
				.findViewById(R.id.tv_popup_msg);
		text.setText(message);
		text.setTypeface(CommonFunctions.getRegular(getContext()));

		Button btnOk = (Button) dialogWindow.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (CommonFunctions.isConnectedToInternet(getContext())) {
					if (type == 0) {
						// The label holds the full local path, which uploadAttachment reads back as
						// the file to send. The tag holds only the file name, sent as
						// attachment_name. A non-null tag is what makes the upload include a file.
						tvAttachment.setText(path);
						tvAttachment.setTag(selectedFile.getName());
						// The guard keeps a second confirmation from starting another upload while
						// one is running.
						if (objUploadAttachment == null) {
							objUploadAttachment = new AsyncUploadAttachment();
							objUploadAttachment.execute();
						}
					} else {
						if (objAsyncDeleteAttachment == null) {
							objAsyncDeleteAttachment = new AsyncDeleteAttachment();
							objAsyncDeleteAttachment.execute();
						}
					}
				} else {
					CommonFunctions.toastShort(getContext(),
							"No Internet Connection");
				}
			}
		});

		Button btnCancel = (Button) dialogWindow
				.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("No");
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * Uploads the selected attachment as multipart form data
	 * @return the server response, or an empty string on failure
	 */
	@SuppressWarnings("resource")
	public String uploadAttachment() {
		String response = "";
		try {
			HashMap<String, String> options = new HashMap<String, String>();
			options.put("user_id", appPrefs.getUserId());
			options.put("email_id", appPrefs.getEmailId());
			options.put("attach_type","1");
			options.put("device_type","Android");
			// The tag is null after a failed upload or a delete, and then neither attachment_name
			// nor the file part is sent.
			if (tvAttachment.getTag() != null) {
				options.put("attachment_name", tvAttachment.getTag()
						.toString());
			}
					
			// Builds the encoded query appended after "?" in the service URL below.
			String query = getQuery(options);

			String serviceUrl = getString(R.string.connection)
					+ getString(R.string.service_browse_work_attachment_upload)
					+ "?" + query;
			URL url = new URL(serviceUrl);
			Debugger.debugE("url : " + url);

			// Multipart framing: each part opens with "--" plus the boundary, and the body ends
			// with the boundary wrapped in "--" on both sides, so "*****" gives "--*****" first
			// and "--*****--" last, each line ending in CRLF.
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "*****";

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			// The label text is the full local path; it is used as the request header, as the form
			// filename and as the file to open.
			String filename = "";
			if (tvAttachment.getTag() != null) {
				filename = tvAttachment.getText().toString().trim();
				conn.setRequestProperty("attachment", filename);
			}

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			if (tvAttachment.getTag() != null) {
				File f = new File(filename);
				FileInputStream fileInputStream = new FileInputStream(f);
				dos.writeBytes("Content-Disposition: form-data; name="
						+ "attachment" + ";filename=" + filename + lineEnd);
				dos.writeBytes(lineEnd);
				// Copies the file in chunks of at most 1 MiB, sized by available(). For a 2.5 MiB
				// file the loop moves 1 MiB, 1 MiB and then 0.5 MiB. available() then returns 0, a
				// zero-length read returns 0, and the loop stops.
				int maxBufferSize = 1024 * 1024;
				int bufferSize = Math.min(fileInputStream.available(),
						maxBufferSize);
				byte[] buffer = new byte[bufferSize];
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				while (bytesRead > 0) {
					dos.write(buffer, 0, bufferSize);
					bufferSize = Math.min(fileInputStream.available(),
							maxBufferSize);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}
				fileInputStream.close();
			}

			// Ends the file part and writes the closing boundary; closing the stream completes the
			// request body.
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			dos.flush();
			dos.close();

			// Waits for the server's reply. For an HTTP error status getInputStream throws, and
			// the catch below leaves response empty.
			int serverResponseCode = conn.getResponseCode();

			BufferedReader rd = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			StringBuilder mString = new StringBuilder();
			String line = null;
			while ((line = rd.readLine()) != null) {
				mString.append(line + "\n");
			}
			rd.close();
			response = mString.toString();
			Debugger.debugE("res : " + response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty string means failure, and AsyncUploadAttachment then resets the label and
		// reports an upload problem.
		return response;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CHOOSE_FILE:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					try {
						// Get the URI of the selected file
						final Uri uri = data.getData();

						// Get the path
						path = FileUtils.getPath(this, uri);

						selectedFile = new File(path);

						if (CommonFunctions.validateFile(getContext(),
								selectedFile)) {
							showConfirm(
									"Are you sure you want to Upload this attachment?",
									0);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * Joins entries as key=value pairs separated by "&", each part URL-encoded as UTF-8, so
	 * {"attach_type":"1"} gives "attach_type=1". The order follows HashMap iteration, not
	 * insertion.
	 */
	private String getQuery(HashMap<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (first)
					first = false;
				else
					result.append("&");
				result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses btnBack's window token to close the soft keyboard, then finishes this activity.
	 */
	private void closeActivity() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(btnBack.getWindowToken(), 0);
		Business_CreateTemplateActivity.this.finish();
	}

	private Activity getActivity() {
		return this;
	}

	/**
	 * getContext and getActivity return this activity, so the anonymous listeners and inner tasks
	 * can pass it where a Context or Activity is needed.
	 */
	private Context getContext() {
		return this;
	}

	/**
	 * Sends the template to the update service in edit mode or the insert service in add mode,
	 * then applies the reply to the list held by Business_ManageTemplateActivity.
	 */
	private class AsyncSaveTemplate extends
			AsyncTask<String, Void, String> {

		ProgressDialog pDialog = null;
		/**
		 * 1 means saved, 7 means a blocked user, and any other response_code leaves it at 0.
		 */
		int success = 0;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingView = (LinearLayout) ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try{
			ImageView imgProgress = (ImageView) loadingView.findViewById(R.id.image);
			imgProgress.setBackgroundResource(R.anim.custom_progress);
			anim = (AnimationDrawable) imgProgress.getBackground();
			anim.setOneShot(false);
			anim.start();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loadingView);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String serviceURL;
				if (from.equals("0")) {
					serviceURL = getString(R.string.connection)
							+ getString(R.string.service_template_update);
				} else {
					serviceURL = getString(R.string.connection)
							+ getString(R.string.service_template_insert);
				}

				HashMap<String, String> argumentList = new HashMap<String,String>();
				argumentList.put("user_id", appPrefs.getUserId());

				JSONParser jsonParser = new JSONParser();

				JSONObject jsonObj;

				if (from.equals("0")) {
					argumentList.put("subject", edtSubject.getText()
							.toString().trim());
					argumentList.put("message", edtTemplateText.getText()
							.toString().trim());
					argumentList.put("id", template_id);
				} else {
					argumentList.put("attached_file", serverFileName);
					argumentList.put("subject", edtSubject.getText()
							.toString().trim());
					argumentList.put("message", edtTemplateText.getText()
							.toString().trim());
					argumentList.put("name", edtTitle.getText().toString()
							.trim());
					argumentList.put("device_type","Android");
					argumentList.put("userid", appPrefs.getUserId());
				}
				argumentList.put("email_id",appPrefs.getEmailId());
				// Post request
				jsonObj = jsonParser.performPostServiceCall(serviceURL,
						argumentList,getActivity());
				// Json - value
				if (jsonObj != null) {

					try {
						// Maps response_code to success; onPostExecute uses that value to choose
						// between the blocked-user alert, closing the screen and a plain alert.
						if (jsonObj.getString("response_code").equals("1")) {
							success = 1;
						} else if (jsonObj.getString("response_code").equals(
								"0")) {
							success = 0;
						} else if (jsonObj.getString("response_code").equals(
								"7")) {
							success = 7;
						}

						return jsonObj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						return "error";
					}

				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if ((result != null) && !result.equals("error")) {
						if (success == 7) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), result);
						} else if (success == 1) {
							try {
								if (from.equals("0")) {
									int position = getIntent().getExtras()
											.getInt("position");
									Business_ManageTemplateActivity.templateList
											.get(position)
											.setSubject(
													edtSubject.getText()
															.toString()
															.trim());
									Business_ManageTemplateActivity.templateList
											.get(position)
											.setMessage(
													edtTemplateText.getText()
															.toString()
															.trim());

								} else {
									Business_ManageTemplateActivity.templateList
											.clear();
								}
							} catch (Exception e) {
							}
							CommonFunctions
									.toastLong(getContext(), result);
							closeActivity();
						} else {
							CommonFunctions.showCustomAlertForSuccess(
									Business_CreateTemplateActivity.this, result, false, false);
						}

					} else
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in connecting to Internet. Please Try Again Later...");
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clears the guard so Save works again, then stops the animation and closes the
			// dialog, whatever the outcome.
			objAsyncSaveTemplate = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	/**
	 * Calls uploadAttachment in the background and keeps its raw reply in response instead of
	 * returning it, so onPostExecute reads the field and ignores result.
	 */
	private class AsyncUploadAttachment extends
			AsyncTask<String, Void, String> {

		String response = "";
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());

			LinearLayout loadingView = (LinearLayout) ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try{
			ImageView imgProgress = (ImageView) loadingView.findViewById(R.id.image);
			imgProgress.setBackgroundResource(R.anim.custom_progress);
			anim = (AnimationDrawable) imgProgress.getBackground();
			anim.setOneShot(false);
			anim.start();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loadingView);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				response = uploadAttachment();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Code 9 shows the display-name prompt and 7 the blocked-user alert. Code 1 stores the
			// server filename and path, shows the delete button and disables the row, so another
			// tap neither picks nor downloads. Any other code, or an empty or "null" reply,
			// restores the "add attachment" label and clears the tag.
			try {
				if ((response != null) && !response.equals("")
						&& !response.equals("null")) {
					JSONObject jsonRootObject = new JSONObject(response);

					if (jsonRootObject.getString("response_code").equals("9")) {
						CommonFunctions_DisplayName.showCustomAlertForDisplayName(getActivity());
					} else if (jsonRootObject.getString("response_code").equals(
							"7")) {
						CommonFunctions.showAlertForBlockedUser(
								getContext(),
								jsonRootObject.getString("message"));
					} else if (jsonRootObject.getString("response_code").equals(
							"1")) {
						serverFileName = jsonRootObject.getString("filename");
						serverFilePath = jsonRootObject.getString("path");
						btnDeleteAttachment.setVisibility(View.VISIBLE);
						layoutAttachment.setEnabled(false);
					} else {
						tvAttachment
								.setText(getString(R.string.add_attachment));
						tvAttachment.setTag(null);

						CommonFunctions.toastLong(getContext(),
								jsonRootObject.getString("message"));
					}
				} else {
					tvAttachment.setText(getString(R.string.add_attachment));
					tvAttachment.setTag(null);
					CommonFunctions.toastLong(
							getContext(),
							"Problem in uploading attachment");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always cleared here, so the next confirmed pick can upload again.
			objUploadAttachment = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	/**
	 * Asks the server to delete the stored attachment, identified by serverFilePath and
	 * serverFileName along with the user id and email.
	 */
	private class AsyncDeleteAttachment extends
			AsyncTask<String, Void, String> {

		ProgressDialog pDialog = null;
		int success = 0;
		private AnimationDrawable anim;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(getContext());
			LinearLayout loadingView = (LinearLayout) ((LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try{
			ImageView imgProgress = (ImageView) loadingView.findViewById(R.id.image);
			imgProgress.setBackgroundResource(R.anim.custom_progress);
			anim = (AnimationDrawable) imgProgress.getBackground();
			anim.setOneShot(false);
			anim.start();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(loadingView);
		}

		/**
		 * The return values follow the pattern of AsyncSaveTemplate: the reply message, null for
		 * no JSON, or "error" on an exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String serviceURL = getString(R.string.connection)
						+ getString(R.string.service_browse_work_attachment_delete);
				HashMap<String, String> argumentList = new HashMap<String, String>();

				JSONParser jsonParser = new JSONParser();

				JSONObject jsonObj;

				argumentList.put("path", serverFilePath);
				argumentList.put("filename", serverFileName);
				argumentList.put("user_id", appPrefs.getUserId());
				argumentList.put("email_id",appPrefs.getEmailId());
				// Post request
				jsonObj = jsonParser.performPostServiceCall(serviceURL,
						argumentList,getActivity());

				// Json - value
				if (jsonObj != null) {
					try {
						if (jsonObj.getString("response_code").equals("1")) {
							success = 1;
						} else if (jsonObj.getString("response_code").equals(
								"0")) {
							success = 0;
						} else if (jsonObj.getString("response_code").equals(
								"7")) {
							success = 7;
						}
						return jsonObj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
						return "error";
					}

				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (Constant_Strings.HANDLE_ONPOST) {
					if ((result != null) && !result.equals("error")) {
						if (success == 7) {
							CommonFunctions.showAlertForBlockedUser(
									getContext(), result);
						} else if (success == 1) {
							tvAttachment
									.setText(getContext().getString(
											R.string.add_attachment));
							tvAttachment.setTag(null);
							btnDeleteAttachment.setVisibility(View.GONE);
							layoutAttachment.setEnabled(true);
							serverFileName = "";
							serverFilePath = "";
							CommonFunctions
									.toastLong(getContext(), result);
						} else {
							CommonFunctions
									.toastLong(getContext(), result);
						}
					} else
						CommonFunctions
								.toastLong(
										getContext(),
										"Problem in deleting attachment");
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clears the guard so another delete can be confirmed later, then stops the animation
			// and closes the dialog.
			objAsyncDeleteAttachment = null;
			anim.stop();
			if (pDialog != null)
				pDialog.dismiss();
		}
	}

	// usually, subclasses of AsyncTask are declared inside the activity class.
	// that way, you can easily modify the UI thread from here
	class AsyncDownloadFile extends AsyncTask<String, Integer, String> {
		/**
		 * Used only to reach the power service when the wake lock is created.
		 */
		private Context context;
		/**
		 * Acquired in onPreExecute and released in onPostExecute or onCancelled, so the CPU keeps
		 * running for the whole transfer.
		 */
		private PowerManager.WakeLock mWakeLock;
		/**
		 * The local file written by doInBackground; onPostExecute shows it in the success dialog.
		 */
		String path = "";

		public AsyncDownloadFile(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try {

				// The extension runs from the last dot, so "report.pdf" gives ".pdf". The file is
				// saved under the current time in milliseconds plus that extension, which gives
				// each download a new name.
				int dotIndex = serverFileName.lastIndexOf(".");
				String extension = serverFileName.substring(dotIndex,
						serverFileName.length());
				File directory = null;
				// Saves into the app-named user_documents folder on external storage when it is
				// mounted, and into the app's cache directory otherwise, creating the folder if
				// needed.
				if (Environment.getExternalStorageState().equals(
						android.os.Environment.MEDIA_MOUNTED)) {
					directory = new File(
							Environment.getExternalStorageDirectory(),
							getResources().getString(R.string.app_name)
									+ "/user_documents/");
				} else {
					directory = getCacheDir();
				}
				if (!directory.exists()) {
					directory.mkdirs();
				}
				Date d = new Date();

				path = directory.getPath() + "/" + d.getTime() + extension;
 				Debugger.debugE("path : " + path);
 				
				// The source URL is the connection_user_doc base, then "user_" plus the user id, a
				// slash and the server file name.
				URL url = new URL(
						getString(R.string.connection_user_doc)
								+ "user_" + appPrefs.getUserId() + "/"
								+ serverFileName);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(path);

				// Reads 4096 bytes at a time. With a reported length of 10000, the first chunk
				// gives 4096 * 100 / 10000 = 40 percent. A length of -1 sends no progress, and the
				// dialog stays indeterminate.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling with back button
					if (isCancelled()) {
						input.close();
						// Returning after a cancel means onCancelled runs instead of
						// onPostExecute, so no success dialog appears.
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure returns its text; onPostExecute treats every non-null result as a
				// failed download.
				return e.toString();
			} finally {
				// The streams are closed and the connection dropped on every path out of the try,
				// including the early returns above.
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			// Null is the only result that counts as success.
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// take CPU lock to prevent CPU from going off if the user
			// presses the power button during download
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			// Shows the dialog built by the attachment click handler before execute(); the task
			// expects it to be non-null.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// if we get here, length is known, now set indeterminate to false
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Releases the lock, closes the dialog and clears the guard before reporting, so a
				// new download can start from the success dialog's screen.
				mWakeLock.release();
				mProgressDialog.dismiss();
				objDownloadFile = null;
				if (result != null)
					CommonFunctions.toastLong(getContext(),
							"Problem in downloading attachment");
				else {
					showSuccessDialog("File is downloaded on : " + path, path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onCancelled() {
			// Does the same cleanup as onPostExecute but shows no message, since the user chose to
			// cancel.
			mWakeLock.release();
			mProgressDialog.dismiss();
			objDownloadFile = null;
			super.onCancelled();
		}
	}
}
