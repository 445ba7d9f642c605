/*
 * Binds a list of Bids to list rows for a customer viewing the quotes on a job. The layout is
 * chosen by the static SelectedTab of Customer_QuotesSuggestionsActivity: tab "0" adds price,
 * status, bid date, a comment badge, a hire toggle and a call area, while other tabs show only
 * name, contact, rating and photo. Clicks in a row open the comments screen, the business
 * portfolio or the dialer, or start AsyncHireUnhire. A hire click stores the row's business id,
 * name, position and requested type in adapter fields; the task reads them in the background and
 * setData() applies them to the list after a successful reply.
 */
package com.raltafen.taskkers.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.taskkers.Business_PortfolioActivity;
import com.raltafen.taskkers.CommentsActivity;
import com.raltafen.taskkers.Customer_DashboardActivity;
import com.raltafen.taskkers.Customer_QuotesSuggestionsActivity;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.objects.Bids;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.Constant_Strings;
import com.raltafen.taskkers.util.JSONParser;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONObject;

public class Customer_BidsListAdapter extends BaseAdapter {


    /**
     * Held by reference, not copied, so changes made through setData() or clear() are seen by
     * whoever passed the list in; stays null until add() when the single-argument constructor is
     * used, and getCount() then reports 0.
     */
    private LinkedList<Bids> data = null;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * b_id, type, b_name and pos are written by the hire click just before the task starts, then
     * read by doInBackground and by setData(), so they describe only the most recent request.
     */
    private String b_id;
    private String type;
    private String b_name;
    private int pos = 0;
    /**
     * Non-null while a hire request is running; the hire click does nothing until onPostExecute
     * resets it, which keeps at most one request in flight per adapter.
     */
    private AsyncHireUnhire objHireUnhire = null;
    private int imagesize;
    /**
     * Written by the profile, photo and name click handlers right before showBusinessPortfolio()
     * reads it.
     */
    private String businessId = "";
    /**
     * Load the Business profile
     **/
    private ImageLoaderForUserProfile imageLoader;

    /**
     * Leaves the list unset until add(); the image loader is made here as in the other constructor.
     */
    public Customer_BidsListAdapter(Context pContext) {
        mInflater = LayoutInflater.from(pContext);
        context = pContext;
        imagesize = 200;
        imageLoader = new ImageLoaderForUserProfile(context.getApplicationContext(), imagesize, imagesize);
    }

    /**
     * Same setup as the other constructor but binds the given list at once; the image loader is
     * asked for 200x200 images, the same size used in the photo URLs.
     */
    public Customer_BidsListAdapter(Context pContext, LinkedList<Bids> pBidsList) {

        mInflater = LayoutInflater.from(pContext);

        data = pBidsList;
        context = pContext;
        imagesize = 200;
        imageLoader = new ImageLoaderForUserProfile(context.getApplicationContext(), imagesize, imagesize);  /** Call the imageLoder class**/
    }

