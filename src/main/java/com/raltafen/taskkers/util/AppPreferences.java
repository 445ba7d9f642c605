/*
 * Keeps the app's user profile, settings, search filters and one-time UI flags in one private
 * key-value file, so they survive restarts. Every getter reads a single key and returns a fixed
 * default when that key has never been written. The defaults differ by key: "0", "" or a boolean
 * true or false. Every setter puts one key on an editor that all setters share, then commits at
 * once, so a later read from any instance over the same file sees the new value.
 */
package com.raltafen.taskkers.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Instances hold no data of their own. Two instances opened on the same context file see the same
 * stored values, so callers may create one wherever they need it.
 */
public class AppPreferences {
    /**
     * Handle to the named preferences file that every getter reads.
     */
    private SharedPreferences appSharedPrefs;
    /**
     * Created once in the constructor and reused by every setter. Each setter's commit writes all
     * changes pending on this editor, not only the key it just put.
     */
    private SharedPreferences.Editor prefsEditor;

    public AppPreferences(Context context) {
        // The file name and every key string below are the stored format. Renaming any of them
        // makes earlier saved values unreadable, and the getter falls back to its default.
        // MODE_PRIVATE limits the file to this app's own user ID.
        appSharedPrefs = context.getSharedPreferences("com.raltafen.taskkers", Context.MODE_PRIVATE);
        // Taking the editor here, not per call, is why all setters share one pending-change
        // buffer.
        prefsEditor = appSharedPrefs.edit();
    }

    //first install flag
    public String getIsFirstInstall() {
        // Returns "0" on a fresh install until the setter stores something, so callers compare
        // against that string, not against an empty one.
        return appSharedPrefs.getString("IsFirstInstall", "0");
    }

    public void setIsFirstInstall(String IsFirstInstall) {
        prefsEditor.putString("IsFirstInstall", IsFirstInstall);
        // commit is synchronous: it writes to disk on the calling thread before returning.
        prefsEditor.commit();
    }

    //This Method use to control free bids count
    public String getRemainingFreeBids() {
        // Unlike the version and distance keys, this default is "", so Integer.parseInt on an
        // unset value would throw NumberFormatException. Callers that count with it must handle
        // the empty case first.
        return appSharedPrefs.getString("RemainingFreeBids", "");
    }

    public void setRemainingFreeBids(String RemainingFreeBids) {
        prefsEditor.putString("RemainingFreeBids", RemainingFreeBids);
        prefsEditor.commit();
    }

    //current user type
    public String getUserType() {
        // Stored under "type", a different key from the one getDBUserType reads. Setting one never
        // changes the other.
        return appSharedPrefs.getString("type", "");
    }

    public void setUserType(String type) {
        prefsEditor.putString("type", type);
        prefsEditor.commit();
    }

    //user type saved in DB
    public String getDBUserType() {
        // Kept separately under "user_type". Both can be read side by side.
        return appSharedPrefs.getString("user_type", "");
    }

    public void setDBUserType(String user_type) {
        prefsEditor.putString("user_type", user_type);
        prefsEditor.commit();
    }

    //version for app update
    public String getLatestAppVersion() {
        // Kept as text with default "0". Any ordering of versions is left to the caller, since
        // string comparison would put "10" before "9".
        return appSharedPrefs.getString("latest_app_version", "0");
    }

    public void setLatestAppVersion(String latest_app_version) {
        prefsEditor.putString("latest_app_version", latest_app_version);
        prefsEditor.commit();
    }

    public String getLatestAppVersionDesc() {
        // The key mixes underscores and camel case, "latest_app_versionDesc". It must be typed
        // exactly so, or reads return "".
        return appSharedPrefs.getString("latest_app_versionDesc", "");
    }

    public void setLatestAppVersionDesc(String latest_app_versionDesc) {
        prefsEditor.putString("latest_app_versionDesc", latest_app_versionDesc);
        prefsEditor.commit();
    }

    public String getUserId() {
        return appSharedPrefs.getString("UserId", "");
    }

    public void setUserId(String UserId) {
        // Under SharedPreferences rules, putting null removes the key. A later getUserId then
        // returns "" again.
        prefsEditor.putString("UserId", UserId);
        prefsEditor.commit();
    }

    public String getFirstName() {
        return appSharedPrefs.getString("FirstName", "");
    }

    public void setFirstName(String FirstName) {
        prefsEditor.putString("FirstName", FirstName);
        prefsEditor.commit();
    }

    public String getLastName() {
        return appSharedPrefs.getString("LastName", "");
    }

    public void setLastName(String LastName) {
        prefsEditor.putString("LastName", LastName);
        prefsEditor.commit();
    }

    public String getEmailId() {
        return appSharedPrefs.getString("EmailId", "");
    }

