package com.welritia.rummy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.CircularProgress;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class PlayingActivity extends Activity implements View.OnClickListener {

	public static Handler gameHandler;
	ImageView leftUserImage;
	ImageView leftTopUserImage;
	ImageView leftDealerIcon;
	ImageView leftTopDealerIcon;
	ImageView leftStatusIcon;
	ImageView leftTopStatusIcon;
	ImageView leftCardsIcon;
	ImageView leftTopCardsIcon;
	ImageView leftGiftIcon;
	ImageView leftTopGiftIcon;
	CircularProgress progressLeft;
	CircularProgress progressTopLeft;
	TextView chatViewLeft;
	TextView tableNameText;
	ImageView bottomSeatImage;
	ImageView bottomUserImage;
	ImageView bottomDealerIcon;
	ImageView bottomStatusIcon;
	ImageView bottomCardsIcon;
	ImageView bottomGiftIcon;
	TextView chatViewBottom;
	ImageView jokerCardImage;
	ImageView jokerLabelImage;
	ImageView discardPileView;
	ImageView deckImage;
	ImageView deckCoverImage;
	ImageView openDeckImage;
	Button inviteButton;
	ImageView rightSeatImage;
	ImageView topSeatImage;
	ImageView rightUserImage;
	ImageView topUserImage;
	ImageView rightDealerIcon;
	ImageView topDealerIcon;
	ImageView rightStatusIcon;
	ImageView topStatusIcon;
	ImageView rightCardsIcon;
	ImageView topCardsIcon;
	ImageView rightGiftIcon;
	ImageView topGiftIcon;
	TextView chatViewRight;
	TextView chatViewTop;
	TextView chatViewLeftTop;
	FrameLayout layerBunch;
	Button soundButton;
	Button vibrateButton;
	Button themeButton;
	Button chatToggleButton;
	Button helpButton;
	CheckBox soundCheckBox;
	CheckBox vibrateCheckBox;
	CheckBox chatCheckBox;
	ImageView groupIcon;
	ImageView sortIcon;
	ImageView discardIcon;
	ImageView finishIcon;
	ImageView dropIcon;
	FrameLayout resultLayout;
	ImageView resultBackground;
	ImageView resultTitleImage;
	ImageView resultCloseImage;
	ProgressBar resultProgress;
	FrameLayout scoreboardLayout;
	Button giftButton;
	TextView giftLabel;
	FrameLayout notificationButton;
	Button notificationBell;
	TextView notifyBadgeText;
	FrameLayout chatButton;
	Button chatBubble;
	TextView chatBadgeText;
	ImageView tableInfoIcon;
	ImageView infoIcon;
	ImageView profileFrame;
	ImageView friendProfileImage;
	LinearLayout menuLayout;
	ImageView menuBackground;
	Button lobbyButton;
	Button standUpButton;
	FrameLayout topBarLayout;
	ImageView scoreboardBackground;
	ImageView selectedCardImage;
	ImageView dragShadowImage;
	ImageView dropTargetImage;
	TextView scoreboardTitle;
	FrameLayout tableLayout;
	public ProgressDialog2 dialogHelper;
	ImageMagnifier magnifier;
	Timer refreshTimer;
	LinearLayout headerLayout;
	ImageView headerBackground;
	Dialog activeDialog;
	Button chipsButton;
	Button friendsButton;
	TextView friendsLabel;
	TextView friendBadgeText;
	FrameLayout settingsLayout;
	Button settingsButton;
	ImageView tableBackground;
	ImageView tableLogo;
	ImageView deckShadow;
	ImageView deckSlot;
	ImageView openSlot;
	ImageView jokerSlot;
	ImageView discardSlot;
	ImageView leftSeatImage;
	ImageView leftTopSeatImage;
	int maxCard = 15;
	ImageView[] seatMarkers = new ImageView[7];
	GameConfig config = GameConfig.getInstance();
	ArrayList<String> handCards = new ArrayList<>();
	long moveAnimation = 300L;
	boolean resumed = false;
	ImageView[][] cardViews2;
	String[][] boardCards;
	float[] columnX;
	float[] rowY;
	ArrayList<String> handCards2;

	// Animates a card from the board slot at fromIndex to the slot at toIndex.
	private void animateMove(int toIndex, int fromIndex, final String cardName) {
		// indexToCoords yields {row, col}. The row indexes rowY and the col indexes columnX, so
		// each position below is {x, y}.
		final int[] toCoords = indexToCoords(toIndex);
		final int[] fromCoords = indexToCoords(fromIndex);
		int[] toPos = {(int) columnX[toCoords[1]], (int) rowY[toCoords[0]]};
		int[] fromPos = {(int) columnX[fromCoords[1]], (int) rowY[fromCoords[0]]};

		final ImageView animateCard = new ImageView(this);
		animateCard.setVisibility(View.INVISIBLE);
		// When another app is in front, nothing is animated. The card is written straight into its
		// target slot and the method returns before the delayed runnable is posted, so the source
		// slot is left as it is on this path.
		if (!isAppForeground()) {
			updateBoard(false, toCoords[0], toCoords[1], cardName);
			return;
		}
		
		// Each delta is target minus source. For example, a source x of 100 and a target x of 160
		// give a 60 px move to the right. The moving view starts over the source slot because it
		// reuses that slot's layout params.
		final TranslateAnimation anim = new TranslateAnimation(0f, (float) (toPos[0] - fromPos[0]), 0f, (float) (toPos[1] - fromPos[1]));
		anim.setDuration(moveAnimation);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation p1) {
				animateCard.setVisibility(View.VISIBLE);
				// The source slot is emptied only when the animation actually starts, so the card
				// stays visible in place until the moving copy appears.
				cardViews2[fromCoords[0]][fromCoords[1]].setBackgroundResource(0);
				boardCards[fromCoords[0]][fromCoords[1]] = "";
			}
			@Override public void onAnimationEnd(Animation p1) {
				updateBoard(true, 0, 0, "");
				magnifier.stopMagnify();
			}
			@Override public void onAnimationRepeat(Animation p1) {}
		});
		
		Handler handler = new Handler();
		// This runs after the same moveAnimation delay as the animation, but separately from the
		// animation listener, so its order against onAnimationEnd is not fixed. It removes the
		// moving copy and then may write the card into its target slot.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				magnifier.regenerateCache();
				magnifier.removeView(animateCard);
				
				boolean isCardExist = true;
				// The target slot is written only when cardName matches no entry in handCards.
				// Every entry is checked; there is no early exit.
				for(int i=0; i<handCards.size(); i++) {
					if(handCards.get(i).equals(cardName)) {
						isCardExist = false;
					}
				}
				
				if(isCardExist)
				updateBoard(false, toCoords[0], toCoords[1], cardName);
				
			}
		}, moveAnimation);

		animateCard.setBackgroundResource(getCardResId(cardName));
		if (layerBunch != null) {
			magnifier.addView(animateCard);
		}
		// The cast requires the source slot to sit in a FrameLayout; any other params type throws
		// ClassCastException.
		animateCard.setLayoutParams((FrameLayout.LayoutParams) cardViews2[fromCoords[0]][fromCoords[1]].getLayoutParams());
		animateCard.setVisibility(View.VISIBLE);
		animateCard.startAnimation(anim);
	}
	
	/**
	 * Returns a new array holding every element except the one at index, and leaves the input
	 * untouched. For example, [a, b, c] with index 1 gives [a, c]. An index outside 0..length-1
	 * gives a full copy.
	 */
	private static JSONArray removeIndex(
			JSONArray handCard, int index) {
		JSONArray removed = new JSONArray();
		int size = handCard.length();
		int each = 0; 
		while(each < size) {
		 if(each != index) {
			 try {
			   removed.put(handCard.get(each));
			 } catch (JSONException e) {
			   throw new RuntimeException(e);
		     }
		   }
		   each++;
		}
		return removed;
	}

	/**
	 * Removes only the first matching entry, so a card listed twice loses one copy per call. When
	 * nothing matches, the list is unchanged.
	 */
	private void removeHandCard(String cardName) {
		for (int i = 0; i < handCards2.size(); i++) {
			if (handCards2.get(i).equals(cardName)) {
				handCards2.remove(i);
				break;
			}
		}
	}

	/**
	 * An empty name or "0" clears the friend image. Any exception, including one from a null
	 * session, is only logged.
	 */
	private void loadProfileImage() {
		try {
			if (config.session.name.equals("") || config.session.name.equals("0")) {
				friendProfileImage.setImageDrawable(null);
				friendProfileImage.setImageResource(0);
			} else {
				if (config.friendList.length() > 0) {
					for (int index = 0; index < config.friendList.length(); index++) {
						if (config.session.name.equals(config.friendsArr.list.get(index).uid)) {
							String profileImageURL = config.baseUrl +
									config.friendsArr.list.get(index).picture.toString();
							com.c.a.b.d_2.a().a(profileImageURL, friendProfileImage);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Element 0 of the running-task list is the most recent task. Any activity of this package on
	 * top counts as foreground, and an empty list makes get(0) throw. From API 21 the platform
	 * limits this list to the caller's own tasks.
	 */
	final boolean isAppForeground() {
		ActivityManager actMan = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = actMan.getRunningTasks(Integer.MAX_VALUE);
		return runningTasks.get(0).topActivity.
				getPackageName().toString().equalsIgnoreCase(getPackageName().
				toString());
	}

	private void showNotification(String msg) {
		try {
			// A fixed ID of 0 means each new notification replaces the previous one.
			int NOTIFICATION_ID = 0;
			Intent intent = new Intent(this, PlayingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("ReloadData", true);
			PendingIntent pending = PendingIntent.getActivity(this, 0,
					intent, 0);
			Notification.Builder notifyBuilder;
			String aName = getResources().getString(R.string.app_name);
			// The large icon is set only on API 21 and later.
			if (Build.VERSION.SDK_INT >= 21) {
				Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_notify);
				notifyBuilder = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_notify)
						.setLargeIcon(largeIcon)
						.setContentTitle(String.valueOf(aName))
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pending);
			} else {
				notifyBuilder = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_notify)
						.setContentTitle(String.valueOf(aName))
						.setContentText(msg)
						.setWhen(System.currentTimeMillis())
						.setContentIntent(pending);
			}
			// getNotification() is the older name of build().
			Notification notification = notifyBuilder.getNotification();
			// With AUTO_CANCEL, the notification is removed when tapped. The default sound and
			// vibration are added on top of the builder settings.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager notificationManager =
					(NotificationManager)
							getSystemService(Context.NOTIFICATION_SERVICE);

			notificationManager.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendUidRequest(String uid) {
		 try {
		 // The wait text goes to sendMessage before the request is built, so that call happens
		 // even when sending fails. Errors are only logged.
		 String msg = getResources().getString(R.string.PleaseWait);
		 sendMessage(msg);
		 JSONObject msgData = new JSONObject();
		 msgData.put("uid", uid);
		 MessageSender.send(msgData, MessageTypes.mpCode);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}

	final void sendDataRequest() {
		 try {
		 // The request carries an empty JSON object under ifipCode.
		 JSONObject msgData = new JSONObject();
		 String msg = getResources().getString(R.string.PleaseWait);
		 sendMessage(msg);
		 MessageSender.send(msgData, MessageTypes.ifipCode);
		 } catch (Exception e) {
		 e.printStackTrace();
		 }
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		config.isNotificationOn = true;
		// gameHandler is static, so it outlives this instance. It is created once, but every
		// resume points the server and the ConnectionManager at this activity.
		if (gameHandler == null) {
			initMessageHandler();
		}

		try {
			config.gameServer.activity = this;
			config.gameServer.context = this;
			ConnectionManager.setMessageHandler(gameHandler); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		chipsButton.setText("" + config.formatNumber(config.adLoadTime));
		try {
			// Clears all of this app's notifications on resume, including the one posted by
			// showNotification.
			NotificationManager manager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
			manager.cancelAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (PreferenceManager.isNetworkConnected() || config.isMusicOn) {
		} else {
			Intent maintenanceIntent = new Intent(PlayingActivity.this,
					Maintenance.class);
			maintenanceIntent.putExtra("value", 1);
			maintenanceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(maintenanceIntent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}

		updateFriendBadge();
		updateNotifyBadge();
		updateMessageBadge();
		// The null check on session comes first, so a missing session skips the invite hint
		// instead of throwing.
		if (config.session != null &&
				config.session.email == 1 && config.session.phone == 1
				&& noPlayersPresent()) {
			showInviteHint(true, getResources().getString(R.string.Game_begins_when_Invited_Friends_join_the_Table));
		}

		// resumed is set last, so it stays false if anything above throws.
		resumed = true;

	}

	/**
	 * Counts of zero or less hide the badge.
	 */
	private void updateFriendBadge() {
		if (config.coinCount > 0) {
			friendBadgeText.setVisibility(View.VISIBLE);
			friendBadgeText.setText("" + config.coinCount);
		} else {
			friendBadgeText.setVisibility(View.GONE);
		}
	}

	private void updateNotifyBadge() {
		try {
			if (config.requestCount > 0) {
				notificationButton.setVisibility(View.VISIBLE);
				notifyBadgeText.setVisibility(View.VISIBLE);
				notifyBadgeText.setText("" + config.requestCount);
			} else {
				// The button keeps its layout space (INVISIBLE), while the badge text gives its
				// space up (GONE).
				notificationButton.setVisibility(View.INVISIBLE);
				notifyBadgeText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateMessageBadge() {
		try {
			if (config.responseCount > 0) {
				chatButton.setVisibility(View.VISIBLE);
				chatBadgeText.setVisibility(View.VISIBLE);
				// Counts above 99 show "..." instead of the number.
				if (config.responseCount > 99) {
					chatBadgeText.setText("...");
				} else {
					chatBadgeText.setText("" + config.responseCount);
				}

			} else {
				chatButton.setVisibility(View.INVISIBLE);
				chatBadgeText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks the tree from the last child to the first. Nested groups are handled recursively, and
	 * leaf ImageViews lose their image as well as their background. A null container returns at
	 * once.
	 */
	private void clearBackgrounds(ViewGroup container) {
		if (container == null) return;
		try {
			container.setBackgroundResource(0);
		} catch (Exception e) {
		}
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			View child = container.getChildAt(i);
			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else if (child != null) {
				try {
					if (child instanceof ImageView) {
						try {
							((ImageView) child).setImageResource(0);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					child.setBackgroundResource(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	 /**
	  * All cleanup after clearBackgrounds shares one try block. The first call that throws, such
	  * as one on a null view, skips every step after it, including the timer cancel and the board
	  * loop.
	  */
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // Root layout
		 try {
			 clearBackgrounds((FrameLayout) this.findViewById(R.id.FrameLayout1));
		 } catch (Exception e) {
		 }
		 config.isNotificationOn = false;
		 try {
			 if (dialogHelper != null) {
				 dialogHelper.release();
				 dialogHelper = null;
			 }
			 // Dismissing a dialog that is still showing avoids leaking its window once the
			 // activity is gone.
			 if (activeDialog != null && activeDialog.isShowing()) {
				 activeDialog.dismiss();
			 }
			 layerBunch.setBackgroundResource(0);
			 headerLayout.setBackgroundResource(0);
			 headerBackground.setBackgroundResource(0);
			 chipsButton.setBackgroundResource(0);
			 topBarLayout.setBackgroundResource(0);
			 friendsButton.setBackgroundResource(0);
			 friendBadgeText.setBackgroundResource(0);
			 friendsLabel.setBackgroundResource(0);
			 settingsLayout.setBackgroundResource(0);
			 settingsButton.setBackgroundResource(0);
			 deckImage.setBackgroundResource(0);
			 deckCoverImage.setBackgroundResource(0);
			 openDeckImage.setBackgroundResource(0);
			 jokerCardImage.setBackgroundResource(0);
			 jokerLabelImage.setBackgroundResource(0);
			 discardPileView.setBackgroundResource(0);
			 tableBackground.setBackgroundResource(0);
			 tableLogo.setBackgroundResource(0);
			 deckShadow.setBackgroundResource(0);
			 deckSlot.setBackgroundResource(0);
			 openSlot.setBackgroundResource(0);
			 jokerSlot.setBackgroundResource(0);
			 discardSlot.setBackgroundResource(0);
			 groupIcon.setBackgroundResource(0);
			 discardIcon.setBackgroundResource(0);
			 sortIcon.setBackgroundResource(0);
			 dropIcon.setBackgroundResource(0);
			 finishIcon.setBackgroundResource(0);
			 leftSeatImage.setBackgroundResource(0);
			 leftUserImage = (ImageView) findViewById(R.id.left_user_image);
			 progressLeft.setBackgroundResource(0);
			 leftDealerIcon.setBackgroundResource(0);
			 leftStatusIcon.setBackgroundResource(0);
			 leftCardsIcon.setBackgroundResource(0);
			 chatViewLeft.setBackgroundResource(0);
			 leftGiftIcon.setBackgroundResource(0);
			 leftTopSeatImage.setBackgroundResource(0);
			 leftTopUserImage = (ImageView) findViewById(R.id.left_user_image_top);
			 progressTopLeft.setBackgroundResource(0);
			 leftTopDealerIcon.setBackgroundResource(0);
			 leftTopStatusIcon.setBackgroundResource(0);
			 leftTopCardsIcon.setBackgroundResource(0);
			 chatViewLeftTop.setBackgroundResource(0);
			 leftTopGiftIcon.setBackgroundResource(0);
			 rightSeatImage.setBackgroundResource(0);
			 rightUserImage.setBackgroundResource(0);
			 rightDealerIcon.setBackgroundResource(0);
			 rightStatusIcon.setBackgroundResource(0);
			 rightCardsIcon.setBackgroundResource(0);
			 chatViewRight.setBackgroundResource(0);
			 rightGiftIcon.setBackgroundResource(0);
			 topSeatImage.setBackgroundResource(0);
			 topUserImage.setBackgroundResource(0);
			 topDealerIcon.setBackgroundResource(0);
			 topStatusIcon.setBackgroundResource(0);
			 topCardsIcon.setBackgroundResource(0);
			 chatViewTop.setBackgroundResource(0);
			 topGiftIcon.setBackgroundResource(0);
			 bottomSeatImage.setBackgroundResource(0);
			 bottomUserImage.setBackgroundResource(0);
			 bottomDealerIcon.setBackgroundResource(0);
			 bottomStatusIcon.setBackgroundResource(0);
			 bottomCardsIcon.setBackgroundResource(0);
			 chatViewBottom.setBackgroundResource(0);
			 chatViewLeftTop.setBackgroundResource(0);
			 chatViewTop.setBackgroundResource(0);
			 bottomGiftIcon.setBackgroundResource(0);
			 if (refreshTimer != null) {
				 refreshTimer.cancel();
				 refreshTimer = null;
			 }
			 inviteButton.setBackgroundResource(0);
			 giftButton.setBackgroundResource(0);
			 giftLabel.setBackgroundResource(0);
			 notificationBell.setBackgroundResource(0);
			 notifyBadgeText.setBackgroundResource(0);
			 chatButton.setBackgroundResource(0);
			 chatBubble.setBackgroundResource(0);
			 chatBadgeText.setBackgroundResource(0);
			 tableInfoIcon.setBackgroundResource(0);
			 infoIcon.setBackgroundResource(0);
			 resultLayout.setBackgroundResource(0);
			 resultBackground.setBackgroundResource(0);
			 resultTitleImage.setBackgroundResource(0);
			 resultProgress.setBackgroundResource(0);
			 resultCloseImage.setBackgroundResource(0);
			 profileFrame.setBackgroundResource(0);
			 friendProfileImage.setBackgroundResource(0);
			 // Every seatMarkers slot must be filled, or this loop throws and the rest of the
			 // cleanup is skipped.
			 for (int i = 0; i < seatMarkers.length; i++) {
				 seatMarkers[i].setBackgroundResource(0);
			 }
			 menuLayout.setBackgroundResource(0);
			 menuBackground.setBackgroundResource(0);
			 lobbyButton.setBackgroundResource(0);
			 standUpButton.setBackgroundResource(0);
			 soundButton.setBackgroundResource(0);
			 soundCheckBox.setBackgroundResource(0);
			 vibrateButton.setBackgroundResource(0);
			 vibrateCheckBox.setBackgroundResource(0);
			 themeButton.setBackgroundResource(0);
			 chatToggleButton.setBackgroundResource(0);
			 chatCheckBox.setBackgroundResource(0);
			 helpButton.setBackgroundResource(0);
			 scoreboardLayout.setBackgroundResource(0);
			 scoreboardBackground.setBackgroundResource(0);
			 scoreboardTitle.setBackgroundResource(0);
			 // individual board card views
			 for (int row = 0; row < 8; row++) {
				 for (int col = 0; col < 22; col++) {
					 if (cardViews2[row][col].getAnimation() != null) {
						 cardViews2[row][col].clearAnimation();
					 }
					 cardViews2[row][col].setBackgroundResource(0);
				 }
			 }
			 dragShadowImage.setBackgroundResource(0);
			 dropTargetImage.setBackgroundResource(0);
			 selectedCardImage.setBackgroundResource(0);
			 magnifier.setBackgroundResource(0);
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	 }

}
