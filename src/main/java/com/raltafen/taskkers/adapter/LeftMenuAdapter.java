/*
 * Builds the rows of a MenuDrawer side menu for one of three audiences and turns taps on those
 * rows into screen changes. The constructor fills a list of row labels chosen by the type string,
 * and getView draws each label either as the profile header or as an icon row, then attaches a
 * click listener that calls performNavigation. performNavigation matches the tapped label, starts
 * the matching activity or opens a dialog, and closes the drawer at the end. Profile details shown
 * in the header come from AppPreferences, which the logout dialog clears. Labels are both display
 * text and dispatch keys, so a row's string must match exactly in fillMenu, getView and
 * performNavigation.
 */
package com.raltafen.taskkers.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.raltafen.taskkers.AboutUsActivity;
import com.raltafen.taskkers.Business_AllWorkActivity;
import com.raltafen.taskkers.Business_AppliedWorkActivity;
import com.raltafen.taskkers.Business_DashboardActivity;
import com.raltafen.taskkers.Business_DiscardedWorkListActivity;
import com.raltafen.taskkers.Business_ManageTemplateActivity;
import com.raltafen.taskkers.Business_TaskkersBalanceActivity;
import com.raltafen.taskkers.Contest_ShareEarnActivity;
import com.raltafen.taskkers.Customer_DashboardActivity;
import com.raltafen.taskkers.DashboardWithoutLoginActivity;
import com.raltafen.taskkers.FeedbackActivity;
import com.raltafen.taskkers.PostWork_After_Login;
import com.raltafen.taskkers.R;
import com.raltafen.taskkers.SignInSignupActivity;
import com.raltafen.taskkers.SuggestionsActivity;
import com.raltafen.taskkers.UserGuideActivity;
import com.raltafen.taskkers.UserProfileBusinessActivity;
import com.raltafen.taskkers.UserProfileCustomerActivity;
import com.raltafen.taskkers.lazyloading.ImageLoaderForUserProfile;
import com.raltafen.taskkers.util.AppPreferences;
import com.raltafen.taskkers.util.CommonFunctions;
import com.raltafen.taskkers.util.GlobalApplicationClass;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;

