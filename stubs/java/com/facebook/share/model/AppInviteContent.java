// Stand-in for the Facebook Android SDK's com.facebook.share.model.AppInviteContent (not the real SDK; app invites are
// retired, see AppInviteDialog, so the values are taken and dropped).
package com.facebook.share.model;

public final class AppInviteContent {
	public static final class Builder {
		public Builder setApplinkUrl(String applinkUrl) {
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent();
		}
	}
}
