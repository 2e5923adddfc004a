package com.welritia.rummy;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.welritia.rummy.gamerules.GameRules;
import com.welritia.rummy.tutorial.TutorialScreen;

import java.util.Arrays;

import org.json.JSONObject;

import utils.Class_Dialog;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.NotifyUser;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * The lobby. Login opens it after a successful login with the login reply; ConnectionManager
 * brings it back with ShowError (idle or lost connection) or EXIT (logged in elsewhere). It shows
 * the player and opens the other screens. UnlockNewModes asks it (30) for the Facebook login.
 */
public class Dashboard extends Activity implements View.OnClickListener {
	public static Handler uiHandler;
	GameConfig gameState;
	ProgressDialog2 loader;
	TextView nameText, chipsText, levelText;
	/** Unread inbox threads and pending notifications, as the server counts them (BDC, NRC/NNTF). */
	TextView inboxBadge, notificationBadge;
	Button playNowButton, playNowTwoButton;
	CallbackManager callbackManager = new CallbackManagerImpl();
	/** A rejoined table (readIntent) was just opened over the lobby: the resume that follows is not the lobby's own. */
	boolean rejoining;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		gameState = GameConfig.getInstance();
		loader = new ProgressDialog2(this);
		nameText = (TextView) findViewById(R.id.dashboard_name);
		chipsText = (TextView) findViewById(R.id.dashboard_chips);
		levelText = (TextView) findViewById(R.id.dashboard_level);
		playNowButton = (Button) findViewById(R.id.dashboard_play_now);
		playNowTwoButton = (Button) findViewById(R.id.dashboard_play_now_two);
		inboxBadge = (TextView) findViewById(R.id.dashboard_inbox_badge);
		notificationBadge = (TextView) findViewById(R.id.dashboard_notification_badge);
		for (int id : new int[] { R.id.dashboard_feedback, R.id.dashboard_store, R.id.dashboard_free_chips, R.id.dashboard_rules,
				R.id.dashboard_play, R.id.dashboard_private, R.id.dashboard_play_now, R.id.dashboard_play_now_two,
				R.id.dashboard_play_now_boot, R.id.dashboard_play_now_two_boot,
				R.id.dashboard_buddies, R.id.dashboard_inbox, R.id.dashboard_notifications }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}
		findViewById(R.id.dashboard_profile).setOnClickListener(this);
		for (int id : new int[] { R.id.dashboard_minigames, R.id.dashboard_lucky_draw, R.id.dashboard_game_rules, R.id.dashboard_tutorial }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}
		for (int id : new int[] { R.id.dashboard_weekly, R.id.dashboard_invite_friends, R.id.dashboard_connect_fb }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}
		findViewById(R.id.dashboard_leaderboard).setOnClickListener(this);
		for (int id : new int[] { R.id.dashboard_magic_box, R.id.dashboard_more_games, R.id.dashboard_chips_history }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}