    public void setEmailId(String EmailId) {
        prefsEditor.putString("EmailId", EmailId);
        prefsEditor.commit();
    }

    public String getPassword() {
        // Yields only what setPassword stored, eight asterisks or "", so the entered text can
        // never be read back from here.
        return appSharedPrefs.getString("Password", "");
    }

    // Keeps only whether a password is set (callers test its length), never the password itself.
    public void setPassword(String Password) {
        // A null argument throws NullPointerException at length(). For example, "abc" is stored as
        // "********" and "" is stored as "", so the mask's length says nothing about the real
        // password's length.
        prefsEditor.putString("Password", Password.length() > 0 ? "********" : "");
        prefsEditor.commit();
    }

    public String getContactNo() {
        return appSharedPrefs.getString("ContactNo", "");
    }

    public void setContactNo(String ContactNo) {
        prefsEditor.putString("ContactNo", ContactNo);
        prefsEditor.commit();
    }

    public String getBusinessName() {
        return appSharedPrefs.getString("BusinessName", "");
    }

    public void setBusinessName(String BusinessName) {
        prefsEditor.putString("BusinessName", BusinessName);
        prefsEditor.commit();
    }

    public String getMailForNewTask() {
        return appSharedPrefs.getString("MailForNewTask", "");
    }

    public void setMailForNewTask(String MailForNewTask) {
        prefsEditor.putString("MailForNewTask", MailForNewTask);
        prefsEditor.commit();
    }

    public String getProfilePic() {
        return appSharedPrefs.getString("ProfilePic", "");
    }

    public void setProfilePic(String ProfilePic) {
        prefsEditor.putString("ProfilePic", ProfilePic);
        prefsEditor.commit();
    }

    public String getBAbout() {
        return appSharedPrefs.getString("BAbout", "");
    }

    public void setBAbout(String BAbout) {
        prefsEditor.putString("BAbout", BAbout);
        prefsEditor.commit();
    }

    public String getWebUrl() {
        return appSharedPrefs.getString("WebUrl", "");
    }

    public void setWebUrl(String WebUrl) {
        prefsEditor.putString("WebUrl", WebUrl);
        prefsEditor.commit();
    }

    public String getTimezone() {
        return appSharedPrefs.getString("Timezone", "");
    }

    public void setTimezone(String Timezone) {
        prefsEditor.putString("Timezone", Timezone);
        prefsEditor.commit();
    }

    public String getIsTempJobAvail() {
        return appSharedPrefs.getString("IsTempJobAvail", "");
    }

    public void setIsTempJobAvail(String IsTempJobAvail) {
        prefsEditor.putString("IsTempJobAvail", IsTempJobAvail);
        prefsEditor.commit();
    }

    public String getCountryCode() {
        return appSharedPrefs.getString("CountryCode", "");
    }

    public void setCountryCode(String CountryCode) {
        prefsEditor.putString("CountryCode", CountryCode);
        prefsEditor.commit();
    }

    public String getCountryId() {
        return appSharedPrefs.getString("CountryId", "");
    }

    public void setCountryId(String CountryId) {
        prefsEditor.putString("CountryId", CountryId);
        prefsEditor.commit();
    }

    public String getCountryName() {
        return appSharedPrefs.getString("CountryName", "");
    }

    public void setCountryName(String CountryName) {
        prefsEditor.putString("CountryName", CountryName);
        prefsEditor.commit();
    }

    public String getWorkKm() {
        // Default "0", not "", so an unset distance still parses as a number.
        return appSharedPrefs.getString("WorkKm", "0");
    }

    public void setWorkKm(String WorkKm) {
        prefsEditor.putString("WorkKm", WorkKm);
        prefsEditor.commit();
    }

    public String getAreaId() {
        return appSharedPrefs.getString("AreaId", "");
    }

    public void setAreaId(String AreaId) {
        prefsEditor.putString("AreaId", AreaId);
        prefsEditor.commit();
    }

    public String getAreaName() {
        return appSharedPrefs.getString("AreaName", "");
    }

    public void setAreaName(String AreaName) {
        prefsEditor.putString("AreaName", AreaName);
        prefsEditor.commit();
    }

    public String getCategoryId() {
        return appSharedPrefs.getString("CategoryId", "");
    }

    public void setCategoryId(String CategoryId) {
        prefsEditor.putString("CategoryId", CategoryId);
        prefsEditor.commit();
    }

    public String getCategoryName() {
        return appSharedPrefs.getString("CategoryName", "");
    }

    public void setCategoryName(String CategoryName) {
        prefsEditor.putString("CategoryName", CategoryName);
        prefsEditor.commit();
    }

