/*
 * Lists message templates with name, subject, message and an attachment marker, plus edit and
 * delete links on each row once setFrom(0) is called. Edit opens the template creation screen
 * filled with the row's fields. Delete asks for confirmation in a dialog, then runs a background
 * task that posts the template id with the stored user id and email. On success the task removes
 * the row at the remembered position; if none are left, it puts a single "No Templates Available"
 * row on the manage screen's list. The task field guards against starting a second delete while
 * one runs.
 */
package com.raltafen.taskkers.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.taskkers.Business_CreateTemplateActivity;
import com.raltafen.taskkers.Business_ManageTemplateActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.objects.Template;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 * this class is an adapter for listing Template details
 * 
 */
public class SearchTemplateListAdapter extends ArrayAdapter<Template>  
												implements Filterable
{
	private LayoutInflater mInflater;
	/**
	 * getCount, getItem and getView read this field, so replacing it in addAll changes what is
	 * displayed.
	 */
	private ArrayList<Template> items;
	private Context c;
	/**
	 * Non-null while a delete is running; showConfirmDialog starts a task only when it is null,
	 * and onPostExecute clears it.
	 */
	private AsyncDeleteTemplate objAsyncDeleteTemplate;
	private int from = -1; // 0 shows the edit and delete options
	/**
	 * Row index of the template chosen for deletion, set on the delete click and used by
	 * onPostExecute to remove that row.
	 */
	private int pos=0;
	public SearchTemplateListAdapter(Context context, int textViewResourceId, ArrayList<Template> _items )
	{
		super(context, textViewResourceId, _items);
		mInflater = LayoutInflater.from(context);

		items=_items;
		c=context;
	}

	public void addAll(ArrayList<Template> list)
	{
		this.items = list;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		if(items==null)
		{
			return -1;
		}
		else
		{
			return items.size();
		}
	}
	
	
	public void setFrom(int from) {
		this.from = from;
	}

	public Template getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.template_item, null);
			holder = new ViewHolder();
			holder.tvTemplateName= (TextView) convertView.findViewById(R.id.tvTemplateName);
			holder.tvTemplateName.setTypeface(CommonFunctions.getRegular(c));
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tvSubject);
			holder.tvSubject.setTypeface(CommonFunctions.getBold(c));
			holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
			holder.tvMessage.setTypeface(CommonFunctions.getRegular(c));
			holder.imgAttach= (ImageView) convertView.findViewById(R.id.imgAttach);
			holder.imgDelete = (TextView) convertView.findViewById(R.id.imgDelete);
			holder.imgDelete.setTypeface(CommonFunctions.getBold(c));
			holder.imgEdit = (TextView) convertView.findViewById(R.id.imgEdit);
			holder.imgEdit.setTypeface(CommonFunctions.getBold(c));
			holder.ll_edit_options = (LinearLayout) convertView.findViewById(R.id.ll_edit_options);
			holder.ll_attach = (LinearLayout) convertView.findViewById(R.id.ll_attach);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvTemplateName.setText(items.get(position).getTemplate_name());
		// The tag carries the template id as text, which the delete click reads back.
		holder.tvTemplateName.setTag(String.valueOf(items.get(position).getTemplate_id()));
		
		// The server's text "null" and an empty string both count as no subject.
		if(items.get(position).getSubject().equals("null")
												|| items.get(position).getSubject().equals("")) {
			holder.tvSubject.setText("No Subject Available");
		} else {
			holder.tvSubject.setText(items.get(position).getSubject());
		}
		
		holder.tvMessage.setText(items.get(position).getMessage());
		
		
		// The marker shows only for a file name that is non-null, not the text "null", and not
		// empty.
		if (items.get(position).getAttachedfilename()!= null && 
				!items.get(position).getAttachedfilename().equals("null") &&
					items.get(position).getAttachedfilename().length()>0) {
			holder.ll_attach.setVisibility(View.VISIBLE);
		} else {
			holder.ll_attach.setVisibility(View.GONE);
		}
		
		
		if(from == 0) {
			holder.ll_edit_options.setVisibility(View.VISIBLE);
		} else {
			holder.ll_edit_options.setVisibility(View.GONE);
		}
		
		// A final copy lets the listeners below reach this row's views.
		final ViewHolder capturedHolder = holder;
		
		holder.imgDelete.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					pos = position;
					String templateName = capturedHolder.tvTemplateName.getText().toString().trim();
					String templateId = capturedHolder.tvTemplateName.getTag().toString().trim();
					showConfirmDialog(templateName, templateId);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});	
		
		holder.imgEdit.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					// Fields are read from items at this row's position, not from the row's views.
					String title = items.get(position).getTemplate_name();
					String message = items.get(position).getMessage() ;
					String template_id = items.get(position).getTemplate_id();
					String subject = items.get(position).getSubject() ;
					String filename = items.get(position).getAttachedfilename() ;
					
					c.startActivity(new Intent(c,
							Business_CreateTemplateActivity.class)
							.putExtra("filename", filename)
							.putExtra("filepath", "")
							.putExtra("position", position)
							.putExtra("subject", subject)
							.putExtra("message", message)
							.putExtra("template_id", template_id)
							.putExtra("title", title)
							.putExtra("from", "0"));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				} 
			}
		});

		return convertView;
	}

	static class ViewHolder
	{	
		TextView tvTemplateName,tvSubject,tvMessage, imgDelete,imgEdit;
		ImageView imgAttach;
		LinearLayout ll_edit_options, ll_attach;
	}
	
	protected void showConfirmDialog(String templateName, final String template_id)
	{
		// Full-width, content-height dialog with a transparent window background, so only the
		// popup layout's own drawing shows.
		final Dialog myDialog = new Dialog(getContext());
		
		Window window = myDialog.getWindow();
		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.popup_ok_cancel);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
		lp.copyFrom(window.getAttributes()); 
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;   
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		window.setAttributes(lp); 
		window.setBackgroundDrawableResource(android.R.color.transparent);
		
        TextView tvMsg = (TextView) window.findViewById(R.id.tv_popup_msg);
    	tvMsg.setText("Are sure you want to delete \"" + templateName + "\"?");
    	tvMsg.setTypeface(CommonFunctions.getRegular(getContext()));
    	
    	Button btnOk = (Button) window.findViewById(R.id.btn_popup_ok);
    	btnOk.setText("Yes");
    	btnOk.setTypeface(CommonFunctions.getBold(getContext()));
    	btnOk.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				myDialog.dismiss();
				
				// When offline the dialog just closes and nothing is sent.
				if (CommonFunctions.isConnectedToInternet(c)) 
				{
					// A confirmation while an earlier delete is still running is ignored.
					if(objAsyncDeleteTemplate==null)
					{
						objAsyncDeleteTemplate = new AsyncDeleteTemplate();
						objAsyncDeleteTemplate.execute(template_id);
					}
				}
			}
		});
    	
    	Button btnCancel = (Button) window.findViewById(R.id.btn_popup_cancel);
    	btnCancel.setText("No");
    	btnCancel.setTypeface(CommonFunctions.getBold(getContext()));
    	btnCancel.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		});
		
		// Not cancelable, so back or an outside touch won't close it; only Yes or No do.
		myDialog.setCancelable(false);
		myDialog.show();
	}
	
	private class AsyncDeleteTemplate extends AsyncTask<String, String, String>
	{
		ProgressDialog pDialog = null;
		JSONObject json=null;
		private AnimationDrawable anim;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// A non-cancelable progress dialog with a looping frame animation stays up until
			// onPostExecute dismisses it.
			pDialog = new ProgressDialog(getContext());
			
			LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View layout = inflater.inflate(R.layout.custom_progress,null);
			
			try
			{
				ImageView img=(ImageView) layout.findViewById(R.id.image);
				img.setBackgroundResource(R.anim.custom_progress);

				anim = (AnimationDrawable)img.getBackground();
				anim.setOneShot(false);
				anim.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
			pDialog.setContentView(layout);
		}

		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				HashMap<String, String> hmMyData = new HashMap<String, String>();
				// The endpoint is the base connection string followed by the delete service path,
				// both from resources.
				String url = c.getString(R.string.connection) + c.getString(R.string.service_template_delete);	

				hmMyData.put("id", params[0]);	
				AppPreferences pref=new AppPreferences(getContext());
				hmMyData.put("user_id", pref.getUserId());
				hmMyData.put("email_id", pref.getEmailId());
				

				JSONParser jsonParser = new JSONParser();
				// The context must be an Activity for this cast. Any exception leaves json null,
				// which onPostExecute reports as a connection problem.
				json = jsonParser.performPostServiceCall(url, hmMyData, (Activity) c);
			} 
			catch (Exception e)
			{
				e.printStackTrace(); 
			}
			// The outcome is carried in the json field, not in the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			
			try
			{
					// When the static flag is false, this run only sets it to true and handles no
					// response, not even to show a message; the cleanup after the try still runs.
					if (!Constant_Strings.HANDLE_ONPOST)
					{
						Constant_Strings.HANDLE_ONPOST = true;
					}
					else
					{
						try
						{
						if (json != null)
						{	
							// Code "1" is success and "7" a blocked account; any other code shows
							// the server's message.
							if (json.getString("response_code").equals("1") || json.getString("response_code").equals("7"))
							{	
								// 7 :  BLOCKED ACCOUNT
								if(json.getString("response_code").equals("7"))
								{
									CommonFunctions.showAlertForBlockedUser(getContext(), json.getString("message"));
								}
								else 
								{
									CommonFunctions.toastLong(getContext(), json.getString("message"));
									// pos is the row whose delete was clicked before the dialog;
									// removing it from items and notifying drops that row.
									items.remove(pos);
									notifyDataSetChanged();
									// With the last template gone, the manage screen's static list
									// gets a plain one-row adapter showing the message. The row
									// has no click handler and a transparent selector, so it
									// doesn't look tappable.
									if(items.size()<=0) {
										String[] ary = new String[] {"No Templates Available"};
										Business_ManageTemplateActivity.listviewSearch.setAdapter(new ArrayAdapter(getContext(),
										         R.layout.template_text, ary));
										Business_ManageTemplateActivity.listviewSearch.setCacheColorHint(Color.TRANSPARENT);
										Business_ManageTemplateActivity.listviewSearch.setOnItemClickListener(null);
										Business_ManageTemplateActivity.listviewSearch.setSelector(android.R.color.transparent);
									}
									
								}
							}
							else
							{
								CommonFunctions.toastLong(getContext(), json.getString("message"));
							}	
						} else
						{
							CommonFunctions.toastLong(getContext(), "Problem in connecting to Internet. Please Try Again Later...");
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
				}	
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// Cleared on every outcome so the next confirmed delete can start a new task.
			objAsyncDeleteTemplate = null;
			anim.stop();
			if (pDialog!=null) {
				pDialog.dismiss();
			}
		}
	}
}
