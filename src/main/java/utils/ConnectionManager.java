/*
 * Maintains the Socket.IO connection to the game server at gameState.authKey, turning each Base64,
 * AES-encrypted "res" payload into JSON and routing it by its type. handleMessage updates the
 * shared GameConfig and forwards the raw JSON as Android Message codes, either through sendMessage
 * to the static messageHandler or through sendPlayMessage to PlayingActivity.gameHandler. A
 * handled connect event sends a heartbeat, may send a login request, and starts a 5-second
 * heartbeat loop and a one-second idle countdown on the UI thread. The disconnect event stops both
 * loops, then either schedules ReconnectTask when isRejoinOn is set or shows a dialog or the
 * dashboard. Heartbeat replies reset heartbeatMisses, non-background messages reset idleCounter,
 * and an mmn notice starts CountdownTask toward the maintenance screen.
 */
package utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.ConfigParser;
import app.config.GiftCategory;
import app.config.ThemeItem;

import com.welritia.rummy.Activity_VIPUnlock;
import com.welritia.rummy.Dashboard;
import com.welritia.rummy.Login;
import com.welritia.rummy.Maintenance;
import com.welritia.rummy.PlayingActivity;
import com.welritia.rummy.R;
import com.welritia.rummy.Report;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the socket connection to the game server: heartbeat, idle timeout,
 * reconnection, and dispatch of decrypted server messages to the UI handlers.
 */
public final class ConnectionManager extends Activity {

	/**
	 * Static, so it is shared by every ConnectionManager instance; onResume copies it into
	 * messageHandler, which is where sendMessage actually posts.
	 */
	public static Handler uiHandler;
	/**
	 * Runs idleTask; each sp login reply removes the task from the old handler and replaces this
	 * field with a new Handler.
	 */
	public static Handler timerHandler;
	/**
	 * Runs heartbeatTask; startHeartbeat replaces it with a new Handler bound to the calling
	 * thread's Looper.
	 */
	public static Handler heartbeatHandler;
	/**
	 * Target of sendMessage. While it is null, sendMessage drops messages without error;
	 * MaintenanceRedirectTask sets it to null after opening the maintenance screen.
	 */
	public static Handler messageHandler;
	public static boolean statusFlag;
	public static boolean pendingFlag;
	/**
	 * Set to true by setIdleExpired once the idle countdown passes zero.
	 */
	public static boolean idleExpired;

	public Context context;
	public Activity activity;

	/**
	 * Taken when the class is initialised, not per connection; chp messages arriving within 3000
	 * ms of it are not forwarded.
	 */
	private static long startTime= SystemClock.elapsedRealtime();

	/**
	 * Replaced by each connect() call and null before the first one. isConnected treats null as
	 * disconnected; in emit and disconnect the resulting NullPointerException is printed by their
	 * catch blocks.
	 */
	public io.socket.client.Socket socket;

	/**
	 * Set by an ncc message and by idle expiry. While true, the disconnect listener neither
	 * reconnects nor shows the lost-connection dialog or dashboard redirect.
	 */
	public boolean exiting = false;
	/**
	 * Set together with exiting when the idle countdown expires; the disconnect listener reads it
	 * to show the idle outcome and then clears it.
	 */
	public boolean idleTimeout = false;

	public boolean reconnecting = false;
	public boolean connectRequested = true;

	/**
	 * Raised by CountdownTask when 180 seconds or fewer remain before maintenance; each tick
	 * clears it first.
	 */
	public boolean lowTimeWarning = false;
	public long countdownSeconds = 0;// seconds until maintenance starts
	public long removeAfter = 0;// "RemoveAfter" of the maintenance notice
	public long countdownStart = 0;// initial "StartAfter" value

