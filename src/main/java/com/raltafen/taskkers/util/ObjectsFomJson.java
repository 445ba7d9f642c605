/*
 * Turns JSON returned by the server into app data, either by writing account fields through
 * AppPreferences setters or by building lists of task, bid, feedback and earnings objects. Each
 * converter walks its JSONArray in order and returns a new list, which is empty when the array is
 * empty or null. Several converters skip duplicates by checking ids against static lists held on
 * activity classes, and they choose that path from a static tab flag or a parameter. Those id
 * lists outlive a single call, so results depend on what earlier calls have already recorded.
 * Parse failures are printed and swallowed, so callers get partial results rather than exceptions.
 */
package com.raltafen.taskkers.util;

import android.content.Context;

import com.raltafen.taskkers.Business_AppliedWorkActivity;
import com.raltafen.taskkers.Business_DashboardActivity;
import com.raltafen.taskkers.Customer_DashboardActivity;
import com.raltafen.taskkers.Customer_QuotesSuggestionsActivity;
import com.raltafen.taskkers.objects.AppliedTaskListDetailBusiness;
import com.raltafen.taskkers.objects.Bids;
import com.raltafen.taskkers.objects.EarningSummary;
import com.raltafen.taskkers.objects.MyFeedBack;
import com.raltafen.taskkers.objects.TaskListDetail;
import com.raltafen.taskkers.objects.TaskListDetailBusiness;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every method is static, and the only state they share lives in static
 * fields of the dashboard, applied-work and quotes activities.
 */
public class ObjectsFomJson {