    /**
     * Replaces the list reference rather than merging, then redraws every row.
     */
    public void add(LinkedList<Bids> pBidsList) {
        this.data = pBidsList;
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, so the caller's LinkedList is emptied too; it needs a list
     * already set by add() or the list constructor.
     */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }
        return data.size();
    }

    @Override
    public Object getItem(int id) {
        return id;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The tab check happens only when a new view is inflated; a recycled convertView keeps
            // whichever layout it was built with.
            if (Customer_QuotesSuggestionsActivity.SelectedTab.equals("0")) {
                convertView = mInflater.inflate(R.layout.bids_item, null);
            } else {
                convertView = mInflater.inflate(R.layout.bids_suggestion_item, null);
            }
            holder = new ViewHolder();
            // Only the quotes layout has these views, so in the suggestion layout the tab-specific
            // holder fields stay null and are never touched, because binding checks the same tab
            // value.
            if (Customer_QuotesSuggestionsActivity.SelectedTab.equals("0")) {
                holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
                holder.tvPrice.setTypeface(CommonFunctions.getRegular(context));

                holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
                holder.tvStatus.setTypeface(CommonFunctions.getBold(context));

                holder.tvStatusHire = (TextView) convertView.findViewById(R.id.tvStatusHire);
                holder.tvStatusHire.setTypeface(CommonFunctions.getRegular(context));

                holder.tvBidDate = (TextView) convertView.findViewById(R.id.tvBidDate);
                holder.tvBidDate.setTypeface(CommonFunctions.getRegular(context));

                // number of new messages in comment
                holder.tvNewMsg = (TextView) convertView.findViewById(R.id.tvNewMsg);
                holder.tvNewMsg.setTypeface(CommonFunctions.getRegular(context));

                // view comment layout button has TextView
                holder.tvViewComment = (TextView) convertView.findViewById(R.id.tvViewComment);
                holder.tvViewComment.setTypeface(CommonFunctions.getRegular(context));
                holder.btnComment = (RelativeLayout) convertView.findViewById(R.id.btnComment);

                holder.btnHire = (Button) convertView.findViewById(R.id.btnHire);
                holder.btnHire.setTypeface(CommonFunctions.getRegular(context));

                holder.layoutContact = (LinearLayout) convertView.findViewById(R.id.layoutContact);
            }
            // These views exist in both layouts.
            holder.layoutProfile = (LinearLayout) convertView.findViewById(R.id.layoutProfile);

            holder.tvBName = (TextView) convertView.findViewById(R.id.tvBName);
            holder.tvBName.setTypeface(CommonFunctions.getBold(context));

            holder.tvContactNo = (TextView) convertView.findViewById(R.id.tvContactNo);
            holder.tvContactNo.setTypeface(CommonFunctions.getRegular(context));

            holder.tvRatingPercent = (TextView) convertView.findViewById(R.id.tvRatingPercent);
            holder.tvRatingPercent.setTypeface(CommonFunctions.getRegular(context));

            holder.imgPhoneIcon = (ImageView) convertView.findViewById(R.id.imgPhoneIcon);

            holder.imgBPhoto = (ImageView) convertView.findViewById(R.id.imgBPhoto);

            holder.ratingB = (RatingBar) convertView.findViewById(R.id.ratingB);

            // Storing the holder lets later calls skip the findViewById lookups and typeface
            // setup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            if (Customer_QuotesSuggestionsActivity.SelectedTab.equals("0")) {

                holder.tvBidDate.setText(CommonFunctions.formatDate(data.get(position).getB_quote_time()));

                holder.tvPrice.setText(data.get(position).getB_price());

                holder.tvStatus.setText(data.get(position).getBusiness_status());

                // A status counts as present only if it is non-null, non-empty and not the literal
                // text "null".
                if (data.get(position).getJobhirestatus() != null && !data.get(position).getJobhirestatus().equals("") && !data.get(position).getJobhirestatus().equals("null")) {
                    holder.tvStatusHire.setText(data.get(position).getJobhirestatus());
                    holder.tvStatusHire.setVisibility(View.VISIBLE);
                } else {
                    holder.tvStatusHire.setVisibility(View.GONE);
                    holder.tvStatusHire.setText("");
                }
//check for valued greater than zero.
                try {
                    // Example: a total of "3" shows the badge with 3; "0" hides it. A non-numeric
                    // or null count is caught just below, so the rest of the row still binds and
                    // the badge keeps its previous visibility.
                    if(Integer.parseInt( data.get(position).getTotal_comment())>0){
                        holder.tvNewMsg.setText(data.get(position).getTotal_comment());
                        holder.tvNewMsg.setVisibility(View.VISIBLE);
                    }else{
                        holder.tvNewMsg.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An is_hire of "0" shows the red unhire button with the waiting text, and
                // anything else shows the hire button. Both branches also set tvStatusHire, so its
                // final text and visibility follow is_hire rather than the status set above.
                if (data.get(position).getIs_hire().equals("0")) {
                    holder.btnHire.setText(context.getString(R.string.unhire));
                    holder.btnHire.setBackgroundResource(R.drawable.button_red);
                    holder.tvStatusHire.setText("Waiting for Business to Accept request");
                    holder.tvStatusHire.setVisibility(View.VISIBLE);
                } else {
                    holder.btnHire.setBackgroundResource(R.drawable.button_hire);
                    holder.btnHire.setText(context.getString(R.string.hire_me));
                    holder.tvStatusHire.setText("");
                    holder.tvStatusHire.setVisibility(View.GONE);

                }

//comment button onclick
                holder.btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The job id comes from the static field of
                        // Customer_QuotesSuggestionsActivity; the position is sent as a string so
                        // the comments screen can refer back to this row.
                        context.startActivity(new Intent(context, CommentsActivity.class)
                                .putExtra("JobId", Customer_QuotesSuggestionsActivity.jobId)
                                .putExtra("to_user_id", data.get(position).getBusiness_id())
                                .putExtra("to_name", data.get(position).getB_name())
                                .putExtra("pos", String.valueOf(position)));
                    }
                });