	/**
	 * Dismisses the shared Class_Dialog.currentDialog if it is still on screen, so it is not left
	 * attached to a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (Class_Dialog.currentDialog!=null && Class_Dialog.currentDialog.isShowing()) Class_Dialog.currentDialog.dismiss();
	}

	/**
	 * Copies this instance's context and activity into gameState.gameServer and makes uiHandler
	 * the target of sendMessage, so messages go to whichever screen resumed last.
	 */
	protected void onResume() {
		super.onResume();

		gameState.gameServer.context = context;
		gameState.gameServer.activity = activity;
		messageHandler = uiHandler;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	boolean flagged = false;
	/**
	 * Heartbeats sent since the last hb reply: heartbeatTask adds one per beat and handleMessage
	 * resets it on hbCode. At 10 misses, about 50 seconds with beats 5000 ms apart, heartbeatTask
	 * acts.
	 */
	int heartbeatMisses = 0;
	/**
	 * Replaced on each mmn notice after cancelling the previous one, so one CountdownTask runs at
	 * a time.
	 */
	Timer countdownTimer = new Timer(); 
	Timer idleTimer = new Timer(); 

	int attemptCount = 0;
	/**
	 * Non-null while a ReconnectTask is scheduled. The connect listener, the rejoin disconnect
	 * path and ReconnectTask cancel it and set it back to null.
	 */
	Timer reconnectTimer = null;
	/**
	 * Milliseconds between ReconnectTask runs; the first run starts with no delay.
	 */
	long reconnectPeriod = 5000;
	/**
	 * Retry budget shared by the login-screen connect_error retries and ReconnectTask; the rejoin
	 * disconnect path resets it to 5 before scheduling ReconnectTask.
	 */
	int reconnectRetries = 5;

	boolean pendingDisconnect = false;
	/**
	 * Idle countdown in seconds, starting at 600 (10 minutes). The startIdleTimer runnable lowers
	 * it by one per second, and expiry comes on the tick that takes it below zero; a handled
	 * connect and any non-background message set it back to 600.
	 */
	long idleCounter = 10 * 60;

	/**
	 * Shared game configuration passed to the constructor; connection settings are read from it
	 * and server-sent state is written into it.
	 */
	GameConfig gameState;
	public ConnectionManager(GameConfig gameConfiguration) {
		gameState =gameConfiguration;
	}

	int heartbeatCount = 0;

	/**
	 * Heartbeat loop: while the socket is connected it emits "hb" every 5000 ms and counts a miss
	 * until handleMessage sees a reply. If the socket is found disconnected, the loop ends without
	 * reposting itself.
	 */
	public Runnable heartbeatTask = new Runnable() {
		@Override
		public void run() {
			if (isConnected()) {
				emit("hb", "");
				heartbeatCount++;
				heartbeatMisses ++;

				// Reposted before the miss check so the cycle continues; the disconnect listener
				// removes it once the socket actually drops.
				heartbeatHandler.postDelayed(this, 5000);
				Logger.log("<<<<<<<<<<HHHHHHHHHHHHHHHHHH:::::"+heartbeatMisses + ",, IDLE:: "+idleCounter);
				// With isRejoinOn set, the reconnect is silent; otherwise the user sees a dialog
				// first. Both paths reset the count, so another 10 misses are needed before acting
				// again.
				if (heartbeatMisses == 10) {
					if (gameState.isRejoinOn) {
						try {
							reconnecting = true;
							disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
						heartbeatMisses = 0;
					} else {
						new Class_Dialog(activity,activity.getResources().getString(R.string.Your_Internet_Connection_is_down_Please_reconnect));
						try {
							disconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
						heartbeatMisses = 0;
					}
				}

			} else {
				// Not connected: the idleTask and heartbeat loops are cancelled, the
				// connection-down dialog is built and disconnect() is called. startHeartbeat is
				// called from runOnUiThread in the connect listener, so this runnable then runs on
				// the UI thread.
				if (timerHandler != null && idleTask != null) timerHandler.removeCallbacks(idleTask);
				if (heartbeatHandler != null && heartbeatTask != null) heartbeatHandler.removeCallbacks(heartbeatTask);
				new Class_Dialog(activity,activity.getResources().getString(R.string.Your_Internet_Connection_is_down_Please_reconnect));

				try {
					reconnecting = true;
					disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	};

	boolean connectHandled = false;

	/**
	 * Orders entry maps by their value string read as a long, ascending: points "1000", "100",
	 * "500" sort to 100, 500, 1000, not in text order. A value that is not a number throws
	 * NumberFormatException out of Collections.sort.
	 */
	Comparator<HashMap<String, String>> entryComparator = new Comparator() {
		public int compare(Object arg0, Object arg1) {
			HashMap<String, String> e0 = (HashMap<String, String>) arg0;
			HashMap<String, String> e1 = (HashMap<String, String>) arg1;
			long a = Long.valueOf(e0.get(JsonKeys.value));
			long b = Long.valueOf(e1.get(JsonKeys.value));
			if (a < b) {
				return -1;
			} else if (a > b) {
				return 1;
			}
			return 0;
		}
	};

	/**
	 * Hold the last key bytes, decrypted bytes and decrypted text; each incoming message
	 * overwrites them.
	 */
	static byte[] encryptionKeyBytes; 
	static byte[] decryptedBytes; 
	static String decryptedJson;

	/**
	 * Handles each "res" event: Base64 decode, AES decryption with gameState.encryptionIv and
	 * encryptionKey, UTF-8 decoding, then dispatch by type. An exception anywhere along the way,
	 * including one thrown inside handleMessage, is printed and the message is dropped;
	 * idleCounter is then not reset, because the reset comes after handleMessage.
	 */
	public io.socket.emitter.Emitter.Listener messageListener = 
			(new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call( Object... args ) {
					try {
						// The first event argument's text is taken as the Base64 payload.
						String data = args[0].toString();

						try {
							encryptionKeyBytes = gameState.encryptionKey.getBytes("UTF-8");

							byte[] ku = Base64.decode(data, Base64.DEFAULT);
							decryptedBytes = AesCipher.decrypt(gameState.encryptionIv, encryptionKeyBytes, ku);

							decryptedJson = new String(decryptedBytes,"UTF-8");

							String message = decryptedJson;

							// A payload without the messageTypeKey field throws JSONException here
							// and is not dispatched.
							String msgType = new JSONObject(message).getString(MessageTypes.messageTypeKey);
							Logger.log("<<<<<<<<< Receiving : "+(message));
							handleMessage(msgType,message);

							// background traffic does not reset the idle countdown
							if (msgType.equals("hb")||msgType.equals(MessageTypes.ofcCode)||msgType.equals(MessageTypes.olfCode)||
									msgType.equals(MessageTypes.chpCode)||msgType.equals(MessageTypes.ntfCode)||
									msgType.equals(MessageTypes.nntfCode)) {
							} else {
								idleCounter = 10 * 60;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

	/**
	 * Builds a fresh socket and connects it, unless the current one is already connected. The
	 * outcome arrives later through the connect, connect_error and disconnect listeners attached
	 * below.
	 */
	public void connect() {
		try {
			if (isConnected())
				return;
			connectRequested = true;

			// With no network while the login screen is shown, the login activity is replaced by
			// the Maintenance screen with value 1, the same redirect used by connect_error, emit
			// and ReconnectTask.
			if (!PreferenceManager.isNetworkConnected()){
				if (activity != null && activity instanceof Login) {
					Logger.log("<<<<....Connected 1");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Logger.log("<<<<....Connected 2");

							Intent intent = new Intent(activity.getApplicationContext(), Maintenance.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("value", 1);
							activity.startActivity(intent);
							activity.finish();

						}
					});	
				}

			}

			if (socket != null) {
				socket = null;
			}
			// Each call drops the previous socket object and creates one from authKey. Listeners
			// are registered before socket.connect() at the end, so no early event is missed.
			socket = io.socket.client.IO.socket(gameState.authKey);
			Logger.log("<<<<<<<<IIIIIIIIIII:" + gameState.authKey);

			// Server messages arrive as "res" events handled by messageListener.
			socket.on("res", messageListener);
			// The Socket.IO manager's own reconnection is turned off, so the client does not
			// reconnect by itself; retries here come from connect_error and ReconnectTask.
			socket.io().reconnection(false);

			socket.on("connect_timeout", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					Logger.log("<<<<<<...............EVENT_CONNECT_TIMEOUT");
				}
			});

			// Socket events are not delivered on the UI thread, which is why navigation and the
			// timer startup below are posted with runOnUiThread; startHeartbeat and startIdleTimer
			// create Handlers that need a Looper.
			socket.on("connect", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					// Handled only when socket.id() is non-empty and is not the text "null".
					if (socket.id() != null && !socket.id().equals("") && !socket.id().equals("null")) {
						Logger.log("<<<<<<<..............CONNECTED..........:: "+socket.id());
						try {
							// MaintenanceRedirectTask sets isMaintenanceLocked, so connect events do
							// nothing after the maintenance redirect.
							if (gameState.isMaintenanceLocked) return;
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// connectHandled stops a second connect event from repeating the login
							// and timer startup; the disconnect listener clears it.
							if (connectHandled) return;
							connectHandled = true;
						} catch (Exception e) {
							e.printStackTrace();
						}

						gameState.isMaintenanceLocked = false;

						// First heartbeat, sent as soon as the connection is up.
						emit("hb", "");
						Logger.log("<<<<....ZZZZ EVENT_CONNECT 1");

						// Rejoin mode: a pending ReconnectTask is cancelled since the connection
						// is back. On the login screen, 1080 goes to Login only for the first
						// handled connect (attempts 0); on other screens the login request is sent
						// again at once.
						if (gameState.isRejoinOn) {
							if (reconnectTimer != null) {
								reconnectTimer.cancel();
								reconnectTimer = null;
							}

							if (activity instanceof Login) {
								Logger.log("<<<<....ZZZZ EVENT_CONNECT 3");
								if (gameState.attempts == 0) {
									Logger.log("<<<<....ZZZZ EVENT_CONNECT 4");
									Message msg = new Message();
									msg.what = 1080;  
									if (Login.messageHandler!=null) Login.messageHandler.sendMessage(msg);
								}
							} else {
								Logger.log("<<<<....ZZZZ EVENT_CONNECT 2");
								sendLoginRequest();
							}

							// attempts counts handled connects. ReconnectTask sets it to 0 before
							// each retry, so a reconnect made while the login screen is shown
							// posts 1080 again.
							gameState.attempts++;
							// On the UI thread: restarts the heartbeat, gives the idle countdown
							// its full 600 seconds and restarts it.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startHeartbeat();
									idleCounter = 10 * 60;
									startIdleTimer();
								}
							});
						} else {
							// Without rejoin, a second hb follows the first, 1080 goes to Login
							// only on the first handled connect whatever screen is shown, and no
							// login request is sent from here.
							emit("hb", "");
							Logger.log("CONNECTED...............");

							if (gameState.attempts == 0) {
								Message msg = new Message();
								msg.what = 1080;  
								if (Login.messageHandler!=null) Login.messageHandler.sendMessage(msg);
							}

							gameState.attempts++;

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startHeartbeat();
									idleCounter = 10 * 60;
									startIdleTimer();
								}
							});
						}
					}
				}
			});

			socket.on("reconnect", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					Logger.log("<<<<....ZZZZ EVENT_RECONNECT");
				}
			});

			// On the login screen, a connect error is retried at once while the network reports
			// up, as many times as a dropped connection is. Then the maintenance screen opens.
			socket.on("connect_error", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					PrintStream out = System.out;
					if (activity instanceof Login) {
						if (PreferenceManager.isNetworkConnected() && reconnectRetries-- > 0) {
							connect();
							return;
						}
						Logger.log("<<<<....EVENT_CONNECT_ERROR 2");
						Intent intent = new Intent(activity.getApplicationContext(), Maintenance.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("value", 1);
						activity.startActivity(intent);
						activity.finish();
					}
				}
			});

			socket.on("connect_timeout", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					PrintStream out = System.out;
				}
			});

			socket.on("error", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					PrintStream out = System.out;
				}
			});

			// The heartbeat and idleTask loops are cancelled first in every case. Under the
			// maintenance lock nothing else happens; otherwise connectHandled is cleared so the
			// next connect event runs in full.
			socket.on("disconnect", new io.socket.emitter.Emitter.Listener() {
				@Override
				public void call(Object... arg0) {
					Logger.log("<<<<....ZZZZ EVENT_DISCONNECT 1");

					if (timerHandler != null && idleTask != null) timerHandler.removeCallbacks(idleTask);
					if (heartbeatHandler != null && heartbeatTask != null) heartbeatHandler.removeCallbacks(heartbeatTask);

					if (gameState.isMaintenanceLocked) return;

					connectHandled = false;
					if (gameState.isRejoinOn) {

						// Rejoin path: misses restart from 0 and the idle countdown handler is
						// emptied and dropped, so the next startIdleTimer creates a new one.
						heartbeatMisses = 0;

						if (timerHandler != null && idleTask != null) timerHandler.removeCallbacks(idleTask);
						if (idleHandler != null) {
							idleHandler.removeCallbacksAndMessages(null);
							idleHandler= null;
						}
						if (heartbeatHandler != null && heartbeatTask != null) heartbeatHandler.removeCallbacks(heartbeatTask);

						if (idleTimeout || exiting) {
							// Reached when idleTimeout or exiting is set, and neither case
							// reconnects. Idle expiry opens the Dashboard with ShowError true and
							// value false; exiting set by an ncc message leads to nothing more
							// here, since that handler opens the Dashboard itself.
							if (idleTimeout) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Logger.log("<<<<<<<<<<<< IDLE SCREEN SHOW");
										Intent intent = new Intent(activity.getApplicationContext(), Dashboard.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("ShowError", true);
										intent.putExtra("value", false);
										activity.startActivity(intent);
									}
								});

								idleTimeout = false;
							}
						} else {
							// Unexpected drop: 1159 goes to both the current screen and the game
							// screen, and retryCounter is raised so the next sp reply is handled
							// as one that follows a reconnect.
							sendMessage(1159, "");

							if (PlayingActivity.gameHandler != null) {
								Message msg = new Message();  
								msg.what = 1159;  
								PlayingActivity.gameHandler.sendMessage(msg);
							}

							Logger.log("<<<<....ZZZZ EVENT_DISCONNECT 2");

							reconnecting = false;
							gameState.retryCounter++;

							// disconnect() only acts if the socket still reports connected.
							disconnect();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									// Stays true until an sp reply's handling reaches its end and
									// clears it.
									gameState.isReconnecting = true;

									if (!isConnected()) {
										Logger.log("<<<<....ZZZZ 1");
										sendMessage(70, "");

										Logger.log("<<<<....ZZZZ 3");
										// The old timer is cancelled so one ReconnectTask runs at
										// a time; the budget goes back to 5, the first try is
										// immediate and the next ones follow every
										// reconnectPeriod.
										if (reconnectTimer != null) {
											reconnectTimer.cancel();
											reconnectTimer = null;
										}

										reconnectRetries = 5;
										reconnectTimer = new Timer(); 
										reconnectTimer.scheduleAtFixedRate(new ReconnectTask(ConnectionManager.this), 0, reconnectPeriod);
									}
								}
							});
							return;
						}						
					} else {
						Logger.log("<<<<<<<<<<<<<.............EVENT_DISCONNECT");
						heartbeatMisses = 0;

						if (timerHandler != null && idleTask != null) timerHandler.removeCallbacks(idleTask);
						if (idleHandler != null) {
							idleHandler.removeCallbacksAndMessages(null);
							idleHandler= null;
						}
						if (heartbeatHandler != null && heartbeatTask != null) heartbeatHandler.removeCallbacks(heartbeatTask);

						// Without isRejoinOn there is no automatic reconnect. The dashboard and
						// login screens show a dialog; any other screen returns to the dashboard
						// with ShowError.
						if (!exiting) {
							Logger.log("<<<<<<<<<<YYYYYYYYYYYYYY1111111111111");
							if ((activity instanceof Dashboard) || (activity instanceof Login)) {
								// On the dashboard and login screens, isUnregisterPending is
								// cleared before the lost-connection dialog is built.
								gameState.isUnregisterPending = false;
								if (!gameState.isRejoinOn) {
									new Class_Dialog(activity,activity.getResources().getString(R.string.It_seems_that_connection_to_server_have_been_Lost_Please_reconnect));
								}
							} else {
								Logger.log("<<<<<<<<<<YYYYYYYYYYYYYY22222222222222222");
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Logger.log("<<<<<<<<<<YYYYYYYYYYYYYY3333333333333");
										Intent intent = new Intent(activity.getApplicationContext(), Dashboard.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("ShowError", true);
										intent.putExtra("value", true);
										activity.startActivity(intent);
										activity.finish();

									}
								});	

								exiting = false;
							}
						}

						// Idle expiry sets exiting too, so the block above is skipped and this
						// idle dialog on the current screen is the only notice in this mode.
						if (idleTimeout) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									new Class_Dialog(activity,activity.getResources().getString(R.string.It_seems_you_were_Idle_for_long_times_Please_Reconnect));
								}
							});	

							idleTimeout = false;
						}
					}

					Logger.log("<<<<....ZZZZ EVENT_DISCONNECT 3");
				}
			});

			socket.connect();		    

		} catch (Exception e) {
			// A failure while creating or wiring the socket, such as an address IO.socket cannot
			// parse, is printed and socket.connect() is not reached.
			e.printStackTrace();
		}
	}

	/**
	 * Picks one of three requests from stored preferences. With getFacebookId() empty and a stored
	 * player id, it sends sp with the id, game name and, if stored, the player name. With neither,
	 * it sends cun with the device's unique id; the cun reply, handled off the login screen,
	 * stores the returned id and calls this again. Otherwise it sends an sp of login type "FB"
	 * with the token, referrer, session values and an empty installedGames array.
	 */
	public void sendLoginRequest() {
		if (PreferenceManager.getFacebookId().length() <= 0) {
			if (PreferenceManager.getPlayerId().length() > 0) {
				JSONObject login = new JSONObject();
				try {
					login.put(JsonKeys.playerName, PreferenceManager.getPlayerId());
					login.put(JsonKeys.loginType, PreferenceManager.getGameName());

					if (PreferenceManager.getPlayerName().length() > 0) {
						login.put(JsonKeys.playerId, PreferenceManager.getPlayerName());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				    				    
				MessageSender.send(login, MessageTypes.spCode);
			} else {
				// no stored player yet: identify by serial number
				try {
					JSONObject message = new JSONObject();
					message.put("SerialNumber", PreferenceManager.getUniqueId());
					MessageSender.send(message, MessageTypes.cunCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {    		
			try {
				JSONObject login = new JSONObject();
				{
					try {
						if (PreferenceManager.getPlayerId().length() > 0) {
							login.put(JsonKeys.playerName, PreferenceManager.getPlayerId());
						}

						login.put(JsonKeys.playerId, PreferenceManager.getPlayerName());
						login.put(JsonKeys.loginType, "FB");
						login.put(JsonKeys.authToken, PreferenceManager.getFacebookId());
						// referrerContent is cleared once an sp reply reports success, so the
						// referrer goes with each FB login until one succeeds.
						login.put(JsonKeys.referrer, gameState.referrerContent);

						login.put(JsonKeys.sessionId, PreferenceManager.getEmail());
						login.put(JsonKeys.sessionKey, PreferenceManager.getSessionKey());

						login.put(JsonKeys.installedGames, new JSONArray());
					} catch (Exception e) {
						e.printStackTrace();
					}    				    

					MessageSender.send(login, MessageTypes.spCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False when no socket exists yet or reading its state throws.
	 */
	public boolean isConnected() {
		try {			
			if (socket != null) {
				return socket.connected();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts the one-second idle countdown steps; created by startIdleTimer and set to null on
	 * expiry and on disconnect, so a later start creates a fresh one.
	 */
	Handler idleHandler;

	boolean tickPending = false;
	/**
	 * idleTask ticks since magicBoxProgress last advanced; reset to 0 whenever an sp reply
	 * restarts idleTask.
	 */
	int tickCount = 0;

	/**
	 * Runs each second on timerHandler. While magicBoxProgress is behind magicBoxTop, it advances
	 * magicBoxProgress by 1 every pendingCount ticks; pendingCount 60 gives one step per minute. Every
	 * tick also posts 1161 to the UI.
	 */
	public Runnable idleTask = new Runnable() {
		@Override
		public void run() {
			// Once magicBoxProgress reaches magicBoxTop, tickCount stops changing. Example with
			// pendingCount 60, progress 3 and top 5: progress becomes 4 after 60 ticks and 5 after
			// 120, then counting stops.
			if (gameState.magicBoxProgress < gameState.magicBoxTop) {
				tickPending = false;
				tickCount ++;

				// After a reset the count reaches 1 before this check, so a pendingCount of 0 or
				// below is not matched and progress does not advance.
				if (tickCount == gameState.pendingCount) {
					tickCount = 0;
					gameState.magicBoxProgress++;
				}
			}

			if (messageHandler != null) {
				Message msg = new Message();
				msg.what = 1161;
				messageHandler.sendMessage(msg);
			}

			// Reposts itself every second regardless of state; it keeps running until
			// removeCallbacks is called on timerHandler, as the sp handler, heartbeatTask and the
			// disconnect listener do.
			timerHandler.postDelayed(this, 1000);		
		}
	};

	/**
	 * Checks the type against each branch in turn with independent ifs, so one type can match more
	 * than one branch; sp is handled twice. A JSONException thrown in a branch ends the dispatch,
	 * keeps the effects of earlier branches, and is printed by messageListener.
	 */
	final void handleMessage(String type, String message) throws JSONException {
		if (type.equals(MessageTypes.spCode)) {
			// Login reply: the entry list (gptl) is requested at once, the config is parsed into
			// tracker, and magicBoxProgress is seeded from lastSpinTime before idleTask is
			// restarted.
			MessageSender.send(new JSONObject(), MessageTypes.gptlCode);
			gameState.tracker.parseConfig(message);
			gameState.magicBoxProgress = gameState.tracker.root.getJSONObject(JsonKeys.data).getLong(JsonKeys.lastSpinTime);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (timerHandler != null && idleTask != null) timerHandler.removeCallbacks(idleTask);
					// Removing the task from the old handler before posting to a new one keeps a
					// single idleTask loop; tickCount restarts so progress counting begins afresh.
					timerHandler = new Handler();
					tickCount = 0;
					timerHandler.postDelayed(idleTask, 0);
				}
			});	

			// These data keys are optional and copied only when present; the required keys are
			// read at the end of this branch.
			JSONObject data = new JSONObject(message).getJSONObject("data"); 
			if (data.has("rejoin")) {
				gameState.cashCount = data.getInt("rejoin");
			}
			if (data.has("sdeck_ent_chips")) {
				Logger.log("_INENTDT : sd from sp");
				gameState.singleDeckEntryChips = data.getLong("sdeck_ent_chips");
			}
			if (data.has("ddeck_ent_chips")) {
				Logger.log("_INENTDT : dd from sp");
				gameState.doubleDeckEntryChips = data.getLong("ddeck_ent_chips");
			}
			if (data.has("unique_id")) {
				gameState.nickname = data.getString("unique_id");
			}
			if (new JSONObject(message).getBoolean(JsonKeys.success)){
				gameState.referrerContent = "";
			}
			// retryCounter > 0 with isRejoinOn means this sp follows a reconnect. With
			// isNotificationOn, the client asks to rejoin (RJT) when rejoin is 1 or rejoinID is
			// non-empty; otherwise it sends 147852 and 71. Without a rejoinID key the lookup
			// throws and is only printed.
			if (gameState.isRejoinOn) {
				if (gameState.retryCounter > 0) {
					if (gameState.isNotificationOn) {
						Message msg = new Message();  
						msg.what = 1063;  
						if (PlayingActivity.gameHandler != null) PlayingActivity.gameHandler.sendMessage(msg);
						try {
							JSONObject rejoinData = new JSONObject(message).getJSONObject("data");
							if (rejoinData.has("rejoin")) {
								int joinState = rejoinData.getInt("rejoin");
								String tableId = rejoinData.getString("rejoinID");

								if (joinState == 1 || !tableId.equals("")) {
									JSONObject rejoinObj = new JSONObject();
									rejoinObj.put("_id", PreferenceManager.getPlayerId());
									MessageSender.send(rejoinObj, "RJT");
								} else {
									Message msg2 = new Message();  
									msg2.what = 147852;  
									if (PlayingActivity.gameHandler != null) PlayingActivity.gameHandler.sendMessage(msg2);
									sendMessage(71, "");										
								}
							} else {
								Message msg2 = new Message();  
								msg2.what = 147852;  
								if (PlayingActivity.gameHandler != null) PlayingActivity.gameHandler.sendMessage(msg2);
								sendMessage(71, "");									
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						sendMessage(71, "");				    					
						if (type.equals(MessageTypes.spCode)) {
							sendMessage(1003, message);
						}
					}
					// After the reconnect handling above, the ofc value is requested.
					MessageSender.send(new JSONObject(), MessageTypes.ofcCode);
				} else {
					if (type.equals(MessageTypes.spCode)) {
						sendMessage(1003, message);
					}					
				}
			} else {
				if (type.equals(MessageTypes.spCode)) {
					sendMessage(1003, message);
				}				
			}	

			// Required fields: requestTime, counters.dfhl, counters.dscl, active and retries. If
			// one is missing, the JSONException stops the branch here and isReconnecting stays
			// true.
			JSONObject message_request = new JSONObject(message);
			JSONObject data_request = message_request.getJSONObject(JsonKeys.data);
			gameState.miniGameCoins = data_request.getLong(JsonKeys.requestTime);
			JSONObject counters = data_request.getJSONObject("counters");
			gameState.freeHiLoCount = counters.getInt("dfhl");
			gameState.freeScratchCount = counters.getInt("dscl");
			// compactLayout is true only when active is exactly the string "1".
			gameState.compactLayout =  data_request.getString(JsonKeys.active).equals("1") ? true : false;
			gameState.retryCount = data_request.getInt(JsonKeys.retries);
			gameState.isReconnecting = false;
		}

		if (type.equals("GGC")) {
			sendMessage(147, message);
		}				

		if (type.equals(MessageTypes.gptlCode)) {
			JSONObject object = new JSONObject(message);

			gameState.singleDeckEntries.clear();
			gameState.doubleDeckEntries.clear();
			Logger.log("_ENTRY_DATA : received : "+object);

			// data holds two arrays of {catID, points}. The first fills singleDeckEntries against
			// singleDeckEntryChips; the second fills doubleDeckEntries against doubleDeckEntryChips. Both lists are
			// cleared first, so each reply replaces them.
			JSONArray data = object.getJSONArray(JsonKeys.data);
			// The data array must hold at least two arrays; otherwise getJSONArray throws after
			// both entry lists were cleared, leaving them empty.
			JSONArray arrayA = data.getJSONArray(0);
			JSONArray arrayB = data.getJSONArray(1);

			if (arrayA.length() > 0) {
				for (int i = 0; i < arrayA.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(JsonKeys.id, arrayA.getJSONObject(i).getString("catID"));
					map.put(JsonKeys.value, arrayA.getJSONObject(i).getString("points"));
					gameState.singleDeckEntries.add(map);					
				}

				// Selection after the ascending sort. An exact points match wins, the last one if
				// repeated. Failing that, the largest points not above singleDeckEntryChips is chosen and
				// replaces singleDeckEntryChips. Failing that, the smallest entry is chosen. With points
				// 100, 500, 1000: singleDeckEntryChips 700 picks 500, and 50 picks 100.
				Collections.sort(gameState.singleDeckEntries, entryComparator);
				gameState.singleDeckEntryId = "";

				for (int i = 0; i < gameState.singleDeckEntries.size(); i++) {
					if (Long.parseLong(gameState.singleDeckEntries.get(i).get(JsonKeys.value)) ==  gameState.singleDeckEntryChips) {
						gameState.singleDeckEntryId = gameState.singleDeckEntries.get(i).get(JsonKeys.id);
					}
				}

				if (gameState.singleDeckEntryId.equals("")) {
					// Scans from the largest value down, so the first value not above the chips is
					// the largest such one.
					for (int i = gameState.singleDeckEntries.size() - 1; i >= 0; i--) {
						if (Long.parseLong(gameState.singleDeckEntries.get(i).get(JsonKeys.value)) <= gameState.singleDeckEntryChips) {
							gameState.singleDeckEntryId = gameState.singleDeckEntries.get(i).get(JsonKeys.id);
							gameState.singleDeckEntryChips = Long.parseLong(gameState.singleDeckEntries.get(i).get(JsonKeys.value));
							break;
						}
					}

				}

				if (gameState.singleDeckEntryId.equals("")) {
					gameState.singleDeckEntryId = gameState.singleDeckEntries.get(0).get(JsonKeys.id);
					gameState.singleDeckEntryChips = Long.parseLong(gameState.singleDeckEntries.get(0).get(JsonKeys.value));
				}

				// With a nonzero entryTimestamp, singleDeckEntryChips is forced onto a listed value,
				// falling back to the first (smallest) one.
				if (PlayingActivity.entryTimestamp != 0) {
					if (gameState.singleDeckEntries.size() > 0) {
						boolean matching = false;
						for (int i = 0; i < gameState.singleDeckEntries.size(); i++) {
							if (gameState.singleDeckEntries.get(i).get(JsonKeys.value).equals(String.valueOf(gameState.singleDeckEntryChips))) {
								matching = true;
								break;
							}
						}

						if (!matching) {
							gameState.singleDeckEntryChips = Long.valueOf(gameState.singleDeckEntries.get(0).get(JsonKeys.value));
						}						
					} else {
						gameState.singleDeckEntryChips = 0;						
					}				
				}

			} else {
				// An empty list sets singleDeckEntryChips to 0, which also suppresses the uec update
				// below.
				gameState.singleDeckEntryChips = 0;
			}

			if (arrayB.length() > 0) {
				for (int i = 0; i < arrayB.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(JsonKeys.id, arrayB.getJSONObject(i).getString("catID"));
					map.put(JsonKeys.value, arrayB.getJSONObject(i).getString("points"));
					gameState.doubleDeckEntries.add(map);					
				}

				// Same selection as above, applied to doubleDeckEntryChips and doubleDeckEntryId.
				Collections.sort(gameState.doubleDeckEntries, entryComparator);
				gameState.doubleDeckEntryId = "";

				for (int i = 0; i < gameState.doubleDeckEntries.size(); i++) {
					if (Long.parseLong(gameState.doubleDeckEntries.get(i).get(JsonKeys.value)) ==  gameState.doubleDeckEntryChips) {
						gameState.doubleDeckEntryId = gameState.doubleDeckEntries.get(i).get(JsonKeys.id);
					}
				}

				if (gameState.doubleDeckEntryId.equals("")) {
					for (int i = gameState.doubleDeckEntries.size() - 1; i >= 0; i--) {
						if (Long.parseLong(gameState.doubleDeckEntries.get(i).get(JsonKeys.value)) <= gameState.doubleDeckEntryChips) {
							gameState.doubleDeckEntryId = gameState.doubleDeckEntries.get(i).get(JsonKeys.id);
							gameState.doubleDeckEntryChips = Long.parseLong(gameState.doubleDeckEntries.get(i).get(JsonKeys.value));
							break;
						}
					}
				}

				if (gameState.doubleDeckEntryId.equals("")) {
					gameState.doubleDeckEntryId = gameState.doubleDeckEntries.get(0).get(JsonKeys.id);
					gameState.doubleDeckEntryChips = Long.parseLong(gameState.doubleDeckEntries.get(0).get(JsonKeys.value));
				}

				if (PlayingActivity.entryTimestamp != 0) {
					if (gameState.doubleDeckEntries.size() > 0) {    					
						boolean matching = false;
						for (int i = 0; i < gameState.doubleDeckEntries.size(); i++) {
							if (gameState.doubleDeckEntries.get(i).get(JsonKeys.value).equals(String.valueOf(gameState.doubleDeckEntryChips))) {
								matching = true;
								break;
							}
						}	    				

						if (!matching) {
							gameState.doubleDeckEntryChips = Long.valueOf(gameState.doubleDeckEntries.get(0).get(JsonKeys.value));
						}
					} else {
						gameState.doubleDeckEntryChips = 0;						
					}
				}

			} else {
				gameState.doubleDeckEntryChips = 0;
			}

			// 1188 goes to the dashboard only when entryTimestamp is nonzero.
			if (PlayingActivity.entryTimestamp != 0) {
				if (Dashboard.uiHandler != null) Dashboard.uiHandler.sendEmptyMessage(1188);
				Logger.log("_ENTRY_DATA single end : "+gameState.singleDeckEntries);
				Logger.log("_ENTRY_DATA double end : "+gameState.doubleDeckEntries);
			}

			// uec reports both chosen amounts and is sent only when neither is zero.
			if (gameState.singleDeckEntryChips!=0 && gameState.doubleDeckEntryChips!=0) {
				try {
					JSONObject emulationRequest = new JSONObject();
					emulationRequest.put("sdeck_ent_chips", gameState.singleDeckEntryChips);
					emulationRequest.put("ddeck_ent_chips", gameState.doubleDeckEntryChips);

					MessageSender.send(emulationRequest, MessageTypes.uecCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Logger.log("<<<<<< CONNECTIONMANAGER: entryIdDouble: " + gameState.doubleDeckEntryId + ",, entryIdSingle: " + gameState.singleDeckEntryId);

			// 1163 is forwarded after both selections, whether or not uec was sent.
			sendMessage(1163, message);
		}

		if (type.equals(MessageTypes.bnrdCode)) {
			sendMessage(1160, message);
		}				

		if (type.equals(MessageTypes.mpCode)) {
			sendMessage(1004, message);
		}

		if (type.equals(MessageTypes.chpCode) ){

			// Example: a chp message 2000 ms after class initialisation is dropped; one at 3001 ms
			// or later is forwarded as 1153.
			if(SystemClock.elapsedRealtime() > startTime + 3000)
				sendMessage(1153, message);
		}

		if (type.equals(MessageTypes.olfCode) ){
			sendMessage(1154, message);
		}

		if (type.equals(MessageTypes.ifrPopupCode)) {
			gameState.lastError = message;
		}

		if (type.equals(MessageTypes.regiftCode)) {
			gameState.lastMessage = message;
		}

		// uco updates miniGameCoins from requestTime before forwarding 15.
		if (type.equals(MessageTypes.ucoCode)) {
			JSONObject message_request = new JSONObject(message);
			JSONObject data_request = message_request.getJSONObject(JsonKeys.data);
			gameState.miniGameCoins = data_request.getInt(JsonKeys.requestTime);				
			sendMessage(15, message);
		}

		if (type.equals(MessageTypes.abnrdCode)) {
			sendMessage(77, message);
		}

		if (type.equals(MessageTypes.gptclCode)) {
			JSONObject object = new JSONObject(message);
			gameState.tracker.history = object.getJSONArray(JsonKeys.data);
			Logger.log("TABLE DATA:"+object.getJSONArray(JsonKeys.data));
			sendMessage(1005, message);
		}

		if (type.equals(MessageTypes.ttCode)) {
			sendMessage(1006, message);
		}

		if (type.equals(MessageTypes.iuCode)) {
			sendMessage(1166, message);
		}

		// wla here and ldcw below store the whole message text, not a field, and turn music off.
		if (type.equals(MessageTypes.wlaCode)) {
			gameState.country = message;
			gameState.isMusicEnabled = false;
		}

		if (type.equals(MessageTypes.ldcwCode)) {
			gameState.region = message;
			gameState.isMusicEnabled = false;
		}

		// cun reply: the login screen gets it as 41; elsewhere a non-empty returned id is stored
		// and the login request is sent again, which then takes its stored-player branch if an id
		// was stored.
		if (type.equals(MessageTypes.cunCode)) {
			if (activity instanceof Login) {
				sendMessage(41, message);
			} else {
				try {
					JSONObject data = new JSONObject(message).getJSONObject(JsonKeys.data);
					if (data.has(JsonKeys.id) && !data.getString(JsonKeys.id).equals("")) {
						PreferenceManager.setPlayerId(data.getString(JsonKeys.id));
					}

					sendLoginRequest();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (type.equals(MessageTypes.ntfCode)) {
			sendMessage(1008, message);
		}

		// ofc updates coinCount and posts 53 to the dashboard and game handlers; a missing field
		// is caught inside this branch, so dispatch continues.
		if (type.equals(MessageTypes.ofcCode)) {
			try {
				JSONObject message_ofc = new JSONObject(message);
				gameState.coinCount = message_ofc.getJSONObject(JsonKeys.data).getInt("ofc");				

				Message msg = new Message();
				msg.what = 53;
				if (Dashboard.uiHandler != null) Dashboard.uiHandler.sendMessage(msg);
				if (PlayingActivity.gameHandler != null) {
					Message msg2 = new Message();
					msg2.what = 53;
					if (PlayingActivity.gameHandler != null) PlayingActivity.gameHandler.sendMessage(msg2);				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}

		// This group forwards table events to PlayingActivity.gameHandler through sendPlayMessage;
		// they are dropped when no game screen handler is set.
		if (type.equals(MessageTypes.rtsCode)) {
			sendPlayMessage(1013, message);
		}

		if (type.equals(MessageTypes.jtCode)) {
			sendPlayMessage(1007, message);
		}

		if (type.equals(MessageTypes.cbvCode)) {
			sendPlayMessage(1010, message);
		}

		if (type.equals(MessageTypes.sdcCode)) {
			sendPlayMessage(1011, message);
		}

		if (type.equals(MessageTypes.utsCode)) {
			sendPlayMessage(1012, message);
		}

		if (type.equals(MessageTypes.tutCode)) {
			sendPlayMessage(1014, message);
		}

		if (type.equals(MessageTypes.smcCode)) {
			sendPlayMessage(1016, message);
		}

		if (type.equals(MessageTypes.pfpCode)) {
			sendPlayMessage(1084, message);
		}

		if (type.equals(MessageTypes.pftcCode)) {
			sendPlayMessage(1085, message);
		}

		if (type.equals(MessageTypes.tcodCode)) {
			sendPlayMessage(1086, message);
		}

		if (type.equals(MessageTypes.undoCode)) {
			sendPlayMessage(73, message);
		}

		if (type.equals(MessageTypes.tcbCode)) {
			sendPlayMessage(1087, message);
		}

		if (type.equals(MessageTypes.inspcdCode)) {
			sendPlayMessage(1151, message);
		}

		if (type.equals(MessageTypes.mcCode)) {
			sendPlayMessage(72, message);
		}

		if (type.equals(MessageTypes.sbCode)) {
			sendPlayMessage(76, message);
		}

		if (type.equals(MessageTypes.rvcCode)) {
			sendPlayMessage(74, message);
		}

		if (type.equals(MessageTypes.dcCode)) {
			sendPlayMessage(75, message);
		}

		if (type.equals(MessageTypes.rspcdCode)) {
			sendPlayMessage(1092, message);
		}

		if (type.equals(MessageTypes.knkCode)) {
			sendPlayMessage(1096, message);
		}

		if (type.equals(MessageTypes.ltCode)) {
			// isTimedOut is set when the named player is this device's stored player id; the
			// message is forwarded either way.
			JSONObject data = new JSONObject(message).getJSONObject(JsonKeys.data);
			if (data.has(JsonKeys.playerName) ) {
				if (data.getString(JsonKeys.playerName).equals(PreferenceManager.getPlayerId()))
				{
					gameState.isTimedOut =  true;	
				}
			}
			sendPlayMessage(1009, message);
		}

		if (type.equals(MessageTypes.wdCode)) {
			sendPlayMessage(1020, message);
		}

		if (type.equals(MessageTypes.atCode)) {
			sendPlayMessage(1177, message);
		}

		if (type.equals(MessageTypes.aaCode)) {
			JSONObject object = new JSONObject(message);
			gameState.tracker.parseAvatars(object.getJSONArray(JsonKeys.data));
			sendMessage(1025, message);    		
		}

		if (type.equals(MessageTypes.ggcCode)) {
			JSONObject object = new JSONObject(message);
			gameState.tracker.parseSettings(object);
			sendMessage(1026, message);    		
		}

		if (type.equals(MessageTypes.opCode)) {
			JSONObject object = new JSONObject(message);
			gameState.queueCount = object.getJSONObject(JsonKeys.data).getInt(JsonKeys.count);
			sendMessage(1027, message);
		}

		if (type.equals(MessageTypes.paCode)) {
			sendMessage(1031, message);
		}

		if (type.equals(MessageTypes.uaCode)) {
			sendMessage(1030, message);
		}

		// setCategories replaces the gift categories, expanding the first; the whole message is
		// kept as profileData.
		if (type.equals(MessageTypes.agiCode)) {
			JSONObject object = new JSONObject(message);
			this.setCategories(object.getJSONArray(JsonKeys.data));
			gameState.profileData = object;
			sendMessage(1032, message);    		
		}

		if (type.equals(MessageTypes.gfuCode)) {
			sendMessage(1033, message);    		
		}

		if (type.equals(MessageTypes.bgfsCode)) {
			sendMessage(1033, message);    		
		}

		if (type.equals(MessageTypes.ftajCode)) {
			sendMessage(1035, message);
		}

		if (type.equals(MessageTypes.aswCode)) {
			sendMessage(1036, message);
		}

		if (type.equals(MessageTypes.lbCode)) {
			sendMessage(1037, message);
		}

		if (type.equals(MessageTypes.ghCode)) {
			sendMessage(1152, message);
		}

		if (type.equals(MessageTypes.rffCode)) {
			sendMessage(1029, message);
		}

		if (type.equals(MessageTypes.rCode)) {
			sendMessage(1028, message);
		}

		if (type.equals(MessageTypes.scCode)) {
			sendMessage(1038, message);
		}

		if (type.equals(MessageTypes.cfdbCode)) {
			sendMessage(1039, message);
		}
		if (type.equals(MessageTypes.cfdbcCode)) {
			sendMessage(1039, message);
		}

		if (type.equals(MessageTypes.mbbCode)) {
			sendMessage(1041, message);
		}

		if (type.equals(MessageTypes.cptCode)) {
			sendMessage(1042, message);
		}

		// cb and uc both set chips and post 1063, reading balance and value respectively.
		if (type.equals(MessageTypes.cbCode)) {
			JSONObject message_cb = new JSONObject(message);
			gameState.chips = message_cb.getJSONObject(JsonKeys.data).getLong(JsonKeys.balance);
			sendMessage(1063, message);
		}

		if (type.equals(MessageTypes.bulCode)) {
			sendMessage(1592, message);
		}

		if (type.equals(MessageTypes.sgtCode)) {
			sendMessage(1044, message); 	
		}

		if (type.equals(MessageTypes.btdCode)) {
			sendMessage(1045, message); 	
		}

		if (type.equals(MessageTypes.gtdCode)) {
			sendMessage(1046, message); 	
		}

		if (type.equals(MessageTypes.mjtrCode)) {
			sendMessage(1047, message); 	
		}

		if (type.equals(MessageTypes.cotCode)) {
			sendMessage(1048, message);    		
		}		

		if (type.equals(MessageTypes.ifipCode)) {
			sendMessage(1051, message);    		
		}	

		if (type.equals(MessageTypes.nrdCode)) {
			sendMessage(1054, message);    		
		}	

		if (type.equals(MessageTypes.nrcCode)) {
			JSONObject object = new JSONObject(message);
			gameState.requestCount = object.getJSONObject(JsonKeys.data).getInt(JsonKeys.count);
			sendMessage(1052, message);
		}

		if (type.equals(MessageTypes.gmbbCode)) {
			sendPlayMessage(46, message);
		}

		if (type.equals(MessageTypes.nntfCode)) {
			// The message is parsed so malformed text throws; requestCount is raised by one
			// regardless of its content.
			JSONObject object = new JSONObject(message);
			gameState.requestCount++;
			sendMessage(1083, message);
		}

		if (type.equals(MessageTypes.hallrCode)) {    		
			sendMessage(1053, message);
			sendPlayMessage(1053, message);
		}	

		if (type.equals(MessageTypes.fmCode)) {
			sendMessage(1069, message);

			if (Report.uiHandler != null) {
				Message msg = new Message();
				msg.what = 1069;
				msg.obj = message;
				Report.uiHandler.sendMessage(msg);
			}
		}	

		if (type.equals(MessageTypes.ucCode)) {
			JSONObject object = new JSONObject(message);
			gameState.chips = object.getJSONObject(JsonKeys.data).getLong(JsonKeys.value);
			sendMessage(1063, message);    		

			// After a uc update, gptcl and gptl are requested again.
			MessageSender.send(new JSONObject(), MessageTypes.gptclCode);			
			MessageSender.send(new JSONObject(), MessageTypes.gptlCode);
		}

		if (type.equals(MessageTypes.criCode)) {
			JSONObject object = new JSONObject(message);
			gameState.lastBonusTime = object.getJSONObject(JsonKeys.data).getLong(JsonKeys.value);    		
			sendMessage(1076, message);
		}

		if (type.equals(MessageTypes.prguCode)) {    		
			JSONObject object = new JSONObject(message);
			// Only an increase in level triggers message 65 and the optional VIP unlock
			// screen. The count is stored either way below.
			if (object.getJSONObject(JsonKeys.data).getInt(JsonKeys.roomCount) > gameState.level) {
				gameState.level = object.getJSONObject(JsonKeys.data).getInt(JsonKeys.roomCount);    		
				gameState.isSyncing = true;    		
				gameState.levelCount = object.getJSONObject(JsonKeys.data).getInt("bonus");
				sendMessage(65, message);

				if (object.getJSONObject(JsonKeys.data).has("feu") && object.getJSONObject(JsonKeys.data).getJSONObject("feu").getInt(JsonKeys.enabled) == 1) {
					gameState.errorCount = 1;
					showVipUnlock();        					
				}
			}
			// Stored whether or not it rose: with level 5, a message carrying 3 sends no 65 and
			// leaves level at 3.
			gameState.level = object.getJSONObject(JsonKeys.data).getInt(JsonKeys.roomCount);
			gameState.levelProgress = object.getJSONObject(JsonKeys.data).getInt(JsonKeys.seatCount);
		}		

		if (type.equals(MessageTypes.gacmCode)) {
			// blockedCountries is replaced by a new array sized to the received list.
			JSONArray countries = new JSONObject(message).getJSONArray(JsonKeys.data);
			gameState.blockedCountries = new String[countries.length()];

			for (int i = 0; i < countries.length(); i++) {
				gameState.blockedCountries[i] = countries.getString(i);
			}

			sendMessage(1055, message);		    		
		}

		if (type.equals(MessageTypes.uunCode)) {
			sendMessage(42, message);    		
		}

		if (type.equals(MessageTypes.nccCode)) {
			// exiting is set before navigation so the disconnect that may follow does not
			// reconnect or show the lost-connection notice. The Dashboard opens with EXIT, and the
			// current screen is finished unless it is the Dashboard.
			exiting = true;

			try {
				sendMessage(71, "");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(activity.getApplicationContext(), Dashboard.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("EXIT", true);
						activity.startActivity(intent);
						if (!(activity instanceof Dashboard)) {
							activity.finish();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (type.equals(MessageTypes.athCode)) {

			JSONArray list = new JSONObject(message).getJSONArray(JsonKeys.data);			
			gameState.friendList = list;
			try {
				for (int i = 0; i < list.length(); i++) {
					// Theme items are appended to tracker.themes without clearing it, while
					// friendList is replaced; a bad item stops the loop there, keeping the items
					// already added.
					ThemeItem element = new ThemeItem(list.getJSONObject(i));
					gameState.tracker.themes.add(element);
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}

			sendMessage(1058, message);    		
		}

		if (type.equals(MessageTypes.cttCode)) {
			sendMessage(1061, message);    		
		}

		if (type.equals(MessageTypes.abCode)) {
			sendMessage(1062, message);    		
		}

		if (type.equals(MessageTypes.eiptCode)) {
			Logger.log("EEEEEE ExiststanceInPrevTable:: "+message);
			sendMessage(1060, message);
			// The whole message text is kept as referrer, and isForceUpdate is set after 1060 is
			// forwarded.
			gameState.referrer = message;
			gameState.isForceUpdate = true;
		}

		if (type.equals(MessageTypes.csnewCode)) {
			JSONObject object = new JSONObject(message);
			gameState.tracker.storeData = object;
			sendMessage(1065, message);    		
		}

		if (type.equals(MessageTypes.hpCode)) {
			sendMessage(1066, message);    		
		}

		if (type.equals(MessageTypes.upiCode)) {
			JSONObject object = new JSONObject(message);
			// Only a successful reply stores the returned id in config and preferences and posts
			// 1064 with no payload.
			if (object.getBoolean(JsonKeys.success)) {
				gameState.tracker.config.uid = object.getJSONObject(JsonKeys.data).getString(JsonKeys.playerId);
				PreferenceManager.setPlayerName(gameState.tracker.config.uid);
				sendMessage(1064, null);
			}
		}

		// Second sp match: runs after the main sp branch and sets the same two counters again from
		// the same message.
		if (type.equals(MessageTypes.spCode)) {
			JSONObject message_request = new JSONObject(message);
			JSONObject data_request = message_request.getJSONObject(JsonKeys.data);
			JSONObject counters = data_request.getJSONObject("counters");
			gameState.freeHiLoCount = counters.getInt("dfhl");
			gameState.freeScratchCount = counters.getInt("dscl");
		}

		if (type.equals(MessageTypes.gscbCode)) {    		
			sendMessage(11, message);
		}

		if (type.equals(MessageTypes.scresCode)) {    		
			sendMessage(12, message);
		}

		if (type.equals(MessageTypes.mmnCode)) {    		
			sendMessage(1070, message);			

			JSONObject message_time = new JSONObject(message);
			// StartAfter seeds the countdown in seconds; the countdown timer is restarted on each
			// notice, ticking at once and then every 1000 ms.
			countdownSeconds = message_time.getJSONObject(JsonKeys.data).getLong("StartAfter");
			removeAfter = message_time.getJSONObject(JsonKeys.data).getLong("RemoveAfter");

			countdownStart = countdownSeconds;
			if (countdownTimer != null) countdownTimer.cancel();
			countdownTimer = new Timer(); 
			countdownTimer.scheduleAtFixedRate(new CountdownTask(ConnectionManager.this), 0, 1000);

			// The text is read before the dialog is queued: a missing "m" throws here after the
			// countdown has already started, so no dialog appears.
			String msg = new JSONObject(message).getJSONObject(JsonKeys.data).getString("m");

			if (activity != null && !(activity instanceof Login)) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Dialog d = new Dialog(activity, R.style.Theme_Transparent);
						d.setContentView(R.layout.activity_dialog);

						TextView header = (TextView) d.findViewById(R.id.dialog_title);
						header.setTypeface(gameState.boldTypeface);
						TextView message = (TextView) d.findViewById(R.id.dialog_message);
						message.setTypeface(gameState.boldTypeface);
						TextView btn1 = (TextView) d.findViewById(R.id.dialog_btn1);
						TextView btn2 = (TextView) d.findViewById(R.id.dialog_btn2);
						btn1.setTypeface(gameState.boldTypeface);
						btn2.setTypeface(gameState.boldTypeface);

						btn1.setText(activity.getResources().getString(R.string.OK));
						btn2.setText(activity.getResources().getString(R.string.Cancel));
						btn2.setVisibility(View.GONE);

						header.setText(activity.getResources().getString(R.string.Alert));


						// Sizes use integer arithmetic: text sizes and horizontal sizes scale by
						// screenHeight/1280, vertical sizes by screenWidth/720. With screenHeight
						// 1920, the header text is 36 * 1920 / 1280 = 54 px; multiplying first
						// keeps the ratio from truncating to 1.
						header.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * gameState.screenHeight / 1280);
						message.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * gameState.screenHeight / 1280);           
						btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * gameState.screenHeight / 1280);
						btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * gameState.screenHeight / 1280);

						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) d.findViewById(R.id.dialog_frame1).getLayoutParams();
						params.height = 360 * gameState.screenWidth / 720;
						params.width = 600 * gameState.screenHeight / 1280;

						LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) d.findViewById(R.id.dialog_line).getLayoutParams();
						params2.height = 8 * gameState.screenWidth / 720;
						params2.width = 400 * gameState.screenHeight / 1280;

						FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) d.findViewById(R.id.dialog_message).getLayoutParams();
						params3.rightMargin = 20 * gameState.screenHeight / 1280;
						params3.leftMargin = 20 * gameState.screenHeight / 1280;

						FrameLayout.LayoutParams params4 = (FrameLayout.LayoutParams) d.findViewById(R.id.dialog_linear).getLayoutParams();
						params4.bottomMargin = 30 * gameState.screenWidth / 720;

						LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) d.findViewById(R.id.dialog_btn1).getLayoutParams();
						params5.width = 152 * gameState.screenHeight / 1280;
						params5.height = 60 * gameState.screenWidth / 720;

						LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) d.findViewById(R.id.dialog_btn2).getLayoutParams();
						params6.width = 152 * gameState.screenHeight / 1280;
						params6.height = 60 * gameState.screenWidth / 720;
						params6.leftMargin = 30 * gameState.screenHeight / 1280;

						LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) d.findViewById(R.id.dialog_title).getLayoutParams();
						params7.topMargin = 30 * gameState.screenWidth / 720;


						btn1.setOnClickListener(new DialogDismissListener(ConnectionManager.this, d));

						header.setText(String.valueOf(activity.getResources().getString(R.string.Message)));
						message.setText(String.valueOf(msg));
						// Shown only if the activity is not finishing and this dialog is not
						// already showing; OK dismisses it through DialogDismissListener.
						if (!activity.isFinishing() && !d.isShowing()) d.show();
					}
				});				
			}
		}

		if (type.equals(MessageTypes.listUpdateCode)) {
			JSONObject object = new JSONObject(message);
			gameState.tracker.threads = ConfigParser.appendMessage(gameState.tracker.threads,
					object.getJSONObject(JsonKeys.data).getString(JsonKeys.itemId), object.getJSONObject(JsonKeys.data).getString(JsonKeys.itemType),
					object.getJSONObject(JsonKeys.data).getString(JsonKeys.itemName), object.getJSONObject(JsonKeys.data).getString(JsonKeys.itemValue));
			sendMessage(1072, message);
		}

		if (type.equals(MessageTypes.badgeCountCode)) {
			JSONObject object = new JSONObject(message);
			// optInt gives 0 when count is missing.
			gameState.unreadChatCount = object.getJSONObject(JsonKeys.data).optInt(JsonKeys.count);
			sendMessage(1088, message);
		}

		if (type.equals(MessageTypes.ggchCode)) {
			sendMessage(1089, message);
		}

		if (type.equals(MessageTypes.gcthCode)) {
			sendMessage(1090, message);
		}

		if (type.equals(MessageTypes.forward1073Code)) {
			sendMessage(1073, message);
		}

		if (type.equals(MessageTypes.rbCode)) {
			sendMessage(1075, message);
		}

		if (type.equals(MessageTypes.wlCode)) {
			sendMessage(1078, message);
		}

		if (type.equals(MessageTypes.pwlCode)) {
			sendMessage(1079, message);
		}

		if (type.equals(MessageTypes.extraDataCode)) {
			gameState.tracker.extras = new JSONObject(message);
			sendMessage(1091, message);
		}

		if (type.equals(MessageTypes.forward69Code)) {
			sendMessage(69, message);
		}

		if (type.equals(MessageTypes.vipuCode)) {
			try {
				// errorCount is set to 1 before the VIP unlock screen opens; an exception here is
				// ignored.
				gameState.errorCount = 1;
				showVipUnlock();
			} catch (Exception e) {}
		}

		if (type.equals(MessageTypes.opsCode)) {
			sendMessage(1093, message);
		}

		if (type.equals(MessageTypes.dcmCode)) {
			sendMessage(1091, message);
		}

		if (type.equals(MessageTypes.forward1094Code)) {
			sendMessage(1094, message);
		}

		if (type.equals(MessageTypes.spPopupCode)) {
			JSONObject data = new JSONObject(message).getJSONObject("data");
			gameState.popupData = data.toString();
			gameState.hasPopupData = true;
			sendMessage(5016, message);
		}

		if (type.equals(MessageTypes.trackedGamesCode)) {
			// Stores the tracked game list and reports at once which of its games are installed.
			reportInstalledGames(new JSONObject(message));
		}

		if (type.equals(MessageTypes.installedGamesCheckCode)) {
			// Rebuilds the installed-package set and the installed map from the list stored by the
			// last trackedGames message, then acts on flag: DEALS keeps deal, SPOFR keeps offer,
			// and MGMS sends the map as a gameData request when gamesReportEnabled is set. 5007 is
			// forwarded after the flag handling.
			List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
			gameState.installedPackages.clear();
			for (int i = 0; i < packages.size(); i++) {
				PackageInfo info = packages.get(i);
				gameState.installedPackages.add(info.packageName);
			}
			JSONObject games = new JSONObject();
			JSONArray tracked = new JSONArray(gameState.trackedGamesJson);
			for (int i = 0; i < tracked.length(); i++) {
				if (gameState.installedPackages.contains(tracked.getJSONObject(i).getString("pn"))) {
					games.put(tracked.getJSONObject(i).getString("n"), 1);
				} else {
					games.put(tracked.getJSONObject(i).getString("n"), 0);
				}
			}
			String flag = new JSONObject(message).getJSONObject("data").getString("flag");
			if (flag.equals("DEALS")) {
				gameState.dealsFlag = true;
				gameState.specialDeal = new JSONObject(message).getJSONObject("data").optString("deal", null);
			} else if (flag.equals("SPOFR")) {
				gameState.offerFlag = true;
				gameState.tracker.offerData = new JSONObject(message).getJSONObject("data").optJSONObject("offer");
			} else if (flag.equals("MGMS") && gameState.gamesReportEnabled) {
				JSONObject request = new JSONObject();
				request.put("did", PreferenceManager.getUniqueId());
				request.put(JsonKeys.userId, gameState.userId);
				request.put("games", games);
				MessageSender.send(request, MessageTypes.gameDataCode);
			}
			sendMessage(5007, message);
		}

		if (type.equals(MessageTypes.gameDataCode)) {
			JSONObject data = new JSONObject(message).getJSONObject("data");
			gameState.gameData = data;
			// An empty game value marks the game missing and checked; any other value marks it
			// available. Neither flag is cleared here.
			if (gameState.gameData.getString("game").equals("")) {
				gameState.gameMissing = true;
				gameState.gameChecked = true;
			} else {
				gameState.gameAvailable = true;
			}
			sendMessage(5010, message);
		}

		if (type.equals(MessageTypes.cgsCode)) {
			sendMessage(5011, message);
		}

		if (type.equals(MessageTypes.cgrCode)) {
			sendMessage(5012, message);
		}

		if (type.equals(MessageTypes.forward1099Code)) {
			sendMessage(1099, message);
		}

		if (type.equals(MessageTypes.lwlCode)) {
			sendMessage(1100, message);
		}

		if (type.equals(MessageTypes.clcCode)) {
			sendMessage(1102, message);
		}

		if (type.equals(MessageTypes.gmlcCode)) {
			sendMessage(1101, message);
		}

		if (type.equals(MessageTypes.clicCode)) {
			sendMessage(1102, message);
		}

		if (type.equals(MessageTypes.cnsCode)) {
			sendMessage(16, message);
		}

		if (type.equals(MessageTypes.shlCode)) {
			sendMessage(13, message);
		}

		if (type.equals(MessageTypes.hlactCode)) {
			sendMessage(14, message);
		}

		if (type.equals("GAUC")) {
			sendMessage(68, message);
		}

		if (type.equals(MessageTypes.hbCode)) {
			// The server's hb reply clears the miss count that heartbeatTask builds up.
			heartbeatMisses = 0;
		}

		if (type.equals(MessageTypes.compactLayoutOffCode)) {
			gameState.compactLayout = false;
		}
	}

	/**
	 * Opens the VIP unlock screen from the current activity; a failure to start it is printed.
	 */
	private void showVipUnlock() {
		try {
			Intent intent = new Intent(context, Activity_VIPUnlock.class);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Formats seconds as mm:ss, or hh:mm:ss when there are whole hours. */
	public static String formatTime(int seconds) {
		// Example: 3725 gives hours 1, minutes 2, secs 5, printed "01:02:05"; 125 gives "02:05".
		// Hours of 100 or more print in full.
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		int secs = seconds % 60;
		if (hours == 0) {
			return twoDigits(minutes) + ":" + twoDigits(secs);
		}
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(secs);
	}

	/**
	 * Values 0 to 9 get a leading zero; 10 and above are printed as they are.
	 */
	private static String twoDigits(int value) {
		if (value == 0) {
			return "00";
		}
		if (value / 10 == 0) {
			return "0" + value;
		}
		return String.valueOf(value);
	}

	/**
	 * Builds a GiftCategory from each element and replaces tracker.categories; the first category,
	 * if any, starts expanded.
	 */
	private void setCategories(JSONArray array) throws JSONException {
		ArrayList<GiftCategory> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new GiftCategory(array.getJSONObject(i)));
		}
		if (list.size() > 0) {
			list.get(0).expanded = true;
		}
		gameState.tracker.categories = list;
	}

	/**
	 * Cancels the loop on the old handler, then creates a Handler on the calling thread, which
	 * must have a Looper, and schedules the first beat after 5000 ms.
	 */
	public void startHeartbeat() {
		if (heartbeatHandler != null && heartbeatTask != null) {
			Logger.log("startChecking......");
			heartbeatHandler.removeCallbacks(heartbeatTask);
		}
		(heartbeatHandler = new Handler()).postDelayed(heartbeatTask, 5000);
	}

	/**
	 * One-shot chain: each step runs after 1000 ms and calls this method again, which first
	 * removes pending steps so one chain runs. From 600, the step that takes idleCounter to -1
	 * comes about 601 seconds after the last reset.
	 */
	public void startIdleTimer() {
		if (idleHandler != null) {
			idleHandler.removeCallbacksAndMessages(null);
		}
		if (idleHandler == null) {
			idleHandler = new Handler();
		}
		idleHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				idleCounter -= 1;
				if (idleCounter < 0) {
					if (idleHandler != null) {
						idleHandler.removeCallbacksAndMessages(null);
						idleHandler = null;
					}
					// exiting and idleTimeout are set before disconnect() so the disconnect
					// listener shows the idle outcome instead of reconnecting; then 71 is posted
					// and idleExpired is set.
					exiting = true;
					idleTimeout = true;
					disconnect();
					sendMessage(71, "");
					setIdleExpired();
					return;
				}
				startIdleTimer();
			}
		}, 1000);
	}

	public static void setIdleExpired() {
		idleExpired = true;
	}

	public static Handler getMessageHandler() {
		return messageHandler;
	}

	public static void setMessageHandler(Handler handler) {
		messageHandler = handler;
	}

	/**
	 * On the login screen with no network, the Maintenance screen replaces it and nothing is sent.
	 * Otherwise the event is emitted; a missing socket or an emit failure is printed.
	 */
	public void emit(String event, String data) {
		if (!PreferenceManager.isNetworkConnected() && activity != null && activity instanceof Login) {
			Logger.log("<<<<....emit 1");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.log("<<<<....emit 2");
					Intent intent = new Intent(activity.getApplicationContext(), Maintenance.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("value", 1);
					activity.startActivity(intent);
					activity.finish();
				}
			});
			return;
		}
		try {
			socket.emit(event, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts what and obj to messageHandler; with no handler set, only the log line is written.
	 */
	public static void sendMessage(int what, String obj) {
		Logger.log("<<<<< SEND MESSAGE:: " + what);
		if (messageHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			messageHandler.sendMessage(msg);
			Logger.log("<<<<< SENDED MESSAGE:: " + what);
		}
	}

	/**
	 * Same as sendMessage but targets PlayingActivity.gameHandler, which receives the table
	 * events.
	 */
	private static void sendPlayMessage(int what, String obj) {
		Logger.log("<<<<< SEND PLAY MESSAGE:: " + what);
		if (PlayingActivity.gameHandler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			PlayingActivity.gameHandler.sendMessage(msg);
			Logger.log("<<<<< SENDED PLAY MESSAGE:: " + what);
		}
	}

	/**
	 * Disconnects only a connected socket; the socket's disconnect event then runs the listener
	 * set up in connect(), which decides whether to reconnect.
	 */
	public void disconnect() {
		Logger.log("Connection disconnected...by user.........");
		try {
			if (socket.connected()) {
				connectRequested = true;
				socket.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Reports to the server which of the listed games are installed on the device. */
	private void reportInstalledGames(JSONObject object) {
		// Each tracked entry needs "n" and "pn"; a missing one throws JSONException, which is
		// printed, and nothing is sent. Example: entries {n:"A", pn:"x.a"} and {n:"B", pn:"x.b"}
		// with only x.a installed report games {"A":1,"B":0}.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		gameState.installedPackages.clear();
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo info = packages.get(i);
			gameState.installedPackages.add(info.packageName);
		}
		try {
			JSONArray tracked = object.getJSONArray("data");
			// Kept so a later installedGamesCheck message can rebuild the same map.
			gameState.trackedGamesJson = tracked.toString();
			String[] packageNames = new String[tracked.length()];
			String[] gameNames = new String[tracked.length()];
			for (int i = 0; i < tracked.length(); i++) {
				gameNames[i] = tracked.getJSONObject(i).getString("n");
				packageNames[i] = tracked.getJSONObject(i).getString("pn");
				Logger.log("<<<< Installed package 1 :" + packageNames[i]);
			}
			JSONObject games = new JSONObject();
			for (int i = 0; i < packageNames.length; i++) {
				if (gameState.installedPackages.contains(packageNames[i])) {
					games.put(gameNames[i], 1);
				} else {
					games.put(gameNames[i], 0);
				}
			}
			JSONObject request = new JSONObject();
			request.put("did", PreferenceManager.getUniqueId());
			request.put(JsonKeys.userId, gameState.userId);
			request.put("games", games);
			MessageSender.send(request, MessageTypes.trackedGamesCode);
			Logger.log("JASON OBJ VA SEnding  " + request.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
