package com.welritia.rummy;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.ClientState;
import utils.CircularProgress;
import utils.Constants;
import utils.Events;
import utils.GameConfig;
import utils.PreferenceManager;
import utils.SocketEmitter;

/**
 * Table screen for up to four seats. The static handlers take the activity explicitly and parse
 * the raw JSON message text themselves.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {
	ImageView seat1Avatar;
	ImageView seat4Avatar;
	ImageView seat1Card;
	ImageView seat4Card;
	ImageView seat1Gift;
	ImageView seat4Gift;
	ImageView seat1Badge;
	ImageView seat4Badge;
	ImageView seat1Status;
	ImageView seat4Status;
	CircularProgress seat1Timer;
	CircularProgress seat4Timer;
	TextView seat1Name;
	TextView seat4Name;
	TextView seat1Message;
	TextView seat4Message;
	TextView seat2Message;
	TextView seat3Message;
	ProgressBar seat1Loader;
	ProgressBar seat4Loader;
	Button roundButton;
	ImageView seat2Highlight;
	ImageView seat3Highlight;
	ImageView seat2Avatar;
	ImageView seat3Avatar;
	ImageView seat2Card;
	ImageView seat3Card;
	ImageView seat2Gift;
	ImageView seat3Gift;
	ImageView seat2Badge;
	ImageView seat3Badge;
	ImageView seat2Status;
	ImageView seat3Status;
	CircularProgress seat2Timer;
	CircularProgress seat3Timer;
	TextView seat2Name;
	TextView seat3Name;
	ProgressBar seat2Loader;
	ProgressBar seat3Loader;
	FrameLayout boardFrame;
	Button secondaryButton;
	TextView hintText;
	FrameLayout centerLayer;
	FrameLayout rightPanel;
	LinearLayout handLayout;
	ImageView backButton;

	private ClientState seat2Player;
	private ClientState seat3Player;
	private ClientState seat4Player;
	private ClientState seat1Player;

	TextView headerText;
	Button actionButton;
	ImageView avatarView;
	TextView topText;
	ImageView seat1Highlight;
	ImageView seat4Highlight;

	/**
	 * Must stay declared above cardViews: field initializers run in order, so the array is built
	 * with 15 slots, and later changes to maxCards do not resize it.
	 */
	int maxCards = 15;
	ImageView[] cardViews = new ImageView[maxCards];

	/**
	 * Shared singleton, so table state such as playerCount and gameState persists outside this
	 * activity.
	 */
	GameConfig config = GameConfig.getInstance();

	int cardCount = 0;
	ArrayList<String> handCards = new ArrayList<String>();

	/**
	 * Each index is -1 until assigned. Join and leave events match the server seat number "si"
	 * against these fields, checking them in declaration order.
	 */
	int playerIndex = -1;
	int seat1Index = -1;
	int seat2Index = -1;
	int seat3Index = -1;
	int seat4Index = -1;

	boolean seat1MessageShown = false;
	boolean seat2MessageShown = false;
	boolean seat4MessageShown = false;
	boolean seat3MessageShown = false;
	AnimationSet seat1MessageAnim = null;
	AnimationSet seat4MessageAnim = null;
	AnimationSet seat2MessageAnim = null;
	AnimationSet seat3MessageAnim = null;
	boolean wasSwitching = false;
	boolean switchingTable = false;
	int seat1Counter = 0;
	int seat2Counter = 0;
	int seat4Counter = 0;
	int seat3Counter = 0;
	int defaultRoundSize = 5;

	long lastUpdateTime = 0;
	ArrayList<String> discardedCards = new ArrayList<String>();

	boolean pendingAction = false;
	boolean hasCards;
	boolean discardsSynced;

	/**
	 * Handles a player taking a seat at the table.
	 */
	static void onPlayerJoined(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			// Messages without a true "flag" are ignored entirely. A missing required key such as
			// "si", "un" or "_ivip" throws, and the catch drops the event.
			if (object.getBoolean("flag")) {
				JSONObject jsonObject = object.getJSONObject("data");
				String string = jsonObject.getString("_id");
				// ignore the own user and joins without a table
				if (activity.config.table == null || string.equals(PreferenceManager.getUserId())) {
					return;
				}
				int seat = jsonObject.getInt("si");
				if (seat == activity.seat1Index) {
					// The seat object is assigned before its fields are read, so if "un" or
					// "_ivip" is missing, the seat keeps a partly filled ClientState and
					// playerCount is not incremented.
					activity.seat1Player = new ClientState();
					activity.seat1Player.seatIndex = jsonObject.getInt("si");
					activity.seat1Player.userId = string;
					activity.seat1Player.userName = jsonObject.getString("un");
					activity.seat1Player.vip = jsonObject.getInt("_ivip");
					activity.seat1Player.status = "";
					activity.seat1Player.state = 5;
					// "pp" is optional. Without it the seat gets an empty picture string rather
					// than null.
					if (jsonObject.has("pp")) {
						activity.seat1Player.profilePic = jsonObject.getString("pp");
					} else {
						activity.seat1Player.profilePic = "";
					}
				} else if (seat == activity.seat2Index) {
					activity.seat2Player = new ClientState();
					activity.seat2Player.seatIndex = jsonObject.getInt("si");
					activity.seat2Player.userId = string;
					activity.seat2Player.userName = jsonObject.getString("un");
					activity.seat2Player.vip = jsonObject.getInt("_ivip");
					activity.seat2Player.status = "";
					activity.seat2Player.state = 5;
					if (jsonObject.has("pp")) {
						activity.seat2Player.profilePic = jsonObject.getString("pp");
					} else {
						activity.seat2Player.profilePic = "";
					}
				} else if (seat == activity.seat3Index) {
					activity.seat3Player = new ClientState();
					activity.seat3Player.seatIndex = jsonObject.getInt("si");
					activity.seat3Player.userId = string;
					activity.seat3Player.userName = jsonObject.getString("un");
					activity.seat3Player.vip = jsonObject.getInt("_ivip");
					activity.seat3Player.status = "";
					if (jsonObject.has("pp")) {
						activity.seat3Player.profilePic = jsonObject.getString("pp");
					} else {
						activity.seat3Player.profilePic = "";
					}
				} else if (seat == activity.seat4Index) {
					activity.seat4Player = new ClientState();
					activity.seat4Player.seatIndex = jsonObject.getInt("si");
					activity.seat4Player.userId = string;
					activity.seat4Player.userName = jsonObject.getString("un");
					activity.seat4Player.vip = jsonObject.getInt("_ivip");
					activity.seat4Player.status = "";
					activity.seat4Player.state = 5;
					if (jsonObject.has("pp")) {
						activity.seat4Player.profilePic = jsonObject.getString("pp");
					} else {
						activity.seat4Player.profilePic = "";
					}
				}
				// Incremented for every accepted join, even when "si" matches none of the four
				// seat indices.
				activity.config.table.playerCount = activity.config.table.playerCount + 1;
				activity.showSeatPlayer(seat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a player leaving a seat; clears that seat or, for the own seat, leaves the table.
	 */
	static void onPlayerLeft(PlayingActivity activity, String s) {
		try {
			JSONObject object = new JSONObject(s);
			int seat = object.getJSONObject("data").getInt("si");
			// Decremented before the seat is resolved, so it drops for the own seat and for
			// unmatched seats too. If config.table is null, this throws and the whole event is
			// ignored.
			activity.config.table.playerCount = activity.config.table.playerCount - 1;
			if (seat == activity.seat1Index) {
				activity.seat1Avatar.setBackgroundResource(0);
				activity.seat1Avatar.setImageResource(0);
				activity.seat1Avatar.setImageDrawable(null);
				activity.seat1Player = null;
				activity.seat1Name.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.seat1Avatar.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.seat1Gift.setVisibility(View.GONE);
				activity.seat1Gift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.seat1Timer.setVisibility(View.GONE);
				activity.seat1Card.setVisibility(View.GONE);
				activity.seat1Badge.setVisibility(View.GONE);
				activity.seat1Highlight.setVisibility(View.GONE);
				activity.seat1Status.setVisibility(View.INVISIBLE);
				activity.seat1Loader.setVisibility(View.GONE);
				if (activity.seat1Highlight.getAnimation() != null) {
					activity.seat1Highlight.clearAnimation();
				}
				if (activity.seat1Card.getAnimation() != null) {
					activity.seat1Card.clearAnimation();
				}
				activity.seat1Highlight.setVisibility(View.GONE);
				activity.seat1Timer.setVisibility(View.GONE);
				activity.seat1Card.setVisibility(View.GONE);
				if (activity.seat1Message.getAnimation() != null) {
					activity.seat1Message.getAnimation().cancel();
					activity.seat1Message.getAnimation().reset();
				}
				// The shown flag is reset only when a message animation object exists, so it keeps
				// its value if no message animation was ever created.
				if (activity.seat1MessageAnim != null) {
					activity.seat1MessageAnim.cancel();
					activity.seat1MessageAnim.reset();
					activity.seat1MessageShown = false;
				}
				activity.seat1Counter = 0;
				activity.refreshSeats();
				activity.seat1Message.setVisibility(View.GONE);
			} else if (seat == activity.seat4Index) {
				activity.seat4Avatar.setBackgroundResource(0);
				activity.seat4Avatar.setImageResource(0);
				activity.seat4Avatar.setImageDrawable(null);
				activity.seat4Player = null;
				activity.seat4Name.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.seat4Avatar.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.seat4Gift.setVisibility(View.GONE);
				activity.seat4Gift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.seat4Timer.setVisibility(View.GONE);
				activity.seat4Card.setVisibility(View.GONE);
				activity.seat4Badge.setVisibility(View.GONE);
				activity.seat4Highlight.setVisibility(View.GONE);
				activity.seat4Status.setVisibility(View.INVISIBLE);
				activity.seat4Loader.setVisibility(View.GONE);
				if (activity.seat4Highlight.getAnimation() != null) {
					activity.seat4Highlight.clearAnimation();
				}
				if (activity.seat4Card.getAnimation() != null) {
					activity.seat4Card.clearAnimation();
				}
				activity.seat4Highlight.setVisibility(View.GONE);
				activity.seat4Timer.setVisibility(View.GONE);
				activity.seat4Card.setVisibility(View.GONE);
				if (activity.seat4Message.getAnimation() != null) {
					activity.seat4Message.getAnimation().cancel();
					activity.seat4Message.getAnimation().reset();
				}
				if (activity.seat4MessageAnim != null) {
					activity.seat4MessageAnim.cancel();
					activity.seat4MessageAnim.reset();
					activity.seat4MessageShown = false;
				}
				activity.seat4Counter = 0;
				activity.refreshSeats();
				activity.seat4Message.setVisibility(View.GONE);
			} else if (seat == activity.seat2Index) {
				activity.seat2Avatar.setBackgroundResource(0);
				activity.seat2Avatar.setImageResource(0);
				activity.seat2Avatar.setImageDrawable(null);
				activity.seat2Player = null;
				activity.seat2Name.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.seat2Avatar.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.seat2Gift.setVisibility(View.GONE);
				activity.seat2Gift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.seat2Timer.setVisibility(View.GONE);
				activity.seat2Card.setVisibility(View.GONE);
				activity.seat2Badge.setVisibility(View.GONE);
				activity.seat2Highlight.setVisibility(View.GONE);
				activity.seat2Status.setVisibility(View.INVISIBLE);
				activity.seat2Loader.setVisibility(View.GONE);
				if (activity.seat2Highlight.getAnimation() != null) {
					activity.seat2Highlight.clearAnimation();
				}
				if (activity.seat2Card.getAnimation() != null) {
					activity.seat2Card.clearAnimation();
				}
				activity.seat2Highlight.setVisibility(View.GONE);
				activity.seat2Timer.setVisibility(View.GONE);
				activity.seat2Card.setVisibility(View.GONE);
				if (activity.seat2Message.getAnimation() != null) {
					activity.seat2Message.getAnimation().cancel();
					activity.seat2Message.getAnimation().reset();
				}
				if (activity.seat2MessageAnim != null) {
					activity.seat2MessageAnim.cancel();
					activity.seat2MessageAnim.reset();
					activity.seat2MessageShown = false;
				}
				activity.seat2Counter = 0;
				activity.refreshSeats();
				activity.seat2Message.setVisibility(View.GONE);
			} else if (seat == activity.seat3Index) {
				activity.seat3Avatar.setBackgroundResource(0);
				activity.seat3Avatar.setImageResource(0);
				activity.seat3Avatar.setImageDrawable(null);
				activity.seat3Player = null;
				activity.seat3Name.setText(activity.getResources().getString(com.welritia.rummy.R.string.Invite));
				activity.seat3Avatar.setImageResource(com.welritia.rummy.R.drawable.profile_contaibnner);
				activity.seat3Gift.setVisibility(View.GONE);
				activity.seat3Gift.setImageResource(com.welritia.rummy.R.drawable.gift_playing);
				activity.seat3Timer.setVisibility(View.GONE);
				activity.seat3Card.setVisibility(View.GONE);
				activity.seat3Badge.setVisibility(View.GONE);
				activity.seat3Highlight.setVisibility(View.GONE);
				activity.seat3Status.setVisibility(View.INVISIBLE);
				activity.seat3Loader.setVisibility(View.GONE);
				if (activity.seat3Highlight.getAnimation() != null) {
					activity.seat3Highlight.clearAnimation();
				}
				if (activity.seat3Card.getAnimation() != null) {
					activity.seat3Card.clearAnimation();
				}
				activity.seat3Highlight.setVisibility(View.GONE);
				activity.seat3Timer.setVisibility(View.GONE);
				activity.seat3Card.setVisibility(View.GONE);
				if (activity.seat3Message.getAnimation() != null) {
					activity.seat3Message.getAnimation().cancel();
					activity.seat3Message.getAnimation().reset();
				}
				if (activity.seat3MessageAnim != null) {
					activity.seat3MessageAnim.cancel();
					activity.seat3MessageAnim.reset();
					activity.seat3MessageShown = false;
				}
				activity.seat3Counter = 0;
				activity.refreshSeats();
				activity.seat3Message.setVisibility(View.GONE);
			} else if (seat == activity.playerIndex) {
				// the own user left the seat
				SocketEmitter.emit(new JSONObject(), Events.LEAVE_TABLE);
				Intent intent = new Intent(activity.getApplicationContext(), PlayingActivity.class);
				// CLEAR_TOP with REORDER_TO_FRONT brings the existing instance forward instead of
				// stacking a second table screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				activity.startActivity(intent);
				activity.overridePendingTransition(com.welritia.rummy.R.anim.from_righttoleft,
						com.welritia.rummy.R.anim.none);
				try {
					((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The leave flags apply only when the reported user id is the own id, not just
				// when the seat number matches.
				if (object.getJSONObject("data").getString("uid").equals(PreferenceManager.getUserId())) {
					// Read before the reason and auto checks below clear switchingTable, so
					// wasSwitching records the state the table had before this leave.
					if (activity.switchingTable) {
						activity.wasSwitching = true;
					}
					activity.config.inGame = false;
					if (object.getJSONObject("data").has(Constants.KEY_LEAVE_REASON)) {
						activity.config.leftWithReason = true;
						activity.switchingTable = false;
					}
					if (object.getJSONObject("data").has("auto") && object.getJSONObject("data").getInt("auto") == 1) {
						activity.config.autoLeft = true;
						activity.switchingTable = false;
					}
					// Checked after the reason and auto checks, so "swt" == 1 wins and keeps the
					// screen open even if either of those keys is present.
					if (object.getJSONObject("data").has("swt") && object.getJSONObject("data").getInt("swt") == 1) {
						activity.switchingTable = true;
					}
					if (!activity.switchingTable) {
						final PlayingActivity target = activity;
						// autoLeft is only ever set to true in this method, so once set it keeps
						// choosing the 1000 ms delay over 500 ms.
						if (activity.config.autoLeft) {
							// A Handler built with no arguments binds to the calling thread's
							// Looper, so this branch has to run on a Looper thread such as the
							// main thread.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									target.finish();
								}
							}, 1000L);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									target.finish();
								}
							}, 500L);
						}
					}
				}
			}
			// For tableType 1 with one player left, the invite message shows only while waiting
			// for invites. Otherwise nothing is shown, because the else branch is not reached.
			if (activity.config.table.tableType == 1 && activity.config.table.playerCount == 1) {
				if (activity.isWaitingForInvites() && !activity.isFinishing()) {
					activity.showCenterMessage(true,
							activity.getResources()
							.getString(com.welritia.rummy.R.string.Game_begins_when_Invited_Friends_join_the_Table));
					return;
				}
			} else if (activity.config.table.playerCount == 1 && !activity.isFinishing() && seat != activity.playerIndex) {
				activity.showCenterMessage(true, activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_opponent));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the own hand cards sent by the server.
	 */
	static void onCardsReceived(PlayingActivity activity, String s) {
		// Loading is cleared before parsing, so even a malformed message removes the loader.
		activity.setLoading(false);
		try {
			JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
			// An empty "data" object means no hand was dealt to this user this round.
			if (jsonObject.length() > 0) {
				activity.hasCards = true;
				JSONArray jsonArray = jsonObject.getJSONArray("cards");
				// This keeps the server count, taken before local discards are removed. For
				// example, 13 cards sent with 1 already discarded leaves cardCount at 13 and
				// handCards at 12.
				activity.cardCount = jsonArray.length();
				activity.prepareCardViews(activity.cardCount);
				activity.handCards.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					activity.handCards.add(jsonArray.getString(i));
				}
				// drop cards that were already discarded locally
				if (activity.discardedCards.size() > 0 && !activity.discardsSynced) {
					for (int i = 0; i < activity.discardedCards.size(); i++) {
						for (int j = 0; j < activity.handCards.size(); j++) {
							if (activity.handCards.get(j).equals(activity.discardedCards.get(i))) {
								activity.handCards.remove(j);
							}
						}
					}
				}
				activity.handCards = activity.sortCards(activity.handCards, true);
				for (int i = 0; i < activity.handCards.size(); i++) {
					// Views are indexed by the filtered hand, so only the first handCards.size()
					// views receive a card image.
					activity.cardViews[i].setBackgroundResource(activity.getCardDrawable(activity.handCards.get(i)));
				}
				// A null gameState throws here, and the catch leaves the card images set but the
				// views unchanged.
				if (activity.config.table.gameState.equals(Constants.STATE_STARTING)
						|| activity.config.table.gameState.equals(Constants.STATE_RESUMING)) {
					// Clearing the state means views are shown and arranged only on the first hand
					// after starting or resuming. Later hands only update the images.
					activity.config.table.gameState = "";
					for (int i = 0; i < activity.handCards.size(); i++) {
						activity.cardViews[i].setVisibility(View.VISIBLE);
					}
					activity.arrangeCards();
					activity.showCenterMessage(false, "");
				}
				return;
			}
			activity.showCenterMessage(true, activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_next_round));
			activity.roundButton.setVisibility(View.GONE);
			activity.hasCards = false;
			activity.setTurnState(false, 13);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