// for Hire button
                holder.btnHire.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // A second click while a request is pending is silently ignored, and with
                        // no connection only a toast is shown and no state changes.
                        if (objHireUnhire == null) {
                            if (CommonFunctions.isConnectedToInternet(context)) {
                                b_id = data.get(position).getBusiness_id();
                                pos = position;
                                b_name = data.get(position).getB_name();
                                // The requested type is the opposite of the current state: is_hire
                                // "1" (not hired) sends type "0", and anything else sends type
                                // "1".
                                if (data.get(position).getIs_hire().equals("1")) {
                                    type = "0";
                                } else {
                                    type = "1";
                                }
                                objHireUnhire = new AsyncHireUnhire();
                                objHireUnhire.execute();
                            } else {
                                CommonFunctions.toastShort(context, "No Internet Connection");
                            }
                        }

                    }
                });
//-------------CALL CONTACT NO------------------
                holder.layoutContact.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Dials only when the number is non-empty and is neither "Restricted"
                            // nor "Not Available" (case-insensitive). ACTION_CALL places the call
                            // directly, which needs the CALL_PHONE permission, so a refusal or any
                            // other failure is caught and printed.
                            if (!data.get(position).getB_contactno().equals("")
                                    && !data.get(position).getB_contactno().equalsIgnoreCase("Restricted")
                                    && !data.get(position).getB_contactno().equalsIgnoreCase("Not Available")) {
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + data.get(position).getB_contactno()));
                                context.startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
//-------------OPEN BUSINESS PROFILE ONCLICK LISTENER------------------
                holder.layoutProfile.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is set right before the call because showBusinessPortfolio()
                        // takes its id from the field, not from a parameter.
                        businessId = data.get(position).getBusiness_id();
                        showBusinessPortfolio();
                    }
                });
            }
// Set Data to fields
            holder.tvBName.setText(data.get(position).getB_name());
            holder.tvContactNo.setText(data.get(position).getB_contactno());
            // Same dial rules as the contact layout above, attached to the number text so it works
            // in both layouts.
            holder.tvContactNo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (!data.get(position).getB_contactno().equals("")
                                && !data.get(position).getB_contactno().equalsIgnoreCase("Restricted")
                                && !data.get(position).getB_contactno().equalsIgnoreCase("Not Available")) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + data.get(position).getB_contactno()));
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.tvRatingPercent.setText(data.get(position).getPer_rating());
            // A star rating that is not a number throws here; the outer catch then skips the photo
            // listeners and photo binding below, but the row is still returned.
            holder.ratingB.setRating(Float.parseFloat(data.get(position).getStar_rating()));


