// Stand-in for the Facebook SDK's com.facebook.share.model.GameRequestContent.
package com.facebook.share.model;

public final class GameRequestContent {
	private final String to;

	private GameRequestContent(Builder builder) {
		to = builder.to;
	}

	public String getTo() {
		return to;
	}

	/** What the request asks of its recipients. */
	public enum ActionType {
		SEND, ASKFOR
	}

	public static final class Builder {
		private String to;

		/**
		 * Action type, object id and message are dropped; the SDK's content keeps them.
		 */
		public Builder setActionType(ActionType actionType) {
			return this;
		}

		public Builder setObjectId(String objectId) {
			return this;
		}

		public Builder setMessage(String message) {
			return this;
		}

		public Builder setTo(String to) {
			this.to = to;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
