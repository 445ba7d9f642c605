/*
 * Shows the details of one job, fetched from a web service by job id, and lets the user apply for
 * it, call the contact number, share it, or download its attached file. onCreate reads the intent
 * extras, then setViews wires every view and starts AsyncGetJobDetail. That task copies the title,
 * category, email and attachment name into activity fields, which the share button, the apply
 * button and AsyncDownloadFile read later. Each async task clears its own field when it ends, so a
 * new one can start. The static isApplySuccess flag is checked in onResume to close the screen,
 * and closeActivity clears it.
 */
package com.raltafen.taskkers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.Debugger;
import com.raltafen.taskkers.util.JSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_WorkDetailActivity extends Activity 
{
	private TextView tvHeader, tvContactNo, tvEmail, tvTaskTitle, tvCategoryName, tvSubCategoryName, tvDateTime, tvAreaPincode;
	private TextView tvAddress, tvContactTime, lblJobTime,tv_attachment;
	private ImageView btnBack, btnShare;
	private LinearLayout layoutDropBoxLink, layoutAttachment;
	private EditText edtDescription, edtDropBox, edtContactTime, edtJobTime;
	/**
	 * Used by the detail request for the stored user id and email id.
	 */
	private AppPreferences appPrefs = null;
	private Button btnApply;
	
	ProgressDialog pDialog;
	/**
	 * Filled by AsyncGetJobDetail and read by the share and apply buttons. They start as empty
	 * strings, so sharing before the detail loads sends empty values.
	 */
	private String title = "", subCategoryName = "", categoryName = "",
			jobId = "", email_id = "";

	/**
	 * Non-null while a detail fetch is running; setViews starts a fetch only when this is null,
	 * and onPostExecute resets it.
	 */
	private AsyncGetJobDetail objGetJobDetail = null;
	/**
	 * Static, so its value is shared by every instance of this activity and outlives this one;
	 * when it is true at onResume the screen closes.
	 */
	public static boolean isApplySuccess = false;
	
	/**
	 * Intent flags; isShowApplyButton picks between the apply button and the visible contact
	 * number and email, and also masks the address.
	 */
	private boolean isFromAllTasks = false, isShowApplyButton = false,
			isFromDiscarded = false;
	/**
	 * Only forwarded to the apply screen.
	 */
	private int pos = 0;
	/**
	 * userId comes from the intent and names the server folder of the attachment; attachment and
	 * is_attached are set by the detail task.
	 */
	private String userId,is_attached,attachment;
	private ProgressDialog mProgressDialog; 
	/**
	 * Non-null while a download runs, so further taps on the attachment row are ignored.
	 */
	private AsyncDownloadFile objDownloadFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_job_detail_activity);
		
		// getExtras() returns null when the intent has no extras; the resulting exception is
		// caught here and every field keeps its default, such as an empty jobId.
		try 
		{
			appPrefs = new AppPreferences(this.getContext());
			// Keys are case-sensitive: this reads "JobId", while the apply screen is sent "jobId".
			jobId = this.getIntent().getExtras().getString("JobId");
			userId= this.getIntent().getExtras().getString("userId");
			isShowApplyButton = this.getIntent().getExtras().getBoolean("isShowApplyButton");
			if (this.getIntent().getExtras().containsKey("isFromAllTasks"))
				isFromAllTasks = this.getIntent().getExtras().getBoolean("isFromAllTasks");
			
			if (this.getIntent().getExtras().containsKey("isFromDiscarded"))
				isFromDiscarded = this.getIntent().getExtras().getBoolean("isFromDiscarded");
			
			if (this.getIntent().getExtras().containsKey("pos"))
				pos = this.getIntent().getExtras().getInt("pos");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Must run after the extras are read, because it branches on isShowApplyButton.
		setViews();
	}
	
	private void setViews() 
	{
		tvHeader = (TextView) findViewById(R.id.txtHeader);
		tvHeader.setTypeface(CommonFunctions.getBold(this.getContext()));
		tvHeader.setText("Work Detail");
		
		btnApply = (Button) findViewById(R.id.btnApply);
		if(isShowApplyButton)
		{
			btnApply.setVisibility(View.VISIBLE);
			btnApply.setTypeface(CommonFunctions.getBold(this.getContext()));
			btnApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					try 
					{
						AppPreferences appPrefs = new AppPreferences(getContext());
						// A non-empty stored user id opens the apply screen with the job context;
						// an empty one opens SignInSignupActivity instead.
						if(appPrefs.getUserId().length() > 0)
						{
							Business_WorkDetailActivity.this.startActivity(new Intent(
									Business_WorkDetailActivity.this.getContext(),
									Business_ApplyForWorkActivity.class)
											.putExtra("type", "apply")
											.putExtra("from", "detail")
											.putExtra("jobId", jobId)
											.putExtra("isFromDiscarded", isFromDiscarded).putExtra("pos", pos)
											.putExtra("isFromAllTasks", isFromAllTasks)
											.putExtra("email",email_id));
						}
						else
						{
							Business_WorkDetailActivity.this.startActivity(new Intent(
									Business_WorkDetailActivity.this.getContext(),
									SignInSignupActivity.class));
						}
					} 
					catch (Exception ex) 
					{
						
					}
				}
			});
		}

		tv_attachment = (TextView) findViewById(R.id.tv_attachment);
		tv_attachment.setTypeface(CommonFunctions.getRegular(this.getContext()));
		
		tvContactNo = (TextView) findViewById(R.id.tvContactNo);
		// The contact number and email are shown only when the apply button is hidden.
		if(!isShowApplyButton)
		{
			tvContactNo.setVisibility(View.VISIBLE);
			tvContactNo.setTypeface(CommonFunctions.getRegular(this.getContext()));
			
			tvContactNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					try 
					{
						// Dials only for a real value: empty text, "Restricted" or "Not Available"
						// (any case) does nothing. ACTION_CALL needs the CALL_PHONE permission,
						// and a refusal is caught below.
						if(!tvContactNo.getText().toString().trim().equals("") && !tvContactNo.getText().toString().trim().equalsIgnoreCase("Restricted") && !tvContactNo.getText().toString().trim().equalsIgnoreCase("Not Available"))
						{
							Intent callIntent = new Intent(Intent.ACTION_CALL);
							callIntent.setData(Uri.parse("tel:" + tvContactNo.getText().toString().trim()));
							startActivity(callIntent);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		if(!isShowApplyButton)
		{
			tvEmail.setVisibility(View.VISIBLE);
			tvEmail.setTypeface(CommonFunctions.getRegular(this.getContext()));
		}
		tvAreaPincode = (TextView) findViewById(R.id.tvAreaPincode);
		tvAreaPincode.setTypeface(CommonFunctions.getRegular(this.getContext()));

		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setTypeface(CommonFunctions.getRegular(this.getContext()));

		lblJobTime = (TextView) findViewById(R.id.lblJobTime);
		lblJobTime.setTypeface(CommonFunctions.getRegular(this.getContext()));
		
		tvContactTime = (TextView) findViewById(R.id.tvContactTime);
		tvContactTime.setTypeface(CommonFunctions.getRegular(this.getContext()));
		
		edtDescription = (EditText) findViewById(R.id.edtDescription);
		edtDescription.setTypeface(CommonFunctions.getRegular(this.getContext()));

		edtJobTime= (EditText) findViewById(R.id.edtJobTime);
		edtJobTime.setTypeface(CommonFunctions.getRegular(this.getContext()));
		
		edtContactTime= (EditText) findViewById(R.id.edtContactTime);
		edtContactTime.setTypeface(CommonFunctions.getRegular(this.getContext()));
		
		edtDropBox = (EditText) findViewById(R.id.edtDropBox);
		edtDropBox.setTypeface(CommonFunctions.getRegular(this.getContext()));

		tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		tvDateTime.setTypeface(CommonFunctions.getRegular(this.getContext()));

		tvTaskTitle = (TextView) findViewById(R.id.tvTaskTitle);
		tvTaskTitle.setTypeface(CommonFunctions.getBold(this.getContext()));

		tvCategoryName = (TextView) findViewById(R.id.tvCategoryName);
		tvCategoryName.setTypeface(CommonFunctions.getRegular(this.getContext()));

		tvSubCategoryName = (TextView) findViewById(R.id.tvSubCategoryName);
		tvSubCategoryName.setTypeface(CommonFunctions.getRegular(this.getContext()));
		layoutDropBoxLink = (LinearLayout) findViewById(R.id.layoutDropBoxLink);
		layoutAttachment = (LinearLayout) findViewById(R.id.layoutAttachment);
		
		// The row becomes visible only after the detail task finds an attachment flag.
		layoutAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				downloadAttachment();
			}
		});
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				closeActivity();
			}
		});

		btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Sends the title and category as they are now; before the detail loads both are
				// empty.
				Business_WorkDetailActivity.this.startActivity(new Intent(
						Business_WorkDetailActivity.this.getContext(),
						ShareActivity.class).putExtra("from", "1").putExtra("title", title).putExtra("category", categoryName));
			}
		});

		try 
		{
			// A fetch starts only when online and none is already running.
			if (CommonFunctions.isConnectedToInternet(this.getContext())) 
			{
				if (objGetJobDetail == null) 
				{
					objGetJobDetail = new AsyncGetJobDetail();
					objGetJobDetail.execute();
				}
			} 
			else 
			{
				CommonFunctions.toastShort(this.getContext(), "No Internet Connection");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * The dialog cannot be cancelled, so only Open or Cancel closes it; Open hands the downloaded
	 * path to CommonFunctions.showFile.
	 */
	protected void showSuccessDialog(String message, final String path)
	{
		final Dialog dialog = new Dialog(getContext());
		Window window = dialog.getWindow();
		// Window features must be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		// Starts from the window's current attributes, then widens the dialog to full width with
		// height fitting its content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv = (TextView) window.findViewById(R.id.tv_popup_msg);
		tv.setText(message);
		tv.setTypeface(CommonFunctions.getRegular(getContext()));

		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Open");
		btnOk.setTypeface(CommonFunctions.getBold(getContext()));
		btnOk.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
				CommonFunctions.showFile(path,Business_WorkDetailActivity.this.getContext());
			}
		});

		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("Cancel");
		btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

	private void downloadAttachment() 
	{
		try 
		{
			// A download already in progress makes this call do nothing.
			if (objDownloadFile == null) 
			{
				if (CommonFunctions.isConnectedToInternet(getContext()))
				{
					// Created before the task runs because onPreExecute shows it and
					// onProgressUpdate updates it. It stays indeterminate until the first
					// percentage arrives.
					mProgressDialog = new ProgressDialog(this.getContext());
					mProgressDialog.setMessage("Downloading...");
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.button_green));
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setCancelable(true);

					objDownloadFile = new AsyncDownloadFile(getContext());
					objDownloadFile.execute();
					mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							// Cancelling makes onCancelled run instead of onPostExecute, which
							// releases the wake lock and clears objDownloadFile.
							objDownloadFile.cancel(true);
						}
					});
				} 
				else 
				{
					CommonFunctions.toastShort(getContext(),"No Internet Connection");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() 
	{
		try 
		{
			if (Business_WorkDetailActivity.isApplySuccess) 
			{
				closeActivity();
			}
		} 
		catch (Exception e) 
		{ 
		}
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key also goes through closeActivity, so the flag is reset.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			closeActivity();
			return true;
		} 
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	private void closeActivity() 
	{
		// Cleared before finishing so the next instance of this screen does not close itself in
		// onResume.
		isApplySuccess = false;
		Business_WorkDetailActivity.this.finish();
	}

	private Context getContext() 
	{
		return this;
	}

	/**
	 * Downloads the attachment to a local file with percent progress; doInBackground returns null
	 * on success and an error string otherwise.
	 */
	class AsyncDownloadFile extends AsyncTask<String, Integer, String> 
	{
		/**
		 * Written in the background and read in onPostExecute for the success dialog.
		 */
		String path = "";

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public AsyncDownloadFile(Context context) 
		{
			this.context = context;
		}

		@Override
		protected void onCancelled() 
		{
			mWakeLock.release();
			mProgressDialog.dismiss();
			objDownloadFile = null;
			super.onCancelled();
		}

		@Override
		protected String doInBackground(String... sUrl) 
		{
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			try 
			{
				// The extension runs from the last dot to the end, e.g. "report.pdf" gives ".pdf".
				// With no dot, lastIndexOf gives -1, substring throws, and the exception text is
				// returned as the error.
				int lastIndex = attachment.lastIndexOf(".");
				String ext = attachment.substring(lastIndex, attachment.length());
				
				File mediaStorageDir = null;
				// Uses an app-named "user_documents" folder on external storage when mounted,
				// otherwise the app cache directory.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
				{
					mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
							getResources().getString(R.string.app_name) + "/user_documents/");
				} 
				else 
				{
					mediaStorageDir = Business_WorkDetailActivity.this.getCacheDir();
				}

				if (!mediaStorageDir.exists()) 
				{
					mediaStorageDir.mkdirs();
				}

				// The file name is the current time in milliseconds plus the extension, so each
				// download writes a new file.
				path = mediaStorageDir.getPath() + "/" + new Date().getTime()+ ext;

				Debugger.debugE("path : " + path);

				// URL is the connection_user_doc base, then "user_" + userId + "/" + the
				// attachment name.
				URL url = new URL(getString(R.string.connection_user_doc)+"user_"+userId+"/"+attachment);
				Debugger.debugE("path : " + path + "\n" + url);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// Any status other than 200 returns a message, which onPostExecute treats as a
				// failure.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
				{
					return "Server returned HTTP " + connection.getResponseCode()+ " " + connection.getResponseMessage();
				}

				// getContentLength returns -1 when the length is unknown; then no progress is
				// published and the dialog stays indeterminate.
				int fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(path);

				byte data[] = new byte[4096];
				long total = 0;
				int count;

				while ((count = input.read(data)) != -1) 
				{
					// Checked once per 4096-byte chunk; returning after a cancel leads to
					// onCancelled, not onPostExecute.
					if (isCancelled()) 
					{
						input.close();
						return null;
					}
					total += count;

					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));

					output.write(data, 0, count);
				}
			}
			catch (Exception e) 
			{
				return e.toString();
			} 
			finally 
			{
				try 
				{
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} 
				catch (IOException ignored) 
				{
				}

				if (connection != null)
					connection.disconnect();
			}

			return null;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running while the screen is off; it is released in
			// onPostExecute or onCancelled.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) 
		{
			super.onProgressUpdate(progress);
			// The first update switches the dialog to a determinate 0 to 100 bar.
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setMax(100);
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			try 
			{
				mWakeLock.release();
				mProgressDialog.dismiss();
				objDownloadFile = null;
				// When HANDLE_ONPOST is false the result is skipped once and the flag is set back
				// to true; the wake lock and dialog are still released first.
				if (Constant_Strings.HANDLE_ONPOST) 
				{
					// Any non-null result is an error string from doInBackground.
					if (result != null)
					{
						CommonFunctions.toastLong(getContext(),"Problem in downloading attachment");
					}
					else
					{
						showSuccessDialog("File is downloaded on : " + path, path);
					}
				} 
				else 
				{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts job id, user id and email id to the job detail service and fills the screen from the
	 * first element of the "data" array.
	 */
	class AsyncGetJobDetail extends AsyncTask<String, String, String> 
	{
		ProgressDialog pDialog = null;
		private AnimationDrawable anim;
		/**
		 * Held on the task and copied to views in onPostExecute.
		 */
		String date, desc, contactno, ismobile, address, job_start_time, contact_time, area_name,dropbox_link;
		/**
		 * Set to 7 only for response code "7", which routes the message to the blocked-user alert.
		 */
		int result = 0;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(getContext());

			// Inflates a layout whose image runs a looping frame animation; after show() the
			// dialog's content is replaced by this layout.
			LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_progress, null);
			try {
				ImageView img = (ImageView) layout.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... args) 
		{
			try 
			{
				String url = getString(R.string.connection)+ getString(R.string.service_posted_task_job_detail_get);
				HashMap<String, String> mParam = new HashMap<String, String>();
				mParam.put("job_id", jobId);
				mParam.put("user_id", appPrefs.getUserId());
				mParam.put("email_id", appPrefs.getEmailId());

				JSONParser jParser = new JSONParser();
				JSONObject json = jParser.performPostServiceCall(url, mParam, ((Activity) getContext()));

				if (json != null) 
				{
					try 
					{
						// Codes "1" and "2" are both handled as a successful detail response.
						if (json.getString("response_code").equals("1") || json.getString("response_code").equals("2")) 
						{
							JSONArray jArray = json.getJSONArray("data");

							if (jArray != null) 
							{
								try {
									if (jArray != null && jArray.length() > 0) 
									{
										JSONObject jObject = jArray
												.getJSONObject(0);
										// title, email_id, categoryName, attachment and
										// is_attached go into activity fields so other handlers
										// can use them; the rest stay on the task.
										title = jObject.getString("job_title");
										date = jObject.getString("posted_time");
										desc = jObject.getString("job_desc");
										contactno = jObject
												.getString("contact_no");
										email_id = jObject
												.getString("email_id");
										ismobile = jObject
												.getString("ismobile");
										categoryName = jObject
												.getString("category_name");
										subCategoryName = jObject
												.getString("subcategory_name");
										address = jObject
												.getString("address");
										job_start_time = jObject
												.getString("job_start_time");
										area_name = jObject
												.getString("area_name");
										contact_time = jObject
												.getString("contact_time");
										dropbox_link = jObject
												.getString("dropbox_link");
										attachment=jObject
												.getString("attached_file");
										is_attached = jObject
												.getString("is_attached");
									}

									// An empty array also returns "true". A missing key makes
									// getString throw, which is caught below, and the method falls
									// through to return null.
									return "true";
								} 
								catch (Exception ex) 
								{
									ex.printStackTrace();
								}
							} 
							else 
							{
								return "false";
							}
						} 
						else if (json.getString("response_code").equals("0")) 
						{
							return json.getString("message");
						} 
						else if (json.getString("response_code").equals("7")) 
						{
							result = 7;
							return json.getString("message");
						}

					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Null covers no response, an unknown code and parse errors; onPostExecute shows the
			// connection toast for it.
			return null;
		}

		@Override
		protected void onPostExecute(String response) 
		{
			try 
			{
				if (Constant_Strings.HANDLE_ONPOST) 
				{
					if (response != null) 
					{
						if (result == 7) 
						{
							CommonFunctions.showAlertForBlockedUser(getContext(), response);
						} 
						else if (response.equals("true")) 
						{
							tvTaskTitle.setText(title);
							// Category and subcategory are shown wrapped in parentheses, e.g. "(
							// Plumbing )".
							tvCategoryName.setText("( " + categoryName + " )");

							tvSubCategoryName.setText("( " + subCategoryName + " )");
							// The subcategory line is made visible only when it is non-empty.
							if (subCategoryName.length() > 0) 
							{
								tvSubCategoryName.setVisibility(View.VISIBLE);
							}
							
							tvDateTime.setText(CommonFunctions.formatDate(date));

							tvAreaPincode.setText(area_name);

							// The real address is shown only when it is non-empty, not the literal
							// "null", and the apply button is hidden; otherwise "Restricted" is
							// shown.
							if (address != null && !address.equals("null") && address.length() > 0) 
							{
								if(isShowApplyButton)
									tvAddress.setText("Restricted");
								else
									tvAddress.setText(address);
							} 
							else 
							{
								tvAddress.setText("Restricted");
							}
							
							edtDescription.setText(desc);
							
							// The attachment row is shown when is_attached equals "0".
							if(is_attached.equals("0"))
							{
								layoutAttachment.setVisibility(View.VISIBLE);
							}
							// The link row is shown only for a non-empty value that is not the
							// literal "null".
							if(dropbox_link != null && !dropbox_link.equals("null") && !dropbox_link.equals(""))
							{
								edtDropBox.setText(dropbox_link);
								layoutDropBoxLink.setVisibility(View.VISIBLE);
							}

							tvContactNo.setText(contactno);

							tvEmail.setText(email_id);

							// Missing values, whether null, "null" or empty, are shown as "N/A";
							// the same rule applies to the job start time below.
							if (contact_time != null&& !contact_time.equals("null") && !contact_time.equals("")) 
							{
								edtContactTime.setText(contact_time);
							} 
							else
							{
								edtContactTime.setText("N/A");
							}

							if (job_start_time != null && !job_start_time.equals("null") && !job_start_time.equals("")) 
							{
								edtJobTime.setText(job_start_time);
							} 
							else
							{
								edtJobTime.setText("N/A");
							}
						} 
						else 
						{
							CommonFunctions.showCustomAlertForSuccess(Business_WorkDetailActivity.this, response, false,false);
						}
					} 
					else 
					{
						CommonFunctions.toastLong(getContext(),"Problem in connecting to Internet. Please Try Again Later...");
					}
				} 
				else
				{
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			// Runs after every outcome; clearing objGetJobDetail afterwards lets a later fetch
			// start.
			if (pDialog != null) 
			{
				pDialog.dismiss();
			}
			anim.stop();
			objGetJobDetail = null;
		}
	}
}