//-------------OPEN BUSINESS PROFILE ONCLICK LISTENER------------------
            holder.imgBPhoto.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    businessId = data.get(position).getBusiness_id();
                    showBusinessPortfolio();
                }
            });
            holder.tvBName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    businessId = data.get(position).getBusiness_id();
                    showBusinessPortfolio();
                }
            });

            // A photo that is null, empty or the literal "null" falls through to the default image
            // in the else branch.
            if (data.get(position).getB_photo() != null && (data.get(position).getB_photo().length() > 0) && !data.get(position).getB_photo().equals("null")) {

                String url = "";

                // Checking if the URL if from facebook or google
                if (data.get(position).getB_photo().startsWith("https://graph.facebook.com/")) {
                    url = data.get(position).getB_photo() + "?type=normal";
                } else if (data.get(position).getB_photo().startsWith("http")) {
                    url = data.get(position).getB_photo() + "?sz=" + imagesize;
                }
                // Normal URL from Taskkers Server
                else {
                    // Example with file "abc.jpg": service_thumb + "?src=" +
                    // connection_profile_image_url + "abc.jpg&x=200&y=200&q=100&f=0", asking the
                    // thumbnail service for a 200x200 image at quality 100.
                    url = context.getString(R.string.service_thumb) + "?src=" + context.getString(R.string.connection_profile_image_url) + data.get(position).getB_photo();
                    url = url + "&x=" + imagesize + "&y=" + imagesize + "&q=100&f=0";
                }

                // The loader fetches in the background and fills the ImageView later.
                imageLoader.DisplayImage(url, holder.imgBPhoto, context.getResources());  // load image with lazy loading


            } else {
                // Setting the default explicitly matters on recycled rows, which would otherwise
                // keep the previous business's photo.
                holder.imgBPhoto.setImageResource(R.drawable.business_round_img);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Uses the context passed to the constructor to start the activity, with the id stored by the
     * last profile click.
     */
    protected void showBusinessPortfolio() {
        context.startActivity(new Intent(context, Business_PortfolioActivity.class)
                .putExtra("businessId", businessId));
    }

    /**
     * Applies a successful hire or unhire to the list. When hiring (type "0"), every bid is first
     * reset to "1" and then only the chosen one becomes "0", so only one row shows unhire. Example
     * with three bids all at "1" and row 1 hired: the rows become "1", "0", "1". When unhiring,
     * only the row at pos is changed.
     */
    public void setData() {
        if (type.equals("0")) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setIs_hire("1");
            }
        }
        // pos is the position captured at click time, so the list must not have been reordered or
        // shortened since then.
        data.get(pos).setIs_hire(type);
        notifyDataSetChanged();
    }

    /**
     * Runs one hire or unhire call: a blocking progress dialog, a POST off the main thread, then a
     * result handled by response code. The adapter fields it reads must be set before execute().
     */
    public class AsyncHireUnhire extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when the call throws or returns nothing, which onPostExecute treats as a
         * connection problem.
         */
        JSONObject jsonObject;

        String responcecode;

        private ProgressDialog pDialog = null;
        private AnimationDrawable anim;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Non-cancelable, so the user cannot leave the dialog while the request runs.
            pDialog = new ProgressDialog(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout view = (LinearLayout) inflater.inflate(
                    R.layout.custom_progress, null);
            try {

                ImageView image = (ImageView) view.findViewById(R.id.image);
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
            // The custom layout is set after show() so it replaces the layout the dialog builds
            // when it is first shown.
            pDialog.setContentView(view);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The endpoint is the base connection resource joined with the hire/unhire service
                // path.
                String urlHireAndUnhire = context.getString(R.string.connection)
                        + context.getString(R.string.service_posted_task_hire_unhire);

                HashMap<String, String> postParameters = new HashMap<String, String>();
                postParameters.put("job_id", Customer_QuotesSuggestionsActivity.jobId);
                postParameters.put("user_id", new AppPreferences(context).getUserId());
                postParameters.put("email_id", new AppPreferences(context).getEmailId());
                postParameters.put("assign_user_id", b_id);
                postParameters.put("type", type);
                postParameters.put("b_name", b_name);
                JSONParser jparser = new JSONParser();

                // The context is cast to Activity, so the adapter must be given an Activity; a
                // failed cast is caught like any other error and leaves jsonObject null.
                jsonObject = jparser.performPostServiceCall(urlHireAndUnhire, postParameters, (Activity) context);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // When this flag is false, the reply is ignored and the flag is reset to true, so
                // only that one reply is skipped.
                if (Constant_Strings.HANDLE_ONPOST) {
                    // A null response shows the connection problem. The dialog is dismissed and
                    // the single-request guard is reset below.
                    if (jsonObject != null) {
                        responcecode = jsonObject.getString("response_code");
                        // Code "7" shows the blocked-user alert and changes nothing else.
                        if(responcecode.equalsIgnoreCase("7")){
                            CommonFunctions.showAlertForBlockedUser(context, jsonObject.getString("message"));
                        }else if (responcecode.equals("6")) {
                            CommonFunctions.showCustomAlertForSuccess((Activity) context,
                                    (jsonObject.getString("message")), false, false);

                        } else if (responcecode.equalsIgnoreCase("1")) {
                            // Only code "1" updates the rows, and it does so before the alert is
                            // shown.
                            setData();
                            CommonFunctions.showCustomAlertForSuccess((Activity) context,
                                    (jsonObject.getString("message")), false, false);

                        } else if (responcecode.equalsIgnoreCase("2")) {
                            // Code "2" marks the dashboard as closed and empties its three static
                            // task lists, then shows the alert with its first flag set to true.
                            Customer_DashboardActivity.isClosed = true;
                            Customer_DashboardActivity.listClosedTask.clear();
                            Customer_DashboardActivity.listOpenTask.clear();
                            Customer_DashboardActivity.listDiscardedTasks.clear();
                            CommonFunctions.showCustomAlertForSuccess((Activity) context,
                                    (jsonObject.getString("message")), true, false);
                        } else {
                            CommonFunctions.showCustomAlertForSuccess((Activity) context,
                                    (jsonObject.getString("message")), false, false);
                        }
                    } else {
                        CommonFunctions.toastLong(context, "Problem in connecting to Internet. Please Try Again Later...");
                    }
                } else {
                    // Handling is skipped for this reply, but the cleanup below still runs.
                    Constant_Strings.HANDLE_ONPOST = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleanup runs after every reply, including skipped or failed ones. It stops the
            // animation, closes the dialog and clears the guard so the hire button works again.
            anim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
            }
            objHireUnhire = null;
        }
    }

    /**
     * Caches the row's views by field; the tab-specific fields are null for rows built from the
     * suggestion layout.
     */
    static class ViewHolder {
        LinearLayout layoutProfile;
        LinearLayout layoutContact;
        TextView tvBName, tvContactNo, tvRatingPercent, tvPrice, tvStatus, tvStatusHire, tvBidDate, tvNewMsg, tvViewComment;
        ImageView imgPhoneIcon, imgBPhoto;
        Button btnHire;
        RatingBar ratingB;
        RelativeLayout btnComment;
    }
}