    /**
     * Copies the login response into AppPreferences one field at a time, in the order listed, and
     * returns nothing. A key that is missing from the first block throws JSONException, which ends
     * the method. The optional groups further down are wrapped in their own try blocks, so a
     * missing key there only skips the rest of its group. A null jresponse is not caught by the
     * JSONException handler, so it throws out of the method.
     */
    public static void loginParser(Context context, JSONObject jresponse) {
        AppPreferences pref = new AppPreferences(context);
        try {
            // Android's org.json getString turns a JSON null into the text "null". This comparison
            // therefore keeps an existing preference from being overwritten when the server sends
            // null, and it also skips a real string "null".
            if (!jresponse.getString("id").equals("null"))
                pref.setUserId(jresponse.getString("id"));
            if (!jresponse.getString("fname").equals("null"))
                pref.setFirstName(jresponse.getString("fname"));
            if (!jresponse.getString("lname").equals("null"))
                pref.setLastName(jresponse.getString("lname"));
            if (!jresponse.getString("emailid").equals("null"))
                pref.setEmailId(jresponse.getString("emailid"));
            if (!jresponse.getString("pwd").equals("null"))
                pref.setPassword(jresponse.getString("pwd"));
            if (!jresponse.getString("contactno").equals("null"))
                pref.setContactNo(jresponse.getString("contactno"));
            if (!jresponse.getString("businessname").equals("null"))
                pref.setBusinessName(jresponse.getString("businessname"));
            if (!jresponse.getString("bphoto").equals("null"))
                pref.setProfilePic(jresponse.getString("bphoto"));
            if (!jresponse.getString("babout").equals("null"))
                pref.setBAbout(jresponse.getString("babout"));
            if (!jresponse.getString("weburl").equals("null"))
                pref.setWebUrl(jresponse.getString("weburl"));
            if (!jresponse.getString("timezone").equals("null"))
                pref.setTimezone(jresponse.getString("timezone"));
            if (!jresponse.getString("country_code").equals("null"))
                pref.setCountryCode(jresponse.getString("country_code"));
            if (!jresponse.getString("countryid").equals("null"))
                pref.setCountryId(jresponse.getString("countryid"));
            if (!jresponse.getString("countryname").equals("null"))
                pref.setCountryName(jresponse.getString("countryname"));
            if (!jresponse.getString("categoryid").equals("null"))
                pref.setCategoryId(jresponse.getString("categoryid"));
            // Kept in its own try so that a response without is_temp_job_available still goes on
            // to the area fields below.
            try {
                if (!jresponse.getString("is_temp_job_available").equals("null"))
                    pref.setIsTempJobAvail(jresponse.getString("is_temp_job_available"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // These four reads share one try block, so a missing workkm also skips area_id, area
            // and categoryname. Values that were already set stay saved.
            try {
                if (!jresponse.getString("workkm").equals("null"))
                    pref.setWorkKm(jresponse.getString("workkm"));
                if (!jresponse.getString("area_id").equals("null"))
                    pref.setAreaId(jresponse.getString("area_id"));
                if (!jresponse.getString("area").equals("null"))
                    pref.setAreaName(jresponse.getString("area"));
                // Only categoryname is checked with has(), so its absence is the one case in this
                // group that doesn't end the group early.
                if (jresponse.has("categoryname")) {
                    if (!jresponse.getString("categoryname").equals("null"))
                        pref.setCategoryName(jresponse.getString("categoryname"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            // Reached when a required key in the first block is missing. Preferences written
            // before the failing key keep their new values, and every field after it is left
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Profile variant of the login copy, with the same "null"-skipping rule and the same
     * abort-on-missing-key behaviour. It reads a larger set of keys: new-task mail flag, user
     * type, display name, and a separate pricing group of unit, price, currency id and symbol.
     * Unlike loginParser, it reads categoryid inside the area group rather than as a required
     * field.
     */
    public static void loginParserProfile(Context context, JSONObject jresponse) {
        AppPreferences pref = new AppPreferences(context);
        try {
            if (!jresponse.getString("id").equals("null"))
                pref.setUserId(jresponse.getString("id"));
            if (!jresponse.getString("fname").equals("null"))
                pref.setFirstName(jresponse.getString("fname"));
            if (!jresponse.getString("lname").equals("null"))
                pref.setLastName(jresponse.getString("lname"));
            if (!jresponse.getString("emailid").equals("null"))
                pref.setEmailId(jresponse.getString("emailid"));
            if (!jresponse.getString("pwd").equals("null"))
                pref.setPassword(jresponse.getString("pwd"));
            if (!jresponse.getString("contactno").equals("null"))
                pref.setContactNo(jresponse.getString("contactno"));
            if (!jresponse.getString("businessname").equals("null"))
                pref.setBusinessName(jresponse.getString("businessname"));
            // Required in this method, so a profile response without is_get_newtask_mail stops
            // before the photo, about, web, timezone and country fields are written.
            if (!jresponse.getString("is_get_newtask_mail").equals("null"))
                pref.setMailForNewTask(jresponse.getString("is_get_newtask_mail"));
            if (!jresponse.getString("bphoto").equals("null"))
                pref.setProfilePic(jresponse.getString("bphoto"));
            if (!jresponse.getString("babout").equals("null"))
                pref.setBAbout(jresponse.getString("babout"));
            if (!jresponse.getString("weburl").equals("null"))
                pref.setWebUrl(jresponse.getString("weburl"));
            if (!jresponse.getString("timezone").equals("null"))
                pref.setTimezone(jresponse.getString("timezone"));
            if (!jresponse.getString("country_code").equals("null"))
                pref.setCountryCode(jresponse.getString("country_code"));
            if (!jresponse.getString("countryid").equals("null"))
                pref.setCountryId(jresponse.getString("countryid"));
            if (!jresponse.getString("countryname").equals("null"))
                pref.setCountryName(jresponse.getString("countryname"));
            // Guarded with has(), so user_type may be absent. The display_name read just below has
            // no such guard.
            if (jresponse.has("user_type")) {
                if (!jresponse.getString("user_type").equals("null"))
                    pref.setDBUserType(jresponse.getString("user_type"));
            }
            // A missing display_name ends the outer try, so the area and pricing groups below are
            // never reached.
            if (!jresponse.getString("display_name").equals("null"))
                pref.setDisplayName(jresponse.getString("display_name"));
            // Same grouping rule as in loginParser: the first missing key here skips the keys that
            // follow it in this block only.
            try {
                if (!jresponse.getString("workkm").equals("null"))
                    pref.setWorkKm(jresponse.getString("workkm"));
                if (!jresponse.getString("area_id").equals("null"))
                    pref.setAreaId(jresponse.getString("area_id"));
                if (!jresponse.getString("area").equals("null"))
                    pref.setAreaName(jresponse.getString("area"));
                if (!jresponse.getString("categoryid").equals("null"))
                    pref.setCategoryId(jresponse.getString("categoryid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Pricing fields are grouped separately from the area fields, so a response without
            // pricing still saves workkm, area and category.
            try {
                if (!jresponse.getString("unit").equals("null"))
                    pref.setUnit(jresponse.getString("unit"));
                if (!jresponse.getString("price").equals("null"))
                    pref.setRatePrice(jresponse.getString("price"));
                if (!jresponse.getString("currency_id").equals("null"))
                    pref.setCurrencyID(jresponse.getString("currency_id"));
                if (!jresponse.getString("symbol").equals("null"))
                    pref.setSymbol(jresponse.getString("symbol"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds customer task rows from a job array. Which branch runs depends on the static
     * Customer_DashboardActivity.SelectedTab. On tab "1", rows whose job_id is already in the
     * static listJobId are dropped and new ids are appended to it. Any uncaught failure stops the
     * loop, and the rows built so far are returned.
     */
    public static LinkedList<TaskListDetail> convertTaskListJson(JSONArray jCurrentJobList) {
        LinkedList<TaskListDetail> listTaskDetail = new LinkedList<TaskListDetail>();
        try {
            // SelectedTab is compared as a string, so only the exact value "1" enables
            // de-duplication. Any other value takes the plain branch.
            if (Customer_DashboardActivity.SelectedTab.equals("1")) {
                // Skips jobs that were already listed earlier
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    // Created lazily on first use and never cleared here. It persists across
                    // calls, so an id recorded on one page stays excluded on later pages. For
                    // example, if job_id "7" arrives in two successive arrays, only the first call
                    // yields it.
                    if (Customer_DashboardActivity.listJobId == null) {
                        Customer_DashboardActivity.listJobId = new ArrayList<String>();
                    }
                    JSONObject jobList = jCurrentJobList.getJSONObject(i);
                    // indexOf scans the list linearly, so each job costs time proportional to the
                    // number of ids already recorded.
                    if (Customer_DashboardActivity.listJobId.indexOf(jobList
                            .getString("job_id")) == -1) {
                        Customer_DashboardActivity.listJobId.add(jobList
                                .getString("job_id"));

                        TaskListDetail objJobList = new TaskListDetail();

                        objJobList.setJobId(jobList.getString("job_id"));
                        objJobList.setJobTitle(jobList.getString("jobtitle"));
                        objJobList.setCatImgName(jobList.getString("cat_image_name"));

                        // Counts and status are optional: a missing key leaves that field unset on
                        // the row, and the exception is silently ignored.
                        try {
                            objJobList.setTotalSuggesstion(jobList.getString("total_suggestions"));
                        } catch (Exception e) {
                        }
                        try {
                            objJobList.setTotalQuote(jobList.getString("total_quotes"));
                        } catch (Exception e) {
                        }

                        try {
                            objJobList.setJobStatus(jobList.getString("jobstatus"));
                        } catch (Exception e) {
                        }


                        listTaskDetail.add(objJobList);
                    }
                }
            } else {
                // Non-"1" tabs keep every job, including repeats, and do not touch listJobId. This
                // branch also reads category_name and jobhirestatus.
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    JSONObject jobList = jCurrentJobList.getJSONObject(i);

                    TaskListDetail objJobList = new TaskListDetail();

                    objJobList.setJobId(jobList.getString("job_id"));
                    objJobList.setJobTitle(jobList.getString("jobtitle"));
                    objJobList.setCatImgName(jobList.getString("cat_image_name"));

                    // Missing category_name is logged but doesn't drop the row.
                    try {

                        objJobList.setCategoryName(jobList.getString("category_name"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        objJobList.setTotalSuggesstion(jobList.getString("total_suggestions"));
                    } catch (Exception e) {
                    }
                    // Required in this branch only. If it is missing, the JSONException jumps to
                    // the outer catch and every later job in the array is lost.
                    objJobList.setJobhirestatus(jobList.getString("jobhirestatus"));
                    // Overwrites the value set just above. optString returns null instead of
                    // throwing when the key is missing, so a job without total_suggestions ends up
                    // with null rather than an unset field.
                    objJobList.setTotalSuggesstion(jobList.optString("total_suggestions", null));

                    try {
                        objJobList.setTotalQuote(jobList.getString("total_quotes"));
                    } catch (Exception e) {
                    }

                    try {
                        objJobList.setJobStatus(jobList.getString("jobstatus"));
                    } catch (Exception e) {
                    }


                    listTaskDetail.add(objJobList);
                }
            }
        } catch (Exception e) {
            // Any JSONException from a required key, or a null array, lands here. Rows added
            // before the failure are still returned.
            e.printStackTrace();
        }
        return listTaskDetail;
    }

    /**
     * Builds the business user's quoted-job rows. Both branches map the same keys, and only tab
     * "1" of Business_AppliedWorkActivity.SelectedTab filters repeats through that activity's
     * static listJobId. Fields are read straight from each object, with job_status as the only
     * optional one.
     */
    public static LinkedList<AppliedTaskListDetailBusiness> convertCurrentWonTaskListJson(JSONArray jCurrentJobList) {
        LinkedList<AppliedTaskListDetailBusiness> listTaskDetail = new LinkedList<AppliedTaskListDetailBusiness>();
        try {
            // Exact string match on "1"; every other tab value skips the duplicate check.
            if (Business_AppliedWorkActivity.SelectedTab.equals("1")) {
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    if (Business_AppliedWorkActivity.listJobId == null) {
                        Business_AppliedWorkActivity.listJobId = new ArrayList<String>();
                    }

                    JSONObject jobList = jCurrentJobList.getJSONObject(i);

                    // The id list is shared with convertConfirmJobTaskListJson. A job_id recorded
                    // by either method is therefore skipped by the other while it stays in the
                    // list.
                    if (Business_AppliedWorkActivity.listJobId.indexOf(jobList
                            .getString("job_id")) == -1) {
                        Business_AppliedWorkActivity.listJobId.add(jobList
                                .getString("job_id"));

                        AppliedTaskListDetailBusiness objJobList = new AppliedTaskListDetailBusiness();
                        objJobList.setQ_id(jobList.getString("q_id"));

                        objJobList.setJob_id(jobList.getString("job_id"));
                        objJobList.setJob_title(jobList.getString("job_title"));
                        objJobList.setCat_image(jobList.getString("cat_image"));
                        objJobList.setAddress(jobList.getString("address"));
                        objJobList.setPrice(jobList.getString("price"));

                        // job_status may be absent. The exception is logged and the row is still
                        // added without a status.
                        try {
                            objJobList.setJob_status(jobList.getString("job_status"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        objJobList.setQttime(jobList.getString("qttime"));
                        objJobList.setC_emailid(jobList.getString("c_emailid"));
                        objJobList.setC_contactno(jobList.getString("c_contactno"));

                        objJobList.setUser_id(jobList.getString("user_id"));
                        // The row's user name comes from customer_name, and its message count
                        // comes from total_comment.
                        objJobList.setUser_name(jobList.getString("customer_name"));
                        objJobList.setMessage_count(jobList.getString("total_comment"));
                        listTaskDetail.add(objJobList);
                    }
                }
            } else {
                // No de-duplication here: every element becomes a row, and listJobId is neither
                // read nor updated.
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    JSONObject jobList = jCurrentJobList.getJSONObject(i);

                    AppliedTaskListDetailBusiness objJobList = new AppliedTaskListDetailBusiness();

                    objJobList.setQ_id(jobList.getString("q_id"));
                    objJobList.setJob_id(jobList.getString("job_id"));
                    objJobList.setJob_title(jobList.getString("job_title"));
                    objJobList.setCat_image(jobList.getString("cat_image"));
                    objJobList.setAddress(jobList.getString("address"));
                    objJobList.setPrice(jobList.getString("price"));

                    try {
                        objJobList.setJob_status(jobList.getString("job_status"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    objJobList.setQttime(jobList.getString("qttime"));
                    objJobList.setC_emailid(jobList.getString("c_emailid"));
                    objJobList.setC_contactno(jobList.getString("c_contactno"));

                    objJobList.setUser_id(jobList.getString("user_id"));
                    objJobList.setUser_name(jobList.getString("customer_name"));
                    objJobList.setMessage_count(jobList.getString("total_comment"));
                    listTaskDetail.add(objJobList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTaskDetail;
    }

    /**
     * Builds confirmed-job rows and always drops repeats, with no tab check. Each row carries only
     * user, job id, title, image and description.
     */
    public static LinkedList<AppliedTaskListDetailBusiness> convertConfirmJobTaskListJson(JSONArray jCurrentJobList) {
        LinkedList<AppliedTaskListDetailBusiness> listTaskDetail = new LinkedList<AppliedTaskListDetailBusiness>();
        try {

            for (int i = 0; i < jCurrentJobList.length(); i++) {
                // Shares Business_AppliedWorkActivity.listJobId with the tab-"1" path of
                // convertCurrentWonTaskListJson, creating it if neither method has done so yet.
                if (Business_AppliedWorkActivity.listJobId == null) {
                    Business_AppliedWorkActivity.listJobId = new ArrayList<String>();
                }

                JSONObject jobList = jCurrentJobList.getJSONObject(i);

                // A job already listed by the won-task converter is not repeated here, and any id
                // recorded here is excluded from that converter's tab-"1" results.
                if (Business_AppliedWorkActivity.listJobId.indexOf(jobList
                        .getString("job_id")) == -1) {
                    Business_AppliedWorkActivity.listJobId.add(jobList
                            .getString("job_id"));

                    AppliedTaskListDetailBusiness objJobList = new AppliedTaskListDetailBusiness();
                    objJobList.setUser_id(jobList.getString("user_id"));
                    objJobList.setJob_id(jobList.getString("job_id"));
                    objJobList.setJob_title(jobList.getString("job_title"));
                    objJobList.setCat_image(jobList.getString("cat_image"));
                    objJobList.setJob_desc(jobList.getString("job_desc"));
                    listTaskDetail.add(objJobList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTaskDetail;
    }

    /**
     * Builds open-task rows for the business dashboard. The caller chooses the path with listPos
     * instead of a static tab flag. When listPos is 1, repeats are filtered through
     * Business_DashboardActivity.listJobId; any other value keeps every element and also reads the
     * optional d_id.
     */
    public static LinkedList<TaskListDetailBusiness> convertTaskListBusinessJson(JSONArray jCurrentJobList, int listPos) {
        LinkedList<TaskListDetailBusiness> listTaskDetail = new LinkedList<TaskListDetailBusiness>();
        try {
            // Only the integer 1 turns on de-duplication; 0, 2 or negative values all take the
            // plain branch.
            if (listPos == 1) {
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    JSONObject jobList = jCurrentJobList.getJSONObject(i);
                    if (Business_DashboardActivity.listJobId == null) {
                        Business_DashboardActivity.listJobId = new ArrayList<String>();
                    }
                    if (Business_DashboardActivity.listJobId.indexOf(jobList
                            .getString("job_id")) == -1) {
                        Business_DashboardActivity.listJobId.add(jobList
                                .getString("job_id"));

                        TaskListDetailBusiness objJobList = new TaskListDetailBusiness();

                        objJobList.setJob_id(jobList.getString("job_id"));
                        objJobList.setJob_title(jobList.getString("job_title"));
                        objJobList.setCategory_image(jobList.getString("category_image"));
                        // An empty job_start is shown as "N/A": "" has length 0, so the row gets
                        // "N/A", while any non-empty text is stored unchanged.
                        if (jobList.getString("job_start").length() == 0)
                            objJobList.setJob_start("N/A");
                        else
                            objJobList.setJob_start(jobList
                                    .getString("job_start"));

                        objJobList.setAddress(jobList.getString("address"));
                        objJobList.setJob_posted_time(jobList.getString("job_posted_time"));
                        objJobList.setEmail_id(jobList.getString("email_id"));
                        objJobList.setUser_id(jobList.getString("user_id"));

                        listTaskDetail.add(objJobList);
                    }
                }
            } else {
                for (int i = 0; i < jCurrentJobList.length(); i++) {
                    JSONObject jobList = jCurrentJobList.getJSONObject(i);

                    TaskListDetailBusiness objJobList = new TaskListDetailBusiness();

                    // d_id is read only when present, so rows from feeds without it keep it unset
                    // instead of aborting the loop.
                    if (jobList.has("d_id"))
                        objJobList.setD_id(jobList.getString("d_id"));

                    objJobList.setJob_id(jobList.getString("job_id"));
                    objJobList.setJob_title(jobList.getString("job_title"));
                    objJobList.setCategory_image(jobList.getString("category_image"));
                    // Unlike the de-duplicating branch, an empty job_start is stored as-is here,
                    // with no "N/A" substitution.
                    objJobList.setJob_start(jobList.getString("job_start"));
                    objJobList.setAddress(jobList.getString("address"));
                    objJobList.setJob_posted_time(jobList.getString("job_posted_time"));
                    objJobList.setEmail_id(jobList.getString("email_id"));
                    objJobList.setUser_id(jobList.getString("user_id"));


                    listTaskDetail.add(objJobList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listTaskDetail;
    }

    /**
     * Builds bid rows. When Customer_QuotesSuggestionsActivity.SelectedTab is "1", at most one bid
     * per business_id is kept, checked against that activity's static listBusinessId. Other tabs
     * keep every bid and also require jobhirestatus and b_contactno. A failure on a required key
     * ends the loop, and the bids built so far are returned.
     */
    public static LinkedList<Bids> convertBidsListJson(JSONArray jBidsList) {
        LinkedList<Bids> listBids = new LinkedList<Bids>();
        try {
            for (int i = 0; i < jBidsList.length(); i++) {
                JSONObject jsonBid = jBidsList.getJSONObject(i);

                // The tab is read again for every element, so the branch can differ within one
                // call only if the static flag changes during the loop.
                if (Customer_QuotesSuggestionsActivity.SelectedTab.equals("1")) {
                    // listBusinessId is not created in this method, so it must be non-null before
                    // the tab-"1" path runs. A null list raises an exception that the outer catch
                    // turns into an empty or partial result.
                    if (Customer_QuotesSuggestionsActivity.listBusinessId
                            .indexOf(jsonBid.getString("business_id")) == -1) {
                        Customer_QuotesSuggestionsActivity.listBusinessId
                                .add(jsonBid
                                        .getString("business_id"));
                        Bids objBid = new Bids();

                        try {
                            objBid.setQid(jsonBid
                                    .getString("q_id"));
                        } catch (Exception e) {
                        }
                        try {
                            objBid.setBusiness_status(jsonBid.getString("block"));
                        } catch (Exception e) {

                        }
                        objBid.setBusiness_id(jsonBid.getString("business_id"));

                        objBid.setIs_hire(jsonBid.getString("is_hire"));

                        objBid.setPer_rating(jsonBid.getString("per_rating"));

                        objBid.setStar_rating(jsonBid.getString("star_rating"));

                        // Contact number is optional on this tab: it is skipped when absent, and
                        // it is set to an empty string if reading it fails.
                        try {
                            if (jsonBid.has("b_contactno"))
                                objBid.setB_contactno(jsonBid.getString("b_contactno"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            objBid.setB_contactno("");
                        }
                        objBid.setB_name(jsonBid.getString("b_name"));

                        objBid.setB_photo(jsonBid.getString("b_photo"));
                        // Price and quote time share one try, so a missing b_price also leaves
                        // b_quote_time unset.
                        try {
                            objBid.setB_price(jsonBid.getString("b_price"));
                            objBid.setB_quote_time(jsonBid.getString("b_quote_time"));
                        } catch (Exception e) {
                        }
                        try {
                            objBid.setTotal_comment(jsonBid.getString("total_comment"));
                        } catch (Exception e) {
                        }

                        listBids.add(objBid);
                    }
                } else {
                    // Every bid is kept on non-"1" tabs, and listBusinessId is neither read nor
                    // updated.
                    Bids objBid = new Bids();

                    try {
                        objBid.setQid(jsonBid
                                .getString("q_id"));
                    } catch (Exception e) {
                    }
                    try {
                        objBid.setBusiness_status(jsonBid.getString("block"));
                    } catch (Exception e) {
                    }
                    objBid.setBusiness_id(jsonBid.getString("business_id"));
                    objBid.setJobhirestatus(jsonBid.getString("jobhirestatus"));
                    objBid.setIs_hire(jsonBid.getString("is_hire"));

                    objBid.setPer_rating(jsonBid.getString("per_rating"));

                    objBid.setStar_rating(jsonBid.getString("star_rating"));

                    // Required here, unlike the tab-"1" path. A bid without b_contactno aborts the
                    // remaining array.
                    objBid.setB_contactno(jsonBid.getString("b_contactno"));

                    objBid.setB_name(jsonBid.getString("b_name"));

                    objBid.setB_photo(jsonBid.getString("b_photo"));
                    try {
                        objBid.setB_price(jsonBid.getString("b_price"));
                        objBid.setB_quote_time(jsonBid.getString("b_quote_time"));
                    } catch (Exception e) {
                    }
                    try {
                        objBid.setTotal_comment(jsonBid.getString("total_comment"));
                    } catch (Exception e) {
                    }
                    listBids.add(objBid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBids;
    }

    /**
     * Maps feedback entries into MyFeedBack objects, where only f_id is optional. A missing name,
     * photo, rating or text ends the loop, and the entries built so far are returned.
     */
    public static LinkedList<MyFeedBack> convertFeedbackList(JSONArray jsonFeedbackList) {
        LinkedList<MyFeedBack> feedbackList = new LinkedList<MyFeedBack>();
        try {
            for (int i = 0; i < jsonFeedbackList.length(); i++) {
                JSONObject jsonFeedback = jsonFeedbackList.getJSONObject(i);

                MyFeedBack objFeedBack = new MyFeedBack();

                try {
                    objFeedBack.setFeedBackId(jsonFeedback
                            .getString("f_id"));
                } catch (Exception e) {
                }
                // The name and photo come from the c_ keys but go into the business-named fields.
                // The profile variant below fills the same fields from the b_ keys.
                objFeedBack.setBusinessName(jsonFeedback.getString("c_name"));

                objFeedBack.setBusinessPhoto(jsonFeedback.getString("c_photo"));

                objFeedBack.setPerRating(jsonFeedback.getString("per_rate"));

                objFeedBack.setStarRating(jsonFeedback.getString("star_rate"));

                objFeedBack.setFeedBack(jsonFeedback.getString("feedback"));

                feedbackList.add(objFeedBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedbackList;
    }

    /**
     * Same mapping as convertFeedbackList, but it reads b_name and b_photo, so both methods
     * produce rows of the same shape from the two feeds.
     */
    public static LinkedList<MyFeedBack> convertFeedbackListCustomerProfile(JSONArray jsonFeedbackList) {
        LinkedList<MyFeedBack> feedbackList = new LinkedList<MyFeedBack>();
        try {
            for (int i = 0; i < jsonFeedbackList.length(); i++) {
                JSONObject jsonFeedback = jsonFeedbackList.getJSONObject(i);

                MyFeedBack objFeedBack = new MyFeedBack();

                try {
                    objFeedBack.setFeedBackId(jsonFeedback
                            .getString("f_id"));
                } catch (Exception e) {
                }
                // The name and photo keys are the only difference from convertFeedbackList; id,
                // ratings and text are read identically.
                objFeedBack.setBusinessName(jsonFeedback.getString("b_name"));

                objFeedBack.setBusinessPhoto(jsonFeedback.getString("b_photo"));

                objFeedBack.setPerRating(jsonFeedback.getString("per_rate"));

                objFeedBack.setStarRating(jsonFeedback.getString("star_rate"));

                objFeedBack.setFeedBack(jsonFeedback.getString("feedback"));

                feedbackList.add(objFeedBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return feedbackList;
    }

    /**
     * Builds earnings-history rows. Each row has an optional id, a time stored in the
     * contest-points field, a generated title, a first name and an earning type.
     */
    public static LinkedList<EarningSummary> convertEarningSummaryList(JSONArray earnSummaryList) {
        LinkedList<EarningSummary> listEarningSummary = new LinkedList<EarningSummary>();
        try {
            for (int i = 0; i < earnSummaryList.length(); i++) {
                JSONObject jsonEarning = earnSummaryList.getJSONObject(i);

                EarningSummary objEarningSummary = new EarningSummary();
                try {
                    objEarningSummary.setId(jsonEarning.getString("id"));
                } catch (Exception e) {
                }
                // The contest-points field receives the rtime value here, while the points
                // themselves go into the title on the next line.
                objEarningSummary.setContest_ponits(jsonEarning.getString("rtime"));
                // Joins points and free-quote count into display text. For example, contestpoints
                // "10" and bid "2" become "10 CP  + 2 Free Quotes", with two spaces before "+"
                // because " CP " and " + " are joined directly. A missing key aborts the remaining
                // entries.
                objEarningSummary.setTitle(jsonEarning.getString("contestpoints") + " CP " + " + " + jsonEarning.getString("bid") + " Free Quotes");
                objEarningSummary.setFname(jsonEarning.getString("fname"));
                objEarningSummary.setEarn_type(jsonEarning.getString("type"));
                listEarningSummary.add(objEarningSummary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listEarningSummary;
    }

    /**
     * Builds leaderboard rows into an ArrayList rather than a LinkedList, reusing EarningSummary
     * fields for leaderboard values. The photo goes into id, points into contest_ponits, rank into
     * title, first name into fname and toid into user_id.
     */
    public static ArrayList<EarningSummary> convertLeaderboardList(JSONArray earnSummaryList) {
        ArrayList<EarningSummary> listEarningSummary = new ArrayList<EarningSummary>();
        try {
            for (int i = 0; i < earnSummaryList.length(); i++) {
                JSONObject jsonLeader = earnSummaryList.getJSONObject(i);

                EarningSummary objEarningSummary = new EarningSummary();
                try {
                    // The id field holds bphoto, and it is the only optional read here: a missing
                    // photo leaves id unset without dropping the row.
                    objEarningSummary.setId(jsonLeader.getString("bphoto"));
                } catch (Exception e) {
                }
                objEarningSummary.setContest_ponits(jsonLeader.getString("contestpoints"));
                // The rank is stored as text in title, in the order the server sent it; no sorting
                // is done here.
                objEarningSummary.setTitle(jsonLeader.getString("rank"));
                objEarningSummary.setFname(jsonLeader.getString("fname"));
                objEarningSummary.setUser_id(jsonLeader.getString("toid"));
                listEarningSummary.add(objEarningSummary);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listEarningSummary;
    }
}