    public String getSearchFilter_CountryId() {
        // The search-filter keys are separate from the profile's CountryId, CategoryId and WorkKm.
        // Changing a filter leaves the saved profile values untouched, and the reverse holds too.
        return appSharedPrefs.getString("SearchFilter_CountryId", "");
    }

    public void setSearchFilter_CountryId(String SearchFilter_CountryId) {
        prefsEditor.putString("SearchFilter_CountryId", SearchFilter_CountryId);
        prefsEditor.commit();
    }

    public String getSearchFilter_CountryName() {
        return appSharedPrefs.getString("SearchFilter_CountryName", "");
    }

    public void setSearchFilter_CountryName(String SearchFilter_CountryName) {
        prefsEditor.putString("SearchFilter_CountryName", SearchFilter_CountryName);
        prefsEditor.commit();
    }

    public String getSearchFilter_CategoryId() {
        return appSharedPrefs.getString("SearchFilter_CategoryId", "");
    }

    public void setSearchFilter_CategoryId(String SearchFilter_CategoryId) {
        prefsEditor.putString("SearchFilter_CategoryId", SearchFilter_CategoryId);
        prefsEditor.commit();
    }

    public String getSearchFilter_CategoryName() {
        return appSharedPrefs.getString("SearchFilter_CategoryName", "");
    }

    public void setSearchFilter_CategoryName(String SearchFilter_CategoryName) {
        prefsEditor.putString("SearchFilter_CategoryName", SearchFilter_CategoryName);
        prefsEditor.commit();
    }

    public String getSearchFilter_WorkKm() {
        // Same "0" default as the profile distance, so an unset filter parses as zero.
        return appSharedPrefs.getString("SearchFilter_WorkKm", "0");
    }

    public void setSearchFilter_WorkKm(String SearchFilter_WorkKm) {
        prefsEditor.putString("SearchFilter_WorkKm", SearchFilter_WorkKm);
        prefsEditor.commit();
    }

    public String getSearchFilter_WorkName() {
        return appSharedPrefs.getString("SearchFilter_WorkName", "");
    }

    public void setSearchFilter_WorkName(String SearchFilter_WorkName) {
        prefsEditor.putString("SearchFilter_WorkName", SearchFilter_WorkName);
        prefsEditor.commit();
    }

    public boolean getIsShowRateDialog() {
        // Defaults to true: until the setter stores false, callers get true on every read.
        return appSharedPrefs.getBoolean("isShowRateDialog", true);
    }

    public void setIsShowRateDialog(boolean isShowRateDialog) {
        prefsEditor.putBoolean("isShowRateDialog", isShowRateDialog);
        prefsEditor.commit();
    }

    public boolean getIsShowRateDialogApplyWork() {
        // Kept under its own key, so turning off the other rate flag leaves this one true.
        return appSharedPrefs.getBoolean("isShowRateDialogApplyWork", true);
    }

