package com.welritia.rummy;

import android.app.Activity;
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
	Button playNowButton;
	CallbackManager callbackManager = new CallbackManagerImpl();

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
		for (int id : new int[] { R.id.dashboard_feedback, R.id.dashboard_store, R.id.dashboard_free_chips, R.id.dashboard_rules,
				R.id.dashboard_play, R.id.dashboard_private, R.id.dashboard_play_now }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}
		findViewById(R.id.dashboard_profile).setOnClickListener(this);
		for (int id : new int[] { R.id.dashboard_minigames, R.id.dashboard_lucky_draw, R.id.dashboard_game_rules, R.id.dashboard_tutorial }) {
			((Button) findViewById(id)).setOnClickListener(this);
		}
		findViewById(R.id.dashboard_leaderboard).setOnClickListener(this);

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
				case 1004:
					// The MP reply (own profile) opens the profile screen.
					loader.hide();
					startActivity(new Intent(Dashboard.this, Activity_Profile.class).putExtra("FromDashboard", true)
							.putExtra(JsonKeys.profileJson, msg.obj.toString()));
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
		nameText.setText(PreferenceManager.getCachedPlayerId());
		if (gameState.adLoadTime < 1000000) {
			chipsText.setText("" + gameState.plainFormat.format(gameState.adLoadTime));
		} else {
			chipsText.setText("" + GameConfig.formatLargeNumber(gameState.adLoadTime));
		}
		levelText.setText("Level: " + gameState.roomCount);
		playNowButton.setText("Play now boot: " + gameState.plainFormat.format(gameState.pingInterval));
	}

	@Override
	protected void onResume() {
		super.onResume();
		ConnectionManager.setMessageHandler(uiHandler);
		gameState.gameServer.context = this;
		gameState.gameServer.activity = this;
		showPlayer();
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
				MessageSender.send(new JSONObject().put("uid", PreferenceManager.getPlayerName()), MessageTypes.mpCode);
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
		} else if (v.getId() == R.id.dashboard_play_now) {
			// PrivateTable's choose mode for the single-deck play-now boot; it answers with 1162.
			startActivity(new Intent(this, PrivateTable.class).putExtra("PlayNowSetting", true));
		} else if (v.getId() == R.id.dashboard_minigames) {
			startActivity(new Intent(this, MiniGame.class));
		} else if (v.getId() == R.id.dashboard_lucky_draw) {
			startActivity(new Intent(this, Activity_LuckyDraw.class));
		} else if (v.getId() == R.id.dashboard_game_rules) {
			startActivity(new Intent(this, GameRules.class));
		} else if (v.getId() == R.id.dashboard_tutorial) {
			startActivity(new Intent(this, TutorialScreen.class));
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
							PreferenceManager.setCachedSessionId(me.optString("email"));
							PreferenceManager.setAuthToken(me.getString("id"));
							PreferenceManager.setCachedPlayerId(me.getString("name"));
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
