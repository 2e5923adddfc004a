package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONObject;

import utils.Class_Dialog;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * The lobby. Login opens it after a successful login with the login reply; ConnectionManager
 * brings it back with ShowError (idle or lost connection) or EXIT (logged in elsewhere). It shows
 * the player and opens the other screens.
 */
public class Dashboard extends Activity implements View.OnClickListener {
	public static Handler uiHandler;
	GameConfig gameState;
	ProgressDialog2 loader;
	TextView nameText, chipsText, levelText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		gameState = GameConfig.getInstance();
		loader = new ProgressDialog2(this);
		nameText = (TextView) findViewById(R.id.dashboard_name);
		chipsText = (TextView) findViewById(R.id.dashboard_chips);
		levelText = (TextView) findViewById(R.id.dashboard_level);
		((Button) findViewById(R.id.dashboard_feedback)).setOnClickListener(this);

		// 70 and 71 show and hide the reconnect loader; the login, chips and level replies
		// redraw the player.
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
					showPlayer();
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
		}
	}
}