		// 70 and 71 show and hide the reconnect loader; the login, chips and level replies, a video
		// reward (5017) and a new play-now boot (1162 from PrivateTable, 1188 after GPTL) redraw the
		// player; 1065, the CSNEW reply, opens the Store.
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 70:
					loader.showMessage(getString(R.string.Re_establishing_lost_connection));
					break;
				case 71:
					loader.hide();
					break;
				case 1003:
				case 1063:
				case 65:
				case 5017:
				case 1162:
				case 1188:
					showPlayer();
					break;
				case 1065:
					loader.hide();
					try {
						gameState.tracker.storeData = new JSONObject(msg.obj.toString());
						openStore();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 30:
					facebookLogin();
					break;
				case 5018:
					// Back from a table (its exit or the result's): chips left short of the play-now boot open the "lose" panel.
					showPlayer();
					if (gameState.chips < gameState.singleDeckEntryChips) startActivity(new Intent(Dashboard.this, Chips_free.class).putExtra("type", "lose"));
					break;
				case 515:
					// The lucky draw's Play Now: the table list, as the Play button.
					startActivity(new Intent(Dashboard.this, Activity_Tables.class));
					break;
				case 1052:
				case 1083:
				case 1088:
				case 1978:
					showBadges();
					break;
				case 1004:
					// The MP reply (own profile) opens the profile screen.
					loader.hide();
					startActivity(new Intent(Dashboard.this, Activity_Profile.class).putExtra("FromDashboard", true)
							.putExtra(JsonKeys.profileJson, msg.obj.toString()));
					break;
				// Rewards: the magic box collected (66), a video shown (5015), the more-games list closed
				// (1489) and a more-game claim (5014) redraw the chips; a bought offer (1010101012) is gone.
				case 66:
				case 5015:
				case 1489:
				case 5014:
					showPlayer();
					break;
				case 1010101012:
					gameState.tracker.offerData = null;
					showPlayer();
					break;
				case 5007:
					showOffers();
					break;
				case 5010:
					if (gameState.gameAvailable) startActivity(new Intent(Dashboard.this, Special_moregame.class));
					break;
				}
				return false;
			}
		});
		readIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntent(intent);
	}

	private void readIntent(Intent intent) {
		if (intent.hasExtra(JsonKeys.RESPONSE) && gameState.chips <= 0) {
			startActivity(new Intent(this, Chips_free.class).putExtra("type", "outofchips"));
		}
		if (intent.getBooleanExtra("EXIT", false)) {
			Intent login = new Intent(this, Login.class);
			login.putExtra("IS_NEW_CONNECTION", true);
			startActivity(login);
			finish();
			return;
		}
		if (intent.getBooleanExtra("ShowError", false)) {
			new Class_Dialog(this, getString(intent.getBooleanExtra("value", false)
					? R.string.It_seems_that_connection_to_server_have_been_Lost_Please_reconnect
					: R.string.It_seems_you_were_Idle_for_long_times_Please_Reconnect));
		}
		// A game the player is still seated at (EIPT at login): the table takes it back with the server's join (RJT).
		if (intent.getBooleanExtra("hasData", false)) {
			startActivity(new Intent(this, PlayingActivity.class).putExtra("DATA", intent.getStringExtra(JsonKeys.DATA)).putExtra("Rejoin", true));
			rejoining = true;
		}
		try {
			if (intent.getBooleanExtra("PassDataToDashboard", false)) {
				new Class_Dialog(this, new JSONObject(intent.getStringExtra(JsonKeys.DATA))
						.getJSONObject(JsonKeys.data).getString("m"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPlayer() {
		nameText.setText(PreferenceManager.getPlayerName());
		if (gameState.chips < 1000000) {
			chipsText.setText("" + gameState.plainFormat.format(gameState.chips));
		} else {
			chipsText.setText("" + GameConfig.formatLargeNumber(gameState.chips));
		}
		levelText.setText("Level: " + gameState.level);
		playNowButton.setText("Play now boot: " + gameState.plainFormat.format(gameState.singleDeckEntryChips));
		playNowTwoButton.setText("Play now 2 decks boot: " + gameState.plainFormat.format(gameState.doubleDeckEntryChips));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.setMessageHandler(uiHandler);
		gameState.gameServer.context = this;
		gameState.gameServer.activity = this;
		showPlayer();
		showBadges();
		// NRC asks for the notification count; the server sends the inbox count (BDC) with it.
		MessageSender.send(new JSONObject(), MessageTypes.nrcCode);
		// The daily bonus the server pushed at login (CFDB, kept by Login) opens once, when the lobby itself is in front.
		if (gameState.configReceived && !rejoining) {
			gameState.configReceived = false;
			startActivity(new Intent(this, DailyRewards.class).putExtra(JsonKeys.DATA, gameState.tracker.configData.toString()));
		}
		// The winner popups of the results the server cached at login (WLA, LDCW), one a time, also only when the lobby itself is in front: each clears its cache.
		if (!rejoining && gameState.country != null && gameState.country.length() > 0) startActivity(new Intent(this, FirstTime_weekly.class));
		else if (!rejoining && gameState.region != null && gameState.region.length() > 0) startActivity(new Intent(this, FirstTime_winner.class));
		rejoining = false;
		// The Connect-Facebook offer is for guests.
		findViewById(R.id.dashboard_connect_fb).setVisibility(PreferenceManager.getFacebookId().length() > 0 ? View.GONE : View.VISIBLE);
	}

	/** On leaving the lobby, the magic-box reminder (NotifyUser) at the time the box is full: magicBoxProgress climbs to magicBoxTop a step every pendingCount s. */
	@Override
	protected void onStop() {
		super.onStop();
		long seconds = Math.max(0, (gameState.magicBoxTop - gameState.magicBoxProgress) * gameState.pendingCount);
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, NotifyUser.class).putExtra("openfrom", true),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000, reminder);
	}

	private void showBadges() {
		inboxBadge.setText("" + gameState.unreadChatCount);
		inboxBadge.setVisibility(gameState.unreadChatCount > 0 ? View.VISIBLE : View.GONE);
		notificationBadge.setText("" + gameState.requestCount);
		notificationBadge.setVisibility(gameState.requestCount > 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dashboard_feedback) {
			startActivity(new Intent(this, Feedback.class));
		} else if (v.getId() == R.id.dashboard_store) {
			// The cached store opens at once; otherwise CSNEW is asked and 1065 opens it.
			if (gameState.tracker.storeData.length() > 0) {
				openStore();
			} else {
				loader.showMessage(getString(R.string.PleaseWait));
				MessageSender.send(new JSONObject(), MessageTypes.csnewCode);
			}
		} else if (v.getId() == R.id.dashboard_profile) {
			loader.showMessage(getString(R.string.PleaseWait));
			try {
				MessageSender.send(new JSONObject().put("uid", PreferenceManager.getPlayerId()), MessageTypes.mpCode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.dashboard_leaderboard) {
			startActivity(new Intent(this, Leaderboard.class));
		} else if (v.getId() == R.id.dashboard_free_chips) {
			startActivity(new Intent(this, GetFreeChips.class).putExtra("freeChips", true));
		} else if (v.getId() == R.id.dashboard_rules) {
			startActivity(new Intent(this, Info.class));
		} else if (v.getId() == R.id.dashboard_play) {
			startActivity(new Intent(this, Activity_Tables.class));
		} else if (v.getId() == R.id.dashboard_private) {
			// Private tables are for VIP players (errorCount 1, as Activity_Tables decides); others get the unlock screen.
			startActivity(new Intent(this, gameState.errorCount == 1 ? PrivateTable.class : Activity_UnlockVIP.class));
		} else if (v.getId() == R.id.dashboard_play_now || v.getId() == R.id.dashboard_play_now_two) {
			// Play now joins the chosen play-now entry of the deck: its join (FTAJ, as a table row's) goes to the table screen, which sends it.
			boolean single = v.getId() == R.id.dashboard_play_now;
			try {
				JSONObject join = new JSONObject().put(JsonKeys.tableCode, single ? gameState.singleDeckEntryId : gameState.doubleDeckEntryId)
						.put(JsonKeys.tableType, 0).put("deck", single ? 1 : 2);
				startActivity(new Intent(this, PlayingActivity.class).putExtra("DATA",
						new JSONObject().put("data", join).put("Event", MessageTypes.ftajCode).toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.dashboard_play_now_boot || v.getId() == R.id.dashboard_play_now_two_boot) {
			// PrivateTable's choose mode for the one-deck (true) or two-deck play-now boot; it answers with 1162.
			startActivity(new Intent(this, PrivateTable.class).putExtra("PlayNowSetting", v.getId() == R.id.dashboard_play_now_boot));
		} else if (v.getId() == R.id.dashboard_buddies) {
			startActivity(new Intent(this, Activity_Buddies.class));
		} else if (v.getId() == R.id.dashboard_inbox) {
			startActivity(new Intent(this, Activity_Inbox.class));
		} else if (v.getId() == R.id.dashboard_notifications) {
			startActivity(new Intent(this, Activity_Notification.class));
		} else if (v.getId() == R.id.dashboard_minigames) {
			startActivity(new Intent(this, MiniGame.class));
		} else if (v.getId() == R.id.dashboard_lucky_draw) {
			startActivity(new Intent(this, Activity_LuckyDraw.class));
		} else if (v.getId() == R.id.dashboard_game_rules) {
			startActivity(new Intent(this, GameRules.class));
		} else if (v.getId() == R.id.dashboard_tutorial) {
			startActivity(new Intent(this, TutorialScreen.class));
		} else if (v.getId() == R.id.dashboard_magic_box) {
			startActivity(new Intent(this, Activity_MagicBox.class));
		} else if (v.getId() == R.id.dashboard_more_games) {
			startActivity(new Intent(this, Activity_moreGame.class));
		} else if (v.getId() == R.id.dashboard_chips_history) {
			startActivity(new Intent(this, ChipsHistory.class));
		} else if (v.getId() == R.id.dashboard_weekly) {
			startActivity(new Intent(this, WeeklyContest.class));
		} else if (v.getId() == R.id.dashboard_invite_friends) {
			// A guest has no Facebook session to invite from: the unlock screen, as GetFreeChips does.
			startActivity(new Intent(this, PreferenceManager.getFacebookId().length() > 0 ? Invite_fb_friends_getchips.class : UnlockNewModes.class));
		} else if (v.getId() == R.id.dashboard_connect_fb) {
			startActivity(new Intent(this, Benefits_Conn_fb.class));
		}
	}

	/** The server's IGC flags (5007): DEALS opens the special deal, SPOFR the special offer; each shows once. */
	private void showOffers() {
		if (gameState.dealsFlag) {
			gameState.dealsFlag = false;
			startActivity(new Intent(this, Chips_free.class).putExtra("type", "deal"));
		} else if (gameState.offerFlag && gameState.tracker.offerData != null) {
			gameState.offerFlag = false;
			startActivity(new Intent(this, New_special_offer.class).putExtra(JsonKeys.offerExtra, gameState.tracker.offerData.toString()));
		}
	}

	private void openStore() {
		startActivity(new Intent(this, Store.class).putExtra("DATA", gameState.tracker.storeData.toString()));
	}

	/**
	 * Signs in with Facebook as Login does and logs the player in again as a Facebook player
	 * (sp, as after a reconnect); its reply (1003) redraws the lobby.
	 */
	private void facebookLogin() {
		LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends", "email"));
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				PreferenceManager.setSessionKey(result.getAccessToken().getToken());
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject me, GraphResponse response) {
						try {
							PreferenceManager.setEmail(me.optString("email"));
							PreferenceManager.setFacebookId(me.getString("id"));
							PreferenceManager.setPlayerName(me.getString("name"));
							gameState.gameServer.sendLoginRequest();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