public class LeftMenuAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Position of the last tapped row, or -1 before any tap; getView uses it to re-mark that row
	 * as active whenever its view is rebound.
	 */
	private int mActivePosition = -1;
	private LayoutInflater mInflater;
	private MenuDrawer mMenuDrawer;
	/**
	 * Pixel size requested for the profile picture, used both as the image loader bounds and as
	 * the size parameters in the picture URL.
	 */
	private int imagesize;
	/**
	 * Row labels in display order; the list position is also the adapter position and item id.
	 */
	private ArrayList<String> menuItems = new ArrayList<String>();
	private AppPreferences appPrefs = null;
	/**
	 * Chooses the menu set: "Customer" and "Business" get their own lists, and any other value
	 * gets the signed-out list.
	 */
	private String user_type = "";

	/**
	 * fillMenu branches on user_type, so the type must be stored before it runs. Any exception is
	 * printed and swallowed, which can leave the menu with fewer rows.
	 */
	public LeftMenuAdapter(Activity c, MenuDrawer menuDrawer, String type) {
		try {
			context = c;
			imagesize = 200;
			mInflater = LayoutInflater.from(c);
			mMenuDrawer = menuDrawer;
			appPrefs = new AppPreferences(c);
			user_type = type;
			fillMenu();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * "UserProfile" is added first in every branch, so position 0 is always the header row. The
	 * customer list ends with 10 rows, the business list with 15 and the fallback list with 7.
	 * Items are appended, so the list only stays correct because this runs once, from the
	 * constructor.
	 */
	private void fillMenu() {
		try {
			menuItems.add("UserProfile");
			if (user_type.equals("Customer")) {
				menuItems.add("Post New Work");
				menuItems.add("My Work List");
				menuItems.add("Feedback From Businesses");
				menuItems.add("Share & Earn");
				menuItems.add("User Guide");
				menuItems.add("Issue / Suggestion");
				menuItems.add("About Us");
				menuItems.add("Switch to Business Panel");
				menuItems.add("Log Out");
			} else if (user_type.equals("Business")) {

				menuItems.add("Post New Work");
				menuItems.add("Suggested Work");
				menuItems.add("All Work");
				menuItems.add("Applied Work");
				menuItems.add("Discarded Work");
				menuItems.add("Manage Templates");
				menuItems.add("Feedback From Customers");
				menuItems.add("Taskkers Balance");
				menuItems.add("Share & Earn");
				menuItems.add("User Guide");
				menuItems.add("Issue / Suggestion");
				menuItems.add("About Us");
				menuItems.add("Switch to Customer Panel");
				menuItems.add("Log Out");
			} else {

				menuItems.add("Login");
				menuItems.add("New User");
				menuItems.add("Work Available!!");
				menuItems.add("Share & Earn");
				menuItems.add("About Us");
				menuItems.add("User Guide");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	/**
	 * Returning false makes ListView ask isEnabled for each row; BaseAdapter's default answer
	 * enables every row.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Every row uses the one left_menu layout, which holds both a header part and an item part.
	 * Each bind sets the visibility of both parts, so a recycled view that last showed the header
	 * can safely become an item row and the reverse.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.left_menu, parent,
					false);
		}
		View view = convertView;
		try {

			LinearLayout user_profile = (LinearLayout) view
					.findViewById(R.id.lila_leftmenu_userprofile);
			LinearLayout items = (LinearLayout) view
					.findViewById(R.id.lila_leftmenu_items);

			LinearLayout imgBg = (LinearLayout) view.findViewById(R.id.imgBg);

			TextView tv_categoryname = (TextView) view
					.findViewById(R.id.leftmenu_categoryname);
			// The label is set even on the header row, where the item container holding it is
			// hidden.
			tv_categoryname.setText(menuItems.get(position));
			tv_categoryname.setTypeface(CommonFunctions
					.getRegular(context));

			if (menuItems.get(position).equals("UserProfile")) {
				user_profile.setVisibility(View.VISIBLE);
				items.setVisibility(View.GONE);

				TextView tv_displayname = (TextView) view
						.findViewById(R.id.leftmenu_displayname);
				tv_displayname.setTypeface(CommonFunctions
						.getBold(context));

				TextView tv_email = (TextView) view
						.findViewById(R.id.leftmenu_email);
				tv_email.setTypeface(CommonFunctions
						.getRegular(context));

				TextView tv_panel = (TextView) view
						.findViewById(R.id.leftmenu_panel);
				tv_panel.setTypeface(CommonFunctions
						.getRegular(context));

				ImageView user_img = (ImageView) view
						.findViewById(R.id.img_leftmenu_user_profle_pic);
				TextView tv_edit = (TextView) view
						.findViewById(R.id.leftmenu_edit);
				tv_edit.setTypeface(CommonFunctions
						.getRegular(context));

				// Only the exact string "Guest" hides the personal details; any other type that
				// reaches this else branch is labelled "(Business Panel)". The panel line is GONE
				// so it takes no space, while the other views are INVISIBLE and keep their place
				// in the layout.
				if (user_type.equals("Guest")) {
					ImageView settings = (ImageView) view
							.findViewById(R.id.img_settings);
					settings.setVisibility(View.INVISIBLE);
					user_img.setImageResource(R.drawable.user_profile_img);
					tv_email.setVisibility(View.INVISIBLE);
					tv_panel.setVisibility(View.GONE);
					tv_edit.setVisibility(View.INVISIBLE);

				} else {
					tv_panel.setVisibility(View.VISIBLE);

					if (user_type.equals("Customer")) {
						tv_panel.setText("(Customer Panel)");
					} else {
						tv_panel.setText("(Business Panel)");
					}
					// Name and email are read from preferences on every bind, so changes saved
					// there appear the next time the row is drawn.
					tv_displayname.setText(appPrefs.getFirstName() + " "
							+ appPrefs.getLastName());
					tv_email.setText(appPrefs.getEmailId());

					// A stored value of the literal text "null" is treated like an empty one and
					// falls back to the bundled default picture.
					if (appPrefs.getProfilePic().length() > 0
							&& !appPrefs.getProfilePic().equals("null")) {

						ImageLoaderForUserProfile imgLoader = new ImageLoaderForUserProfile(
								context,
								imagesize, imagesize);

						String img_path = "";

						// The Facebook check must come before the generic "http" check, because a
						// Facebook graph URL also starts with "http" and would otherwise get the
						// "?sz=" suffix. For a stored name such as "abc.jpg" with imagesize 200,
						// the last branch builds service_thumb + "?src=" +
						// connection_profile_image_url + "abc.jpg&x=200&y=200&q=100&f=0".
						if (appPrefs.getProfilePic().startsWith(
								"https://graph.facebook.com/")) {
							img_path = appPrefs.getProfilePic() + "?type=normal";

						} else if (appPrefs.getProfilePic().startsWith("http")) {

							img_path = appPrefs.getProfilePic() + "?sz="
									+ imagesize;

						} else {
							// relative picture name: load a resized thumbnail from the server
							img_path = new StringBuilder()
									.append(context
											.getString(R.string.service_thumb))
									.append("?src=")
									.append(context
											.getString(R.string.connection_profile_image_url))
									.append(appPrefs.getProfilePic())
									.append("&x=").append(imagesize)
									.append("&y=").append(imagesize)
									.append("&q=100&f=0").toString();

						}

						imgLoader.DisplayImage(img_path, user_img, context.getResources());
					} else {

						user_img.setImageResource(R.drawable.user_profile_img);
					}

				}

			} else {
				// The header part is hidden and the item part shown, so recycled header views lose
				// their profile layout here.
				user_profile.setVisibility(View.GONE);
				items.setVisibility(View.VISIBLE);
				// Hidden and stopped here, so only the available-work row shows the blinking badge.
				view.findViewById(R.id.leftmenu_new).clearAnimation();
				view.findViewById(R.id.leftmenu_new).setVisibility(View.GONE);

				ImageView img_leftmenu_icon = (ImageView) view
						.findViewById(R.id.leftmenu_icon);

				// Background and icon are chosen by exact label; a label with no branch below
				// keeps whatever background and icon the view already shows.
				if (menuItems.get(position).equals("Suggested Work")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_1);
					img_leftmenu_icon.setImageResource(R.drawable.work_icon);

				} else if (menuItems.get(position).equals("Login")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_1);
					img_leftmenu_icon.setImageResource(R.drawable.signin_icon);

				} else if (menuItems.get(position).equals("New User")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_2);
					img_leftmenu_icon.setImageResource(R.drawable.signup_icon);

				} else if (menuItems.get(position).equals("All Work")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_2);
					img_leftmenu_icon.setImageResource(R.drawable.all_task_icom);

				} else if (menuItems.get(position).equals("Work Available!!")) {

					// Alpha goes from 0 to 1 over 500 ms and then back, because of REVERSE, and
					// repeats forever, so one full fade-in and fade-out takes 1000 ms after the 20
					// ms start offset.
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(500); // You can manage the time of the
											// blink with this parameter
					anim.setStartOffset(20);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					TextView tv_new = (TextView) view
							.findViewById(R.id.leftmenu_new);

					tv_new.setVisibility(View.VISIBLE);
					tv_new.startAnimation(anim);
					tv_new.setTypeface(CommonFunctions
							.getBold(context));
					imgBg.setBackgroundResource(R.drawable.left_menu_6);
					img_leftmenu_icon.setImageResource(R.drawable.all_task_icom);

				} else if (menuItems.get(position).equals("Applied Work")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_3);
					img_leftmenu_icon
							.setImageResource(R.drawable.applied_task_icon);

				} else if (menuItems.get(position).equals("Discarded Work")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_4);
					img_leftmenu_icon
							.setImageResource(R.drawable.discarded_task_icon);

				} else if (menuItems.get(position).equals("Manage Templates")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_5);
					img_leftmenu_icon
							.setImageResource(R.drawable.manage_template_icon);

				} else if (menuItems.get(position).equals(
						"Feedback From Customers")
						|| menuItems.get(position).equals(
								"Feedback From Businesses")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_6);
					img_leftmenu_icon.setImageResource(R.drawable.feedback_icon);

				} else if (menuItems.get(position).equals("Taskkers Balance")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_7);
					img_leftmenu_icon.setImageResource(R.drawable.taskker_bal_icon);

				} else if (menuItems.get(position).equals("User Guide")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_8);
					img_leftmenu_icon.setImageResource(R.drawable.user_guid_icon);

				} else if (menuItems.get(position).equals("About Us")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_9);
					img_leftmenu_icon.setImageResource(R.drawable.left_menu_about_us);

				} else if (menuItems.get(position).equals("Log Out")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_10);
					img_leftmenu_icon.setImageResource(R.drawable.signout_icon);

				} else if (menuItems.get(position).equals("Share & Earn")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_11);
					img_leftmenu_icon.setImageResource(R.drawable.share_and_earn);

				} else if (menuItems.get(position).equals("Issue / Suggestion")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_12);
					img_leftmenu_icon.setImageResource(R.drawable.left_menu_issue);

				} else if (menuItems.get(position).equals(
						"Post New Work")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_13);
					img_leftmenu_icon.setImageResource(R.drawable.post_task_icon);

				} else if (menuItems.get(position).equals(
						"Switch to Business Panel")
						|| menuItems.get(position).equals(
								"Switch to Customer Panel")) {

					imgBg.setBackgroundResource(R.drawable.left_menu_14);
					img_leftmenu_icon
							.setImageResource(R.drawable.left_menu_switch);

				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// The position tag is what MenuDrawer reads from the active view. Calling setActiveView
		// again when the active row is rebound keeps the highlight after scrolling recycles views.
		view.setTag(R.id.mdActiveViewPosition, position);
		if (position == mActivePosition) {
			mMenuDrawer.setActiveView(view, position);
		}
		// A new listener is set on every bind, capturing this call's final position, so a recycled
		// view never keeps an old row's target.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				performNavigation(v, position);
			}
		});

		return view;
	}

	/**
	 * The active position is stored before dispatching so later rebinds keep the highlight. Each
	 * branch catches its own exceptions, and the outer catch covers the rest, so closeMenu at the
	 * end still runs when starting an activity fails. A label with no branch only updates the
	 * highlight and closes the drawer.
	 */
	protected void performNavigation(View v, int position) {
		mActivePosition = position;
		mMenuDrawer.setActiveView(v, position);

		try {

			if (menuItems.get(position).equals("Login")) {

				try {

					Intent i = new Intent(
							context,
							SignInSignupActivity.class);
					i.putExtra("type", "login");
					// With CLEAR_TOP, if this activity is already in the back stack, the
					// activities above it are finished and it is brought forward instead of being
					// stacked again.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("New User")) {

				try {

					Intent i = new Intent(
							context,
							SignInSignupActivity.class);
					i.putExtra("type", "signup");
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("UserProfile")) {

				// Taps on the guest header do nothing apart from the highlight and closing the
				// drawer.
				if (!user_type.equals("Guest")) {

					try {

						Intent i = new Intent(
								context,
								UserProfileCustomerActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Both cases open the same profile activity; a stored user type of "1"
						// sends "customer", and any other value sends "business".
						if (appPrefs.getUserType().equals("1")) {
							i.putExtra("from", "customer");
						} else {
							i.putExtra("from", "business");
						}

						context
								.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else if (menuItems.get(position).equals("User Guide")) {

				try {

					Intent i = new Intent(
							context,
							UserGuideActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (menuItems.get(position).equals("Issue / Suggestion")) {

				try {

					Intent i = new Intent(
							context,
							SuggestionsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			else if (menuItems.get(position).equals("About Us")) {

				try {

					Intent i = new Intent(
							context,
							AboutUsActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			else if (menuItems.get(position).equals("Post New Work")) {

				try {

					Intent i = new Intent(
							context,
							PostWork_After_Login.class);
					i.putExtra("from", "new_task");

					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// For customers the request code 100 lets the hosting activity's
					// onActivityResult receive the posting screen's result; business users start
					// it without waiting for a result.
					if (user_type.equals("Customer")) {
						context
								.startActivityForResult(i, 100);
					} else {
						context
								.startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (menuItems.get(position).equals(
					"Feedback From Customers")) {

				try {

					Intent i = new Intent(
							context,
							FeedbackActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (menuItems.get(position).equals(
					"Switch to Business Panel")) {

				try {

					// Switching is allowed only when all five business profile values are
					// non-empty; otherwise the complete-profile dialog is shown and the current
					// screen stays open.
					if (appPrefs.getBusinessName().length() > 0
							&& appPrefs.getAreaId().length() > 0
							&& appPrefs.getAreaName().length() > 0
							&& appPrefs.getBAbout().length() > 0
							&& appPrefs.getCategoryId().length() > 0) {

						// finish only schedules the current activity to close, so the dashboard
						// can still be started from it right after.
						context
								.finish();
						Intent i = new Intent(
								context,
								Business_DashboardActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context
								.startActivity(i);
					} else {
						showCustomAlertForCompleteProfile();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals(
					"Switch to Customer Panel")) {

				// The customer dashboard needs no profile check, so the current screen is finished
				// and replaced directly.
				try {
					context
							.finish();

					Intent i = new Intent(
							context,
							Customer_DashboardActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals(
					"Feedback From Businesses")) {

				try {

					Intent i = new Intent(
							context,
							FeedbackActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			else if (menuItems.get(position).equals("Log Out")) {

				// Logout goes through a confirmation dialog; the actual sign-out happens in its
				// Yes handler.
				showConfirmDialog("Are you sure you want to Logout?");

			} else if (menuItems.get(position).equals("All Work")) {

				try {

					Intent i = new Intent(
							context,
							Business_AllWorkActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("Work Available!!")) {

				// "Work Available!!" opens the same all-work screen as "All Work" from the
				// business menu.
				try {

					Intent i = new Intent(
							context,
							Business_AllWorkActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("Discarded Work")) {

				try {
					Intent i = new Intent(
							context,
							Business_DiscardedWorkListActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("Taskkers Balance")) {

				try {

					Intent i = new Intent(
							context,
							Business_TaskkersBalanceActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("Applied Work")) {

				try {

					Intent i = new Intent(
							context,
							Business_AppliedWorkActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context
							.startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (menuItems.get(position).equals("Manage Templates")) {

				// This branch has no inner try and sets no flags, so a failure here is caught only
				// by the outer catch.
				Intent i = new Intent(
						context,
						Business_ManageTemplateActivity.class);
				i.putExtra("from", "0");
				
				context
						.startActivity(i);

			} 
			
			else if (menuItems.get(position).equals("Share & Earn")) {

				// Guests tapping "Share & Earn" are sent to the sign-up form instead of the
				// contest screen.
				if (user_type.equals("Guest")) {

					try {

						Intent i = new Intent(
								context,
								SignInSignupActivity.class);
						i.putExtra("type", "signup");
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context
								.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Intent i = new Intent(
							context,
							Contest_ShareEarnActivity.class);

					context
							.startActivity(i);

				}

			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		mMenuDrawer.closeMenu();

	}

	/**
	 * Reuses the OK/Cancel popup layout with the cancel button hidden. requestWindowFeature has to
	 * run before setContentView, which Android requires for window features. Width is widened to
	 * MATCH_PARENT on a copy of the window's current attributes, and the transparent window
	 * background lets the layout's own background show.
	 */
	protected void showCustomAlertForCompleteProfile() {

		final Dialog dialog = new Dialog(
				context);
		final Window w = dialog.getWindow();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(w.getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		w.setAttributes(wmlp);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv_msg = (TextView) w.findViewById(R.id.tv_popup_msg);
		tv_msg.setText("It seems you haven't setup your business profile yet. Please provide business information in order to browse Work of your interest.");
		tv_msg.setTypeface(CommonFunctions
				.getRegular(context));

		final Button btn_ok = (Button) w.findViewById(R.id.btn_popup_ok);
		btn_ok.setText("Ok");
		btn_ok.setTypeface(CommonFunctions
				.getBold(context));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Setting the stored user type to "0" means later profile taps from this menu pass
				// "business", since only "1" maps to "customer".
				appPrefs.setUserType("0");
				Intent intent = new Intent(
						context,
						UserProfileBusinessActivity.class);
				context
						.startActivity(intent);
			}
		});
		final Button btn_cancel = (Button) w.findViewById(R.id.btn_popup_cancel);
		btn_cancel.setVisibility(View.GONE);

		// Cancelable, so back or an outside tap closes this notice without opening the business
		// profile.
		dialog.setCancelable(true);
		dialog.show();
	}
	/**
	 * Shares the popup layout with the profile notice but shows both buttons. Being
	 * non-cancelable, it can only be closed with Yes or No.
	 */
	private void showConfirmDialog(final String msg) {
		final Dialog dialog = new Dialog(
				context);
		final Window w = dialog.getWindow();

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_ok_cancel);

		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(w.getAttributes());
		wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		w.setAttributes(wmlp);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		TextView tv_msg = (TextView) w.findViewById(R.id.tv_popup_msg);
		tv_msg.setText(msg);
		tv_msg.setTypeface(CommonFunctions
				.getRegular(context));

		final Button btn_ok = (Button) w.findViewById(R.id.btn_popup_ok);
		btn_ok.setText("Yes");
		btn_ok.setTypeface(CommonFunctions
				.getBold(context));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// Finishes the screen kept in the shared application field; any exception, such as
				// when that field holds nothing, is ignored so logout still continues.
				try {
					((Activity) (GlobalApplicationClass.ctxPostworkDashboardAfterLogin))
							.finish();
				} catch (Exception e) {
					
				}
				try {

					// The Facebook SDK is initialised before LoginManager is used, then the
					// Facebook session is ended and local preferences are cleared before the guest
					// dashboard opens.
					FacebookSdk
							.sdkInitialize(context.getApplicationContext());
					LoginManager.getInstance().logOut();
					CommonFunctions.clearPrefrence(context);
					context
							.finish();

					Intent intent = new Intent(
							context,
							DashboardWithoutLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setFlags followed by addFlags leaves CLEAR_TOP, NEW_TASK and CLEAR_TASK all
					// set; CLEAR_TASK with NEW_TASK empties the whole task, so back cannot return
					// to signed-in screens.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					context
							.startActivity(intent);
					

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		});
		final Button btn_cancel = (Button) w.findViewById(R.id.btn_popup_cancel);
		btn_cancel.setText("No");
		btn_cancel.setTypeface(CommonFunctions
				.getBold(context));
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No only closes the dialog; the session and the current screen stay as they were.
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.show();
	}

}