    public void setIsShowRateDialogApplyWork(boolean isShowRateDialogApplyWork) {
        prefsEditor.putBoolean("isShowRateDialogApplyWork", isShowRateDialogApplyWork);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownDashboardWithoutLogin() {
        // The help flags default to false. Each stays false until its setter stores true, and they
        // never reset themselves.
        return appSharedPrefs.getBoolean("IsHelpShownDashboardWithoutLogin", false);
    }

    public void setIsHelpShownDashboardWithoutLogin(boolean IsHelpShownDashboardWithoutLogin) {
        prefsEditor.putBoolean("IsHelpShownDashboardWithoutLogin", IsHelpShownDashboardWithoutLogin);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownDashboardWithLogin() {
        // Separate from the without-login flag. Each state is tracked under its own key.
        return appSharedPrefs.getBoolean("IsHelpShownDashboardWithLogin", false);
    }

    public void setIsHelpShownDashboardWithLogin(boolean IsHelpShownDashboardWithLogin) {
        prefsEditor.putBoolean("IsHelpShownDashboardWithLogin", IsHelpShownDashboardWithLogin);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownJobPost() {
        return appSharedPrefs.getBoolean("IsHelpShownJobPost", false);
    }

    public void setIsHelpShownJobPost(boolean IsHelpShownJobPost) {
        prefsEditor.putBoolean("IsHelpShownJobPost", IsHelpShownJobPost);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownCustomerDashboardOpen() {
        // Each help flag stands alone. Setting one leaves all the others as they are.
        return appSharedPrefs.getBoolean("IsHelpShownCustomerDashboardOpen", false);
    }

    public void setIsHelpShownCustomerDashboardOpen(boolean IsHelpShownCustomerDashboardOpen) {
        prefsEditor.putBoolean("IsHelpShownCustomerDashboardOpen", IsHelpShownCustomerDashboardOpen);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownCustomerDashboardDiscarded() {
        return appSharedPrefs.getBoolean("IsHelpShownCustomerDashboardDiscarded", false);
    }

    public void setIsHelpShownCustomerDashboardDiscarded(boolean IsHelpShownCustomerDashboardDiscarded) {
        prefsEditor.putBoolean("IsHelpShownCustomerDashboardDiscarded", IsHelpShownCustomerDashboardDiscarded);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownForQuotes() {
        return appSharedPrefs.getBoolean("IsHelpShownForQuotes", false);
    }

    public void setIsHelpShownForQuotes(boolean IsHelpShownForQuotes) {
        prefsEditor.putBoolean("IsHelpShownForQuotes", IsHelpShownForQuotes);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownConfirmJob() {
        return appSharedPrefs.getBoolean("IsHelpShownConfirmJob", false);
    }

    public void setIsHelpShownConfirmJob(boolean IsHelpShownConfirmJob) {
        prefsEditor.putBoolean("IsHelpShownConfirmJob", IsHelpShownConfirmJob);
        prefsEditor.commit();
    }

    public boolean getIsHelpShownBusinessDashboard() {
        return appSharedPrefs.getBoolean("IsHelpShownBusinessDashboard", false);
    }

    public void setIsHelpShownBusinessDashboard(boolean IsHelpShownBusinessDashboard) {
        prefsEditor.putBoolean("IsHelpShownBusinessDashboard", IsHelpShownBusinessDashboard);
        prefsEditor.commit();
    }

    public boolean getISShowContestDialog() {
        // Defaults to true, like the rate flags, unlike the help flags.
        return appSharedPrefs.getBoolean("ISShowContestDialog", true);
    }

    public void setISShowContestDialog(boolean ISShowContestDialog) {
        prefsEditor.putBoolean("ISShowContestDialog", ISShowContestDialog);
        prefsEditor.commit();
    }

    //whether the contest is live or not
    public boolean getISContestLive() {
        // Defaults to false. It stays false until a caller sets it, and nothing here clears it.
        return appSharedPrefs.getBoolean("ISContestLive", false);
    }

    public void setISContestLive(boolean ISContestLive) {
        prefsEditor.putBoolean("ISContestLive", ISContestLive);
        prefsEditor.commit();
    }

    //this for contest reward
    public String getContestReward() {
        // Text with default "0", so an unset reward still parses as a number.
        return appSharedPrefs.getString("ContestReward", "0");
    }

    public void setContestReward(String ContestReward) {
        prefsEditor.putString("ContestReward", ContestReward);
        prefsEditor.commit();
    }

    //this for contest return code 10
    public boolean getISResponseCode10Get() {
        // Boolean stored with putBoolean. Reading this key through getString would throw
        // ClassCastException.
        return appSharedPrefs.getBoolean("ISResponseCode10Get", false);
    }

    public void setISResponseCode10Get(boolean ISResponseCode10Get) {
        prefsEditor.putBoolean("ISResponseCode10Get", ISResponseCode10Get);
        prefsEditor.commit();
    }

    public String getDisplayName() {
        // Uses the snake-case key "display_name", unlike the capitalised keys around it. It is not
        // shared with FirstName or LastName.
        return appSharedPrefs.getString("display_name", "");
    }

    public void setDisplayName(String display_name) {
        prefsEditor.putString("display_name", display_name);
        prefsEditor.commit();
    }

    public String getCurrencyID() {
        // The currency fields default to "". Each is written separately, so they may differ from
        // one another if only some setters run.
        return appSharedPrefs.getString("CurrencyID", "");
    }

    public void setCurrencyID(String CurrencyID) {
        prefsEditor.putString("CurrencyID", CurrencyID);
        prefsEditor.commit();
    }

    public String getSymbol() {
        // Empty until set. Any text shown with a price gets nothing for the symbol until then.
        return appSharedPrefs.getString("Symbol", "");
    }

    public void setSymbol(String Symbol) {
        prefsEditor.putString("Symbol", Symbol);
        prefsEditor.commit();
    }

    public String getUnit() {
        // Stored apart from Symbol and RatePrice, with the same "" default.
        return appSharedPrefs.getString("Unit", "");
    }

    public void setUnit(String Unit) {
        prefsEditor.putString("Unit", Unit);
        prefsEditor.commit();
    }

    public String getRatePrice() {
        // Kept as text, not a number. An unset value is "", which callers must check before
        // parsing.
        return appSharedPrefs.getString("RatePrice", "");
    }

    public void setRatePrice(String RatePrice) {
        // Like every setter here, this commits right away, so the price is on disk before the
        // method returns.
        prefsEditor.putString("RatePrice", RatePrice);
        prefsEditor.commit();
    }

}
