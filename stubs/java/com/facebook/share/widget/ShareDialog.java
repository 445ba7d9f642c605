// Stand-in for the Facebook Android SDK's com.facebook.share.widget.ShareDialog (not the real SDK): hands the link to
// the system as an ACTION_SEND text intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public static boolean canShow(Class<?> contentType) {
		return ShareLinkContent.class.equals(contentType);
	}

	public void show(ShareLinkContent content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
		if (content.getContentTitle() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
		}
		activity.startActivity(intent);
	}
}
