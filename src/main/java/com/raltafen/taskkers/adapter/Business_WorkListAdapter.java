/*
 * Shows a list of business tasks as rows and turns row clicks into one of three actions: open the
 * task's detail screen, open the apply screen (or sign-in when no user id is stored), or ask to
 * confirm a discard or resume. A confirmed discard or resume runs AsyncDeleteResumeTask, which
 * posts the job to the server and, on success, removes the row and updates static state on
 * Business_DashboardActivity. The click handlers hand the chosen job to the task and to showDialog
 * through the shared jobId and pos fields, so those fields must be set before the dialog opens.
 * objDeleteResumeTask lets only one request run at a time.
 */
package com.raltafen.taskkers.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.Business_ApplyForWorkActivity;
import com.raltafen.taskkers.Business_DashboardActivity;
import com.raltafen.taskkers.Business_WorkDetailActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SignInSignupActivity;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.TaskListDetailBusiness;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class Business_WorkListAdapter extends BaseAdapter {
	/**
	 * Null until add() or the four-argument constructor supplies a list; getCount reports 0 while
	 * it is null.
	 */
	private LinkedList<TaskListDetailBusiness> data = null;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Set by the click handlers just before a confirmation dialog opens and read later by the
	 * background request and by showDialog, so both hold only the most recently clicked row.
	 */
	private String jobId;
	private int pos;
	/**
	 * Non-null while a request is in flight; the Yes button starts nothing while it is set, and
	 * onPostExecute clears it.
	 */
	private AsyncDeleteResumeTask objDeleteResumeTask = null;
	/**
	 * isForDiscarded turns each row's apply button into a Resume button; isFromAllTask picks which
	 * dashboard state is updated after a change and is forwarded in intent extras.
	 */
	private boolean isForDiscarded, isFromAllTask;
	private ImageLoaderForUserProfile imageLoader;
	/**
	 * Pixel edge of the square category thumbnail, used both for the loader and in the image URL;
	 * for example, a dimension of 20.0 and a density of 2 give (int)(20.0 * 2.0) * 2 = 80.
	 */
	private int imagesize; 

	/**
	 * Leaves data null, so rows appear only after add() is called.
	 */
	public Business_WorkListAdapter(Context c) {
		mInflater = LayoutInflater.from(c);
		context = c;
		imagesize = (int) (context.getResources().getDimension(R.dimen.category_round) * 2.0F) * CommonFunctions.getDensityOfThisDevice(context);
		imageLoader = new ImageLoaderForUserProfile(context.getApplicationContext(), imagesize, imagesize);
	}

	public Business_WorkListAdapter(Context c, LinkedList<TaskListDetailBusiness> data, boolean isDiscard, boolean isFromAllTask) {
		mInflater = LayoutInflater.from(c);
		this.isForDiscarded = isDiscard;
		this.isFromAllTask = isFromAllTask;
		this.data = data;
		this.context = c;

		imagesize = (int) (context.getResources().getDimension(R.dimen.category_round) * 2.0F) * CommonFunctions.getDensityOfThisDevice(context);
		imageLoader = new ImageLoaderForUserProfile(context.getApplicationContext(), imagesize, imagesize);
	}
	
	/**
	 * Replaces the list reference rather than appending, so the adapter and the caller then share
	 * one list and later row removals change the caller's list too.
	 */
	public void add(LinkedList<TaskListDetailBusiness> listData) {
		data = listData;
		notifyDataSetChanged();
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(data == null) {
			return 0;
		} else {
			return data.size();
		}
	}

	/**
	 * Returns the position itself, not the task; callers that need the task must index the list
	 * themselves.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A row view is inflated only when no recycled view is offered; the typefaces and the
			// discard/resume styling are applied once at inflation and stay on the view through
			// reuse.
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.business_tasklist_item, null);
				holder = new ViewHolder();

				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvTitle.setTypeface(CommonFunctions.getBold(context));
				holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
				holder.tvAddress.setTypeface(CommonFunctions.getRegular(context));
				holder.lblJobDate = (TextView) convertView.findViewById(R.id.lblJobDate);
				holder.lblJobDate.setTypeface(CommonFunctions.getBold(context));
				holder.tvJobDate = (TextView) convertView.findViewById(R.id.tvJobDate);
				holder.tvJobDate.setTypeface(CommonFunctions.getRegular(context));
				holder.lblJobStart = (TextView) convertView.findViewById(R.id.lblJobStart);
				holder.lblJobStart.setTypeface(CommonFunctions.getBold(context));
				holder.tvJobStart = (TextView) convertView.findViewById(R.id.tvJobStart);
				holder.tvJobStart.setTypeface(CommonFunctions.getRegular(context));
				holder.imgCategory = (ImageView) convertView.findViewById(R.id.imgCategory);
				holder.layoutDiscard = (LinearLayout) convertView.findViewById(R.id.layoutDiscard);
				// The discard control shows only when a non-empty user id is stored; because this
				// runs only at inflation, a recycled row keeps the state it had when it was
				// inflated.
				if(new AppPreferences(context).getUserId().length() > 0) {
					holder.layoutDiscard.setVisibility(View.VISIBLE);
				} else {
					holder.layoutDiscard.setVisibility(View.INVISIBLE);
				}
				holder.btnApply = (Button) convertView.findViewById(R.id.btnApply);
				// Resume mode overrides the sign-in check above: the discard control is hidden and
				// the apply button is relabelled and recoloured.
				if(isForDiscarded) {
					holder.layoutDiscard.setVisibility(View.INVISIBLE);
					holder.btnApply.setText("Resume");
					holder.btnApply.setBackgroundResource(R.drawable.button_orange);
				}
				holder.btnApply.setTypeface(CommonFunctions.getRegular(context));
				holder.btnJobDetail = (Button) convertView.findViewById(R.id.btnJobDetail);
				holder.btnJobDetail.setTypeface(CommonFunctions.getRegular(context));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			try {
				// The thumbnail goes through the thumb service, with src set to the category image
				// base plus the task's image name; with an imagesize of 80 the query ends
				// "&x=80&y=80&q=100&f=0".
				String imgUrl = context.getString(R.string.service_thumb) + "?src=" + context.getString(R.string.connection_category_image_url) 
						+ data.get(position).getCategory_image();
				imgUrl += "&x=" + imagesize + "&y=" + imagesize + "&q=100&f=0";
				imageLoader.DisplayImage(imgUrl, holder.imgCategory, context.getResources());

				holder.tvTitle.setText(data.get(position).getJob_title());
				holder.tvAddress.setText(data.get(position).getAddress());
				holder.tvJobDate.setText(CommonFunctions.formatOnlyDate(data.get(position).getJob_posted_time()));
				// An empty start value is shown as "N/A".
				if(data.get(position).getJob_start().length() == 0) {
					holder.tvJobStart.setText("N/A");
				} else {
					holder.tvJobStart.setText(data.get(position).getJob_start());
				}

				// Listeners are reassigned on every bind, so a recycled view captures the position
				// it now shows rather than the one it was inflated for.
				holder.btnJobDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							jobId = data.get(position).getJob_id();
							context.startActivity(new Intent(context, Business_WorkDetailActivity.class).putExtra("JobId", jobId).putExtra("pos", position)
									.putExtra("isShowApplyButton", true).putExtra("isFromDiscarded", isForDiscarded).putExtra("isFromAllTasks", isFromAllTask).putExtra("userId", data.get(position).getUser_id()));
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});

				// Without a stored user id this opens sign-in; in resume mode it records the row
				// and asks to confirm with type "1"; otherwise it opens the apply screen with the
				// job id, position and contact email.
				holder.btnApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if(new AppPreferences(context).getUserId().length() > 0) {
								if(isForDiscarded) {
									jobId =  data.get(position).getJob_id();
									pos = position;
									showDiscardConfirmDialog("Are you sure you want to Resume this Work?", "1");
								} else {
									((Activity)context).startActivity(new Intent(context, Business_ApplyForWorkActivity.class).putExtra("type", "apply")
											.putExtra("jobId", data.get(position).getJob_id()).putExtra("pos", position).putExtra("isFromAllTasks", isFromAllTask)
											.putExtra("email", data.get(position).getEmail_id()));
								}
							} else {
								((Activity) context).startActivity(new Intent(context, SignInSignupActivity.class));
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
                
				// Records the row and asks to confirm a discard, which is sent to the server with
				// type "0".
				holder.layoutDiscard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							jobId = data.get(position).getJob_id();
							pos = position;
							showDiscardConfirmDialog("Are you sure you want to Discard this Work?", "0");
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imgCategory;
		TextView tvTitle, tvAddress, tvJobDate, tvJobStart;
		TextView lblJobDate, lblJobStart; 
		Button btnApply, btnJobDetail;
		LinearLayout layoutDiscard;
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through Yes or No; Yes starts the request
	 * only when the device is online and no request is already running.
	 */
	protected void showDiscardConfirmDialog(String msg, final String type) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		// The window's current attributes are copied first, so only the width and height change:
		// the popup fills the screen width and wraps its content vertically.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvPopupMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tvPopupMsg.setText(msg);
		tvPopupMsg.setTypeface(CommonFunctions.getRegular(context));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(context));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (CommonFunctions.isConnectedToInternet(context)) {
					if (objDeleteResumeTask == null) {
						objDeleteResumeTask = new AsyncDeleteResumeTask();
						objDeleteResumeTask.execute(type);
					}
				} else 
					CommonFunctions.toastShort(context, "No Internet Connection");
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setText("No");
		btnCancel.setTypeface(CommonFunctions.getBold(context));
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
	 * Sends one discard or resume request; params[0] is the type, and jobId is read from the
	 * adapter when the background work runs, not when the task is created.
	 */
	private class AsyncDeleteResumeTask extends AsyncTask<String, Void, String> {

		ProgressDialog pDialog = null; private AnimationDrawable anim;
		/**
		 * success keeps the server's response code, and type is stored here so onPostExecute knows
		 * which action was sent; success starts at 0.
		 */
		int success = 0; String type = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A progress dialog with an endlessly looping frame animation blocks the screen until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.custom_progress,	null);
			try {
				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setBackgroundResource(R.anim.custom_progress);
				anim = (AnimationDrawable) image.getBackground();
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
		protected String doInBackground(String... params) {
			try {
				type = params[0];
				String path = context.getString(R.string.connection)
						+ context.getString(R.string.service_browse_work_suggestions_alltask_discard_resume);
				// The POST body carries the job, the stored user id and email, the action type and
				// the fixed device type "Android".
				HashMap<String, String> map = new HashMap<String, String>();
				JSONParser parser = new JSONParser();
				JSONObject json;
				map.put("job_id", jobId);
				map.put("user_id", new AppPreferences(context).getUserId());
				map.put("email_id", new AppPreferences(context).getEmailId());
				map.put("type", type);
				map.put("device_type","Android");
				json = parser.performPostServiceCall(path, map,(Activity) context);
				// Codes 1, 0, 6 and 7 are copied into success; any other code leaves it at 0 but
				// still returns the server message. A null reply or a parse failure returns
				// "error", which onPostExecute reports as a connection problem.
				if (json != null) {
					try {
						if (json.getString("response_code").equals("1")) {
							success = 1;
						} else if (json.getString("response_code").equals("0")) {
							success = 0;
	        			} else if(json.getString("response_code").equals("6")) {
	        				success = 6;
	        			} else if(json.getString("response_code").equals("7")) {
	        				success = 7;	        				
	        			}
						return json.getString("message");		
					} catch (Exception e){
						e.printStackTrace();
						return "error";
					}
				}
				return "error";
			} catch(Exception e) {
				e.printStackTrace();
				return "error";
			}			
		}

		@Override
		protected void onPostExecute(String message) {
			try {
				// When HANDLE_ONPOST is false, this one result is skipped and the flag is set back
				// to true, so only the next result is handled again.
				if (Constant_Strings.HANDLE_ONPOST) {
					if (message.equals("error")) {
						CommonFunctions.toastLong(context,"Problem in connecting to Internet. Please Try Again Later...");
					} else {
						// Code 7 shows the blocked-user alert, 6 opens showDialog with the server
						// message, 1 removes the row and updates the screens, and any other code
						// just shows the message.
						if(success == 7) {
                    		CommonFunctions.showAlertForBlockedUser(context, message);
                    	} else if(success == 6) {
                    		showDialog(message, type);
                    	} else if (success == 1) {
							data.remove(pos);
							// After a resume, an empty list finishes the activity, and the
							// dashboard's cached task list is cleared unless the screen came from
							// all tasks.
							if(type.equals("1")) {
								if(data.size() <= 0) {
									((Activity)context).finish();
								}
								if(!isFromAllTask) {
									if(Business_DashboardActivity.listTask != null)
										Business_DashboardActivity.listTask.clear();
								}	
							} else {
	                        	// After a discard, the "tasks available" label is shown when the
	                        	// list is now empty and the screen did not come from all tasks;
	                        	// otherwise the dashboard's cached list is cleared.
	                        	if(!isFromAllTask) {
	                        		if(data.size() <= 0) {
	                        			Business_DashboardActivity.tvTasksAvailable.setVisibility(View.VISIBLE);
	                        		}
	                        	}
	                        	if(isFromAllTask) {
	                        		if(Business_DashboardActivity.listTask != null)
	                        			Business_DashboardActivity.listTask.clear();
	                        	}
	                        }
	                       	notifyDataSetChanged();
	                       	CommonFunctions.toastLong(context,message);
	    				 } else  {
	    						CommonFunctions.toastLong(context,message);
	    					}
					}
				} else {
					Constant_Strings.HANDLE_ONPOST = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whatever the outcome, so another request can start and the animation and
			// progress dialog stop even when result handling threw.
			objDeleteResumeTask = null;
			anim.stop();
			if(pDialog != null) {
				pDialog.dismiss();
			}
		}
	}
	/**
	 * Handles response code 6: it offers only an OK button, and on OK removes the row pos and
	 * applies the same resume or discard follow-up as a success, but without a toast.
	 */
	protected void showDialog(String msg, final String type) {
		final Dialog dialog = new Dialog(context);
		Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView tvPopupMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
		tvPopupMsg.setText(msg);
		tvPopupMsg.setTypeface(CommonFunctions.getRegular(context));
		Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
		btnOk.setText("Yes");
		btnOk.setTypeface(CommonFunctions.getBold(context));
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				data.remove(pos);
				notifyDataSetChanged();

				if(type.equals("1")) {
					if(data.size() <= 0) {
						((Activity)context).finish();
					}	
				} else {
					if(!isFromAllTask) {
						if(data.size() <= 0) {
							Business_DashboardActivity.tvTasksAvailable.setVisibility(View.VISIBLE);
						}
						
					}
                	if(isFromAllTask) {
                		if(Business_DashboardActivity.listTask != null)
                			Business_DashboardActivity.listTask.clear();
                	}
				}
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
		btnCancel.setVisibility(View.GONE);
		dialog.setCancelable(false);
		dialog.show();
	}
}
