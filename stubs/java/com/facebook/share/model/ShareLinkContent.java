// Stand-in for the Facebook SDK's com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {
	private final Uri contentUrl;

	private ShareLinkContent(Builder builder) {
		contentUrl = builder.contentUrl;
	}

	public Uri getContentUrl() {
		return contentUrl;
	}

	public static final class Builder {
		private Uri contentUrl;

		public Builder setContentUrl(Uri contentUrl) {
			this.contentUrl = contentUrl;
			return this;
		}

		/** Picture, title and text of the post: the local stand-in posts nothing, so they are not kept. */
		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public Builder setContentTitle(String contentTitle) {
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
