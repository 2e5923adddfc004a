/*
 * Shows the player's pending requests in a list and turns each choice on a row into a server
 * message. onCreate builds and sizes the screen, installs a static Handler as the connection's
 * message handler, and sends the first fetch. A 1054 reply goes to showNotifications, which stores
 * the rows in the requests array. NotificationAdapter draws those rows, and later taps come back
 * as messages 1056 or 510 whose arg1 indexes into the same array. Most actions send a hallrCode
 * message and lower the shared gameData.requestCount. Join requests can hand off to
 * PlayingActivity, either through its static gameHandler or by starting it with a DATA extra.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.NotificationAdapter;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.JsonKeys;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

/**
 * Activity whose fields hold the views sized in onCreate and a set of dialogs. Each dialog field
 * stays null until its first use and is then reused, so later calls only change its text or
 * listeners.
 */
public class Activity_Notification extends Activity {
	FrameLayout background;
	TextView noDataText, titleText, pattiText;
	ListView listView;
	/**
	 * Static, so any code that knows the class can post to it. It is created in onCreate and
	 * passed to ConnectionManager and to the adapter. onDestroy sets it back to null, so anyone
	 * sending to it must check for null first.
	 */
	public static Handler messageHandler;
	/**
	 * Shared singleton. The screen size, typefaces, requestCount and session flags read here are
	 * also read and changed outside this screen.
	 */
	GameConfig gameData = GameConfig.getInstance();
	NotificationAdapter adapter;
	/**
	 * Last request list from the server. It stays null until the first 1054 reply is parsed. Row
	 * positions sent by the adapter in arg1 are indexes into this array.
	 */
	JSONArray requests;

	ImageView closeButton;
	Animation clickAnimation;
	ProgressDialog2 loadingDialog;
	TextView infoOkButton, infoMessage;
	Dialog infoDialog;

	Dialog leaveGameDialog;
	TextView leaveYesButton;
	Dialog pendingDialog;
	Dialog alertDialog;
	TextView alertTitle, alertMessage;
	Dialog sameTableDialog;
	/**
	 * Read from the launching intent's isFromTable extra, defaulting to false; in this class it is
	 * only logged.
	 */
	boolean isFromTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialises the Facebook SDK and creates the callback manager. The game-request dialog
		// registers with that manager, and onActivityResult forwards results to it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.activity_inbox);
		loadingDialog = new ProgressDialog2(this);

		pattiText = (TextView) findViewById(R.id.inbox_patti);
		pattiText.setVisibility(View.GONE);
		isFromTable = getIntent()
				.getBooleanExtra("isFromTable", false);
		clickAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.button_click);
		background = (FrameLayout) findViewById(R.id.inbox_bk);
		noDataText = (TextView) findViewById(R.id.message_nulldata);
		noDataText.setText("No New Notifications");
		titleText = (TextView) findViewById(R.id.notication_title);
		titleText.setText(R.string.Notifications);
		titleText.setTypeface(gameData.boldTypeface);
		noDataText.setTypeface(gameData.boldTypeface);
		// Text sizes go through scaleWidth, which scales against a 1280 base. For example,
		// screenHeight 1920 gives 1920*36/1280 = 54 px.
		noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(36));
		listView = (ListView) findViewById(R.id.listView1);

		closeButton = (ImageView) findViewById(R.id.close_btn_inbox);
		// The close button starts its click animation and finishes at once. It leaves with the
		// same none/activity_gone transition used by the other exits.
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeButton.startAnimation(clickAnimation);
				finish();
				overridePendingTransition(R.anim.none,
						R.anim.activity_gone);
			}
		});

		// Every server reply and adapter tap arrives here on the main thread. Each if is checked
		// on its own, so one code can match more than one block: 1006 both hides the loader above
		// and is handled at the bottom. Returning false lets the Handler's own handleMessage run
		// as well.
		messageHandler = new Handler(new Callback() {
			public boolean handleMessage(Message msg) {
				// Code 70 puts the reconnecting text in the loader; codes 71 and 1006 hide the
				// loader again.
				if (msg.what == 70) {
					showLoading(getString(R.string.Re_establishing_lost_connection));
				}
				if (msg.what == 71 || msg.what == 1006) {
					hideLoading();
				}
				if (msg.what == 1063) {// Chips added to the account
					try {
						// msg.obj is parsed from its toString form. A parse error or a missing
						// data key is only printed, and no alert is shown.
						JSONObject json = new JSONObject(msg.obj.toString());
						json = json.getJSONObject("data");
						if (json.has("ChipsAdded")) {
							showAlert("Chips", "" + (json.getInt("ChipsAdded")) + " Chips added in your account.");
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}

				// Code 77 sends the fetch request again, so the list is redrawn when its reply
				// comes back.
				if (msg.what == 77) {
					requestNotifications();
				}

				// A 1056 message is a tap on a row: arg1 is the row's position in requests, and
				// the row's "t" field picks the branch below. If requests is still null or the
				// position is out of range, the exception is printed and nothing is sent.
				if (msg.what == 1056) {
					try {
						
						int value = msg.arg1;
						Logger.log("<<<<<< ResponseCodes.GoClickResp:: "+isFromTable);
						final JSONObject jsonObject = requests.getJSONObject(value);
						// Accept-type row: sends action 1 with the row's request id and lowers
						// requestCount. The list is not fetched again here.
						if (jsonObject.getString("t").equals(JsonKeys.typeAccept)) {
							JSONObject json = new JSONObject();
							try {
								json.put(JsonKeys.requestId, jsonObject.getString(JsonKeys.requestId));
								json.put(JsonKeys.action, 1);
								MessageSender.send(json,MessageTypes.hallrCode);
								Logger.log("<<<HALLAR 111");
								gameData.requestCount--;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (jsonObject.getString("t").equals(JsonKeys.typeJoin)) {// To join game
							JSONObject json = new JSONObject();
							try {
								json.put(JsonKeys.action, 1);
								json.put(JsonKeys.requestId, jsonObject.getString(JsonKeys.requestId));
								// With isFirstRun true, the object built below wraps the payload
								// as data plus Event = hallrCode. That object is what
								// PlayingActivity receives, either inside a 1167 message or as the
								// DATA extra.
								if (gameData.isFirstRun) {
									JSONObject object = new JSONObject();
									object.put("data", json);
									object.put("Event", MessageTypes.hallrCode);

									Logger.log("<<<HALLAR 666");
									// isNotificationOn decides whether the user is asked first.
									// When it is true, a Yes/No dialog about leaving the current
									// game appears. When it is false, the else branch lowers
									// requestCount and starts PlayingActivity directly.
									if (gameData.isNotificationOn)	{
										// The dialog is built only once. Later join taps reuse it
										// and only rebind Yes, because the Yes listener must
										// capture the row that was tapped last.
										if (leaveGameDialog == null) {
											leaveGameDialog = new Dialog(Activity_Notification.this, R.style.Theme_Transparent);
											leaveGameDialog.setContentView(R.layout.activity_dialog);
											leaveGameDialog.setCancelable(false);

											TextView dialogTitle = (TextView) leaveGameDialog.findViewById(R.id.dialog_title);
											dialogTitle.setTypeface(gameData.boldTypeface);

											TextView dialogMessage = (TextView) leaveGameDialog.findViewById(R.id.dialog_message);

											dialogMessage.setTypeface(gameData.boldTypeface);
											leaveYesButton = (TextView) leaveGameDialog.findViewById(R.id.dialog_btn1);

											final TextView noButton = (TextView) leaveGameDialog.findViewById(R.id.dialog_btn2);

											leaveYesButton.setTypeface(gameData.boldTypeface);
											noButton.setTypeface(gameData.boldTypeface);
											leaveYesButton.setText(Activity_Notification.this.getResources().getString(R.string.Yes));
											noButton.setText(Activity_Notification.this.getResources().getString(R.string.No));
											dialogTitle.setText(getResources().getString(R.string.JoinTable));
											dialogMessage.setText(getResources().getString(R.string.Are_you_sure_you_want_to_leave_this_game));
											// Dialog sizes follow a 1280x720 design grid. For
											// example, with screenWidth 1080 the frame height is
											// scaleHeight(360) = 1080*360/720 = 540 px.
											dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
											dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
											leaveYesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
											noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

											FrameLayout.LayoutParams layoutParams9 = (FrameLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_message).getLayoutParams();
											layoutParams9.rightMargin = scaleWidth(10);
											layoutParams9.leftMargin = scaleWidth(10);

											FrameLayout.LayoutParams layoutParams10 = (FrameLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
											layoutParams10.height = scaleHeight(360);
											layoutParams10.width = scaleWidth(600);

											LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_line).getLayoutParams();
											layoutParams11.height = scaleHeight(8);
											layoutParams11.width = scaleWidth(400);

											FrameLayout.LayoutParams layoutParams12 = (FrameLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_linear).getLayoutParams();
											layoutParams12.bottomMargin = scaleHeight(30);
											LinearLayout.LayoutParams layoutParams13 = (LinearLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
											layoutParams13.width = scaleWidth(152);
											layoutParams13.height = scaleHeight(60);
											LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) leaveGameDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
											layoutParams14.width = scaleWidth(152);
											layoutParams14.height = scaleHeight(60);
											layoutParams14.leftMargin = scaleWidth(30);
											
											LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) leaveGameDialog	.findViewById(R.id.dialog_title).getLayoutParams();

											layoutParams15.topMargin = scaleHeight(30);
											// No leaves the current game untouched, but it also
											// closes this screen rather than returning to the
											// list.
											noButton.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													if (leaveGameDialog != null && leaveGameDialog.isShowing()) {
														leaveGameDialog.dismiss();
													}
													finish();
													overridePendingTransition(R.anim.none, R.anim.activity_gone);
												}
											});
										}

										// Rebound on every join tap, outside the build-once block,
										// so the jsonObject it reads is always the row tapped
										// last.
										leaveYesButton.setOnClickListener(new OnClickListener() {
												public void onClick(View v) {
													try {

														if (leaveGameDialog != null && leaveGameDialog.isShowing()) {
															leaveGameDialog.dismiss();
														}

														// The row's "tbid" is compared with
														// session.currentTableId. A match means the request
														// points at the table the player is already on.
														String tifid = jsonObject.getString("tbid");
														if (tifid.equals(gameData.session.currentTableId)) {
															// Built once and then reused. Its No button is
															// hidden, and its single button dismisses the dialog
															// and closes the screen.
															if (sameTableDialog == null) {
																sameTableDialog = new Dialog(Activity_Notification.this, R.style.Theme_Transparent);
																sameTableDialog.setContentView(R.layout.activity_dialog);
																sameTableDialog.setCancelable(false);
																TextView dialogTitle = (TextView) sameTableDialog.findViewById(R.id.dialog_title);
																TextView dialogMessage = (TextView) sameTableDialog.findViewById(R.id.dialog_message);
																TextView yesButton = (TextView) sameTableDialog	.findViewById(R.id.dialog_btn1);
																TextView noButton = (TextView) sameTableDialog .findViewById(R.id.dialog_btn2);
																dialogTitle.setTypeface(gameData.boldTypeface);
																dialogMessage.setTypeface(gameData.boldTypeface);
																yesButton.setTypeface(gameData.boldTypeface);
																noButton.setTypeface(gameData.boldTypeface);
																yesButton.setText(getResources().getString(R.string.Yes));
																noButton.setText(getResources().getString(R.string.No));
																dialogTitle.setText(getResources().getString(R.string.Alert_text));
																dialogMessage.setText(getResources().getString(R.string.You_are_already_in_same_Table));

																dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
																dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
																yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
																noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
																noButton.setVisibility(View.GONE);

																FrameLayout.LayoutParams layoutParams10 = (FrameLayout.LayoutParams) sameTableDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
																layoutParams10.height = scaleHeight(360);
																layoutParams10.width = scaleWidth(600);

																LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) sameTableDialog.findViewById(R.id.dialog_line).getLayoutParams();
																layoutParams11.height = scaleHeight(8);
																layoutParams11.width = scaleWidth(400);

																FrameLayout.LayoutParams layoutParams12 = (FrameLayout.LayoutParams) sameTableDialog.findViewById(R.id.dialog_linear).getLayoutParams();
																layoutParams12.bottomMargin = scaleWidth(30);
																LinearLayout.LayoutParams layoutParams13 = (LinearLayout.LayoutParams) sameTableDialog.findViewById(R.id.dialog_btn1).getLayoutParams();
																layoutParams13.width = scaleWidth(152);
																layoutParams13.height = scaleHeight(60);
																LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) sameTableDialog.findViewById(R.id.dialog_btn2).getLayoutParams();
																layoutParams14.width = scaleWidth(152);
																layoutParams14.height = scaleHeight(60);
																layoutParams14.leftMargin = scaleWidth(30);
																LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) sameTableDialog .findViewById(R.id.dialog_title).getLayoutParams();

																layoutParams15.topMargin = scaleHeight(30);
																yesButton.setOnClickListener(new OnClickListener() {
																	public void onClick(View v) {
																		if (sameTableDialog != null && sameTableDialog.isShowing()) {
																			sameTableDialog.dismiss();
																		}
																		finish();
																		overridePendingTransition(R.anim.none,R.anim.activity_gone);

																	}
																});
															}

															// Shown only while the activity is not finishing,
															// because showing a Dialog for a finishing activity
															// can fail with a window token error.
															if (!(isFinishing())) {
																if (sameTableDialog != null && !sameTableDialog.isShowing()) {
																	sameTableDialog.show();
																}
															}
															// The same-table case answers the request with
															// action 0 instead of 1. It then lowers requestCount
															// and fetches the list again.
															JSONObject json = new JSONObject();
															try {
																json.put(JsonKeys.requestId,jsonObject.get(JsonKeys.requestId));
																json.put(JsonKeys.action, 0);
															} catch (Exception e) {
																e.printStackTrace();
															}
															MessageSender.send(json,MessageTypes.hallrCode);
															Logger.log("<<<HALLAR 333");
															gameData.requestCount--;
															requestNotifications();
														} else {
															// Different table: if PlayingActivity's handler
															// exists and isNotificationOn is set, that handler
															// first receives code 1164.
															if (PlayingActivity.gameHandler != null && gameData.isNotificationOn){ 
																Message message = new Message();
																message.what = 1164;
																	PlayingActivity.gameHandler.sendMessage(message);
															}

															JSONObject json = new JSONObject();
															json.put(JsonKeys.action, 1);
															json.put(JsonKeys.requestId, jsonObject.get(JsonKeys.requestId));
															// isFirstRun is read again at click time, and its
															// value then may differ from the one it had when the
															// dialog opened.
															if (gameData.isFirstRun) {
																JSONObject object = new JSONObject();
																object.put("data", json);
																object.put("Event", MessageTypes.hallrCode);

																Logger.log("<<<HALLAR 444");
																// With isNotificationOn set, the payload goes to the
																// running PlayingActivity as message 1167 and this
																// screen closes. Otherwise PlayingActivity is
																// started with the payload as DATA. Neither path
																// lowers requestCount.
																if (gameData.isNotificationOn) {
																	Message message = new Message();
																	message.what = 1167;
																	message.obj = object.toString();
																	PlayingActivity.gameHandler.sendMessage(message);
																	leaveGameDialog.dismiss();
																	finish();
																} else {
																	leaveGameDialog.dismiss();
																	Intent intent = new Intent(getApplicationContext(),PlayingActivity.class);
																	intent.putExtra("DATA", object.toString());
																	Activity_Notification.this.startActivity(intent);
																	overridePendingTransition(R.anim.none,R.anim.activity_gone);
																	finish();
																}
															} else {
																// When isFirstRun is false at click time, the join
																// is sent directly and the loader stays up until a
																// later 71, 1006 or 1053 message hides it.
																leaveGameDialog.dismiss();
															
																showLoading(getResources().getString(R.string.PleaseWait));
																MessageSender.send(json,MessageTypes.hallrCode);
																Logger.log("<<<HALLAR 555");
																gameData.requestCount--;
															}
														}
													} catch (Exception exp) {
														exp.printStackTrace();
													}
												}
										});

										// The confirmation dialog is shown only while the screen
										// is not finishing and only if it is not already visible.
										if (!(isFinishing())) {
											if (leaveGameDialog != null&& !leaveGameDialog.isShowing()) {
												leaveGameDialog.show();
											}
										}
									} else {
										// No confirmation is needed in this case, so requestCount
										// drops at once and PlayingActivity starts with the
										// wrapped payload.
										gameData.requestCount--;
										Intent intent = new Intent(getApplicationContext(),PlayingActivity.class);
										intent.putExtra("DATA", object.toString());
										startActivity(intent);
										overridePendingTransition(R.anim.none,R.anim.activity_gone);
										finish();
									}
								} else {
									// Direct path for joins when isFirstRun is false. The loader
									// shown here is hidden by a later 71, 1006 or 1053 message.
									showLoading(getResources().getString(R.string.PleaseWait));
									MessageSender.send(json,MessageTypes.hallrCode);
									gameData.requestCount--;
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (jsonObject.getString("t")
								.equals(JsonKeys.typeReject)) {
							// Reject-type row: sends action 1, asks for the list again at once,
							// and shows the loader, which showNotifications hides when the list
							// reply arrives. requestCount is not lowered on this path.
							JSONObject json = new JSONObject();
							try {
								json.put(JsonKeys.requestId, jsonObject.getString(JsonKeys.requestId));
								json.put(JsonKeys.action, 1);
								MessageSender.send(json,MessageTypes.hallrCode);
								Logger.log("<<<HALLAR 222");
								requestNotifications();
								showLoading(getResources().getString(R.string.PleaseWait));
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (jsonObject.get("t").equals(
								JsonKeys.typeChip)) {
							// "sfid" is the recipient of the Facebook game request. "s" is handed
							// to shareFbCallback as its recipientId and reported back after
							// success.
							String fbChampId = jsonObject.getString("sfid");
							String od = jsonObject.getString("s");
							// requestType is always JsonKeys.askFor here. Whether the askfor
							// branch below runs depends on that constant being equal to "askfor".
							String requestType = JsonKeys.askFor;

							// Each chip tap creates a new dialog and a new callback. Both register
							// with the single callbackManager, which onActivityResult feeds.
							shareDialog = new GameRequestDialog(Activity_Notification.this);
						
							shareDialog.registerCallback(
									Activity_Notification.this.callbackManager,
									new shareFbCallback(od, requestType));
							
							String msgTitle = null; 
							GameRequestContent.ActionType action = null;
							if (requestType.equals("askfor")) {
								msgTitle = "Requested Chips in Multiplayer Rummy";
								action = GameRequestContent.ActionType.ASKFOR;
							} else {
								msgTitle = "Sent you Chips in Multiplayer Rummy";
								action = GameRequestContent.ActionType.SEND;
							}

							GameRequestContent.Builder builder = new GameRequestContent.Builder();
							
							builder.setMessage(msgTitle);
							builder = builder.setTo(fbChampId);
							
							builder.setActionType(action);
							builder.setObjectId(PreferenceManager.giftObjectId);

							GameRequestContent content = builder.build();

							// The dialog's result comes back through onActivityResult and
							// callbackManager, and then reaches shareFbCallback.
							shareDialog.show(content);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}

			// Code 510 carries a row position in arg1 and declines that request with action 0. It
			// then lowers requestCount, sends an empty nrcCode message and fetches the list again.
			// If the request id lookup fails, the hallrCode message still goes out, without a
			// requestId.
			if (msg.what == 510) {
				try {
					showLoading(getResources().getString(R.string.PleaseWait));
					int index = msg.arg1;
					JSONObject json = new JSONObject();
					try {
						json.put(JsonKeys.requestId, requests.getJSONObject(index).get(JsonKeys.requestId));
						json.put(JsonKeys.action, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					MessageSender.send(json,MessageTypes.hallrCode);
					Logger.log("<<<HALLAR 333");
					gameData.requestCount--;
					MessageSender.send(new JSONObject(),MessageTypes.nrcCode);
					requestNotifications();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Code 1054 carries the request list; it is ignored once the screen is finishing.
			if (msg.what == 1054 && !isFinishing()) {
				showNotifications(msg.obj.toString());
			}
			if (msg.what == 1053) {
				
				// The loader is released and set to null before anything else. After this,
				// showLoading and hideLoading on this screen only reach their catch blocks.
				if (loadingDialog != null) {
					loadingDialog.release();
				    loadingDialog = null;
				}
				if (!isFinishing()) {
					String receivedData = msg.obj.toString();
					try {
						hideLoading();
						JSONObject jsnData = new JSONObject(receivedData);
						// Only a false success flag is acted on; a true one leaves the screen as
						// it is.
						boolean showData = jsnData.getBoolean(JsonKeys.success);
						if (showData == false) {
							// Error 1020 opens the special offer when it offers chips
							if (jsnData.has("errorCode")
									&& jsnData.getString("errorCode")
											.equals("1020")) {

								// Without offerData, or when offerData has no Chips key, the 1020
								// case falls back to the info dialog like any other error. That
								// dialog's OK button closes this screen.
								if (gameData.tracker.offerData != null) {
									if (gameData.tracker.offerData.has("Chips")) {
										Intent intent = new Intent(getApplicationContext(),SpecialOfferDontChip.class);
										startActivity(intent);
										overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
									} else {
										showInfo(jsnData.getString(JsonKeys.message));
									}
								} else {
									showInfo(jsnData.getString(JsonKeys.message));
								}
							} else {
								showInfo(jsnData.getString(JsonKeys.message));
							}
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			}
			// Code 1006 with success true hands off to PlayingActivity. A copy is sent when
			// isNotificationOn is set, because a Message still being dispatched cannot be sent
			// again. Otherwise PlayingActivity is started with the JSON as DATA. A false success
			// shows the server's message instead.
			if (msg.what == 1006) {
				try {
					JSONObject jsnData = new JSONObject(msg.obj.toString());
					if (jsnData.getBoolean(JsonKeys.success)) {

						if (gameData.isNotificationOn) {
							Message m = new Message();
							m.copyFrom(msg);

							if (PlayingActivity.gameHandler != null) {
								PlayingActivity.gameHandler.sendMessage(m);
							}

							finish();
							overridePendingTransition(R.anim.none,
									R.anim.activity_gone);
						} else {
							Intent intent = new Intent(getApplicationContext(), PlayingActivity.class);
							intent.putExtra("DATA", msg.obj.toString());
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.none,
									R.anim.activity_gone);
						}

					} else {
						showInfo(jsnData.getString(JsonKeys.message));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

		// Sizes of the root and the list. For example, with screenWidth 1080 and screenHeight 1920
		// the background becomes scaleWidth(1280) = 1920 wide by scaleHeight(720) = 1080 tall.
		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) findViewById(R.id.inbox_bk).getLayoutParams();
		layoutParams2.height = scaleHeight(720);
		layoutParams2.width = scaleWidth(1280);

		LinearLayout.LayoutParams layoutParams10 = (LinearLayout.LayoutParams) findViewById(R.id.notication_title).getLayoutParams();
		layoutParams10.topMargin = scaleHeight(20);

		LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) findViewById(R.id.inbox_title_bk).getLayoutParams();
		layoutParams11.height = scaleHeight(8);
		layoutParams11.width = scaleWidth(850);

		LinearLayout.LayoutParams layoutParams12 = (LinearLayout.LayoutParams) findViewById(R.id.inbox_patti).getLayoutParams();
		layoutParams12.height = scaleHeight(59);
		layoutParams12.width = scaleWidth(897);
		layoutParams12.topMargin = scaleHeight(30);

		FrameLayout.LayoutParams layoutParams13 = (FrameLayout.LayoutParams) findViewById(R.id.inbox_frm1).getLayoutParams();
		layoutParams13.height = scaleHeight(540);
		layoutParams13.width = scaleWidth(900);
		layoutParams13.topMargin = scaleHeight(5);

		FrameLayout.LayoutParams layoutParams14 = (FrameLayout.LayoutParams) findViewById(R.id.listView1).getLayoutParams();
		layoutParams14.height = scaleHeight(520);
		layoutParams14.leftMargin = scaleWidth(16);
		layoutParams14.rightMargin = scaleWidth(16);
		layoutParams14.bottomMargin = scaleHeight(10);

		FrameLayout.LayoutParams layoutParams15 = (FrameLayout.LayoutParams) findViewById(R.id.close_btn_inbox).getLayoutParams();
		layoutParams15.width = scaleWidth(81);
		// The close button's height also uses scaleWidth, so the button stays square.
		layoutParams15.height = scaleWidth(81);
		layoutParams15.rightMargin = scaleWidth(20);
		layoutParams15.topMargin = scaleHeight(20);
		// Shown before the first fetch; showNotifications hides it when the list reply arrives.
		showLoading(getResources().getString(R.string.PleaseWait));
		ConnectionManager.setMessageHandler(messageHandler); // the reply to this screen's first request may come before onResume
		requestNotifications();
	}

	/**
	 * Used for the 1063 chips message. It is built once and afterwards only given new text. Its
	 * sizes use screenHeight/1280 and screenWidth/720 inline, the same ratios as scaleWidth and
	 * scaleHeight. Its OK button dismisses it, lowers requestCount and finishes this screen.
	 */
	void showAlert(String title, String message) {

		if (alertDialog == null) {
			alertDialog = new Dialog(Activity_Notification.this, R.style.Theme_Transparent);
			alertDialog.setContentView(R.layout.activity_dialog);

			alertTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
			alertTitle.setTypeface(gameData.boldTypeface);
			alertMessage = (TextView) alertDialog.findViewById(R.id.dialog_message);
			alertMessage.setTypeface(gameData.boldTypeface);
			TextView yesButton = (TextView) alertDialog.findViewById(R.id.dialog_btn1);
			TextView noButton = (TextView) alertDialog.findViewById(R.id.dialog_btn2);
			yesButton.setTypeface(gameData.boldTypeface);
			noButton.setTypeface(gameData.boldTypeface);
			yesButton.setText(getResources().getString(R.string.OK));
			noButton.setText(getResources().getString(R.string.Cancel));
			alertTitle.setText(getResources().getString(R.string.Alert));

			// Example: screenHeight 1920 gives a title of 1920*36/1280 = 54 px and a message of
			// 1920*30/1280 = 45 px.
			alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.screenHeight * 36	/ 1280);
			alertMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.screenHeight * 30	/ 1280);
			yesButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.screenHeight	* 24 / 1280);
			noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, gameData.screenHeight	* 24 / 1280);
			noButton.setVisibility(View.GONE);

			FrameLayout.LayoutParams layoutParams10 = (FrameLayout.LayoutParams) alertDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			layoutParams10.height = gameData.screenWidth * 360 / 720;
			layoutParams10.width = gameData.screenHeight * 600 / 1280;

			LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_line).getLayoutParams();
			layoutParams11.height = gameData.screenWidth * 8 / 720;
			layoutParams11.width = gameData.screenHeight * 400 / 1280;

			FrameLayout.LayoutParams layoutParams12 = (FrameLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_message).getLayoutParams();
			layoutParams12.rightMargin = gameData.screenHeight * 20 / 1280;
			layoutParams12.leftMargin = gameData.screenHeight * 20 / 1280;

			FrameLayout.LayoutParams layoutParams13 = (FrameLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_linear).getLayoutParams();
			layoutParams13.bottomMargin = gameData.screenWidth * 30	/ 720;

			LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_btn1).getLayoutParams();
			layoutParams14.width = gameData.screenHeight * 152 / 1280;
			layoutParams14.height = gameData.screenWidth * 60 / 720;

			LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_btn2).getLayoutParams();
			layoutParams15.width = gameData.screenHeight * 152 / 1280;
			layoutParams15.height = gameData.screenWidth * 60 / 720;
			layoutParams15.leftMargin = gameData.screenHeight * 30 / 1280;

			LinearLayout.LayoutParams layoutParams16 = (LinearLayout.LayoutParams) alertDialog .findViewById(R.id.dialog_title).getLayoutParams();
			layoutParams16.topMargin = gameData.screenWidth * 30 / 720;
			yesButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}
					gameData.requestCount--;
					finish();
				}
			});
		}
		// String.valueOf turns a null title or message into the text "null" instead of throwing.
		alertTitle.setText(String.valueOf(title));
		alertMessage.setText(String.valueOf(message));
		if (!(isFinishing())) {
			if (alertDialog != null && !alertDialog.isShowing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Walks the view tree depth first, starting from the last child. It sets resource 0 as every
	 * background and as each ImageView's image, which drops those drawables from the views. A
	 * failure on one view is printed or ignored and the walk goes on.
	 */
	private void clearBackgrounds(ViewGroup view) {
		if (view == null) {
			return;
		}
		try {
			view.setBackgroundResource(0);
		} catch (Exception e) {
		}

		for (int i = view.getChildCount() - 1; i >= 0; i--) {
			View v = view.getChildAt(i);

			if (v instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) v);
			} else {
				if (v != null) {
					try {
						if (v instanceof ImageView){
							try {
								((ImageView) v).setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						v.setBackgroundResource(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Teardown order: clear the drawables under main_frame, then drop queued handler messages
		// and null the static handler, then dismiss any dialog still showing, then release the
		// loader. Dismissing the dialogs keeps their windows from outliving the activity.
		super.onDestroy();

		try {
			FrameLayout frm = (FrameLayout) findViewById(R.id.main_frame);
			clearBackgrounds(frm);
		} catch (Exception e) {
		}
		try {
			if (messageHandler != null) {
				messageHandler.removeCallbacksAndMessages(null);
				messageHandler = null;
			}
		} catch (Exception exp) {
		}

		if (leaveGameDialog != null && leaveGameDialog.isShowing()) {// Leave dialog while joining to new table
			leaveGameDialog.dismiss();
		}
		if (pendingDialog != null && pendingDialog.isShowing()) {
			pendingDialog.dismiss();
		}
		if (sameTableDialog != null && sameTableDialog.isShowing()) {
			sameTableDialog.dismiss();
		}
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}

		try {
			if (loadingDialog != null) {
				loadingDialog.release();
			    loadingDialog = null;
			}
				
			// background and closeButton are assigned in onCreate; any failure while clearing them
			// is only printed.
			background.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Scales a length from the 720 design axis using screenWidth. For example, screenWidth 1080
	 * and val 60 give 1080*60/720 = 90. Integer division drops any remainder.
	 */
	final int scaleHeight(int val)
	{
		return ((gameData.screenWidth*val)/720);
	}

	/**
	 * Scales a length from the 1280 design axis using screenHeight. For example, screenHeight 1920
	 * and val 152 give 1920*152/1280 = 228.
	 */
	final int scaleWidth(int val)
	{
		return ((gameData.screenHeight*val)/1280);
	}

	/**
	 * Built once. Each call resets the message and rebinds OK, whose click finishes the screen and
	 * then dismisses the dialog. The message margins and bottom margin use gameData's own
	 * scaleHeight and scaleWidth rather than this class's helpers.
	 */
	final void showInfo(String message) {
		if (infoDialog == null) {
			infoDialog = new Dialog(Activity_Notification.this,R.style.Theme_Transparent);
			infoDialog.setContentView(R.layout.activity_dialog);

			TextView dialogTitle = (TextView) infoDialog.findViewById(R.id.dialog_title);
			dialogTitle.setTypeface(gameData.boldTypeface);
			infoMessage = (TextView) infoDialog.findViewById(R.id.dialog_message);
			infoMessage.setTypeface(gameData.boldTypeface);
			infoOkButton = (TextView) infoDialog.findViewById(R.id.dialog_btn1);
			TextView noButton = (TextView) infoDialog.findViewById(R.id.dialog_btn2);
			infoOkButton.setTypeface(gameData.boldTypeface);
			noButton.setTypeface(gameData.boldTypeface);
			infoOkButton.setText(getResources().getString(R.string.OK));
			noButton.setText(getResources().getString(R.string.No));
			dialogTitle.setText(getResources().getString(R.string.Info));

			dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
			infoMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(28));
			infoOkButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,scaleWidth(24));
			noButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			noButton.setVisibility(View.GONE);

			FrameLayout.LayoutParams layoutParams11 = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_frame1).getLayoutParams();
			layoutParams11.height = scaleHeight(360);
			layoutParams11.width = scaleWidth(600);

			LinearLayout.LayoutParams layoutParams12 = (LinearLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_line).getLayoutParams();
			layoutParams12.height = scaleHeight(8);
			layoutParams12.width = scaleWidth(400);
			
			FrameLayout.LayoutParams layoutParams10 = (FrameLayout.LayoutParams) infoDialog.findViewById(R.id.dialog_message).getLayoutParams();
			layoutParams10.rightMargin = gameData.scaleHeight(15);
			layoutParams10.leftMargin = gameData.scaleHeight(15);

			FrameLayout.LayoutParams layoutParams13 = (FrameLayout.LayoutParams) infoDialog .findViewById(R.id.dialog_linear).getLayoutParams();
			layoutParams13.bottomMargin = gameData.scaleWidth(30);

			LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) infoDialog .findViewById(R.id.dialog_btn1).getLayoutParams();
			layoutParams14.width =scaleWidth(152);
			layoutParams14.height = scaleHeight(60);

			LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) infoDialog .findViewById(R.id.dialog_btn2).getLayoutParams();
			layoutParams15.width = scaleWidth(152);
			layoutParams15.height = scaleHeight(60);
			layoutParams15.leftMargin = scaleWidth(30);

			LinearLayout.LayoutParams layoutParams16 = (LinearLayout.LayoutParams) infoDialog .findViewById(R.id.dialog_title).getLayoutParams();

			layoutParams16.topMargin = scaleHeight(30);

		}
		infoMessage.setText(String.valueOf(message));
		// Rebound on every call, and it reads fields rather than captured locals, so it acts on
		// the current infoDialog.
		infoOkButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				infoOkButton.startAnimation(clickAnimation);

				finish();
				overridePendingTransition(R.anim.none, R.anim.activity_gone);
				
				if (infoDialog != null && infoDialog.isShowing()) {
					infoDialog.dismiss();
				}
			}
		});

		if (!(isFinishing())) {
			if (infoDialog != null && !infoDialog.isShowing()) {
				infoDialog.show();
			}
		}
	}

	/**
	 * Back skips the default handling and closes with the same transition as the close button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);
	}

	/*
	 * Shows the received requests; the first request of each type is
	 * flagged for the adapter.
	 */
	protected final void showNotifications(String respose) {
		// The loader is hidden first, even when the parsing below fails.
		hideLoading();
		try {
			JSONObject jsonData = new JSONObject(respose);
			// Expects data.requests and data.sent arrays. If requests is missing, nothing changes.
			// If only sent is missing, requests has already been replaced, but the list view is
			// not rebuilt.
			requests = jsonData.getJSONObject(JsonKeys.data).getJSONArray("requests");
			JSONArray sent = jsonData.getJSONObject(JsonKeys.data).getJSONArray("sent");

			// arr runs parallel to requests, and only the first row of each of the four types gets
			// true. For example, types [join, chip, join, accept] give [true, true, false, true].
			// Rows of any other type stay false.
			boolean arr[] = new boolean[requests.length()];
			int joinFlag = 0, acceptFlag = 0, chipFlag = 0, rejectFlag = 0;
			if (requests.length() > 0) {
				noDataText.setVisibility(View.GONE);

				for (int i = 0; i < requests.length(); i++) {
					if (requests.getJSONObject(i).getString(JsonKeys.type)
							.equals(JsonKeys.typeJoin)) {
						joinFlag++;
						if (joinFlag == 1)
							arr[i] = true;
						else
							arr[i] = false;
					} else if (requests.getJSONObject(i).getString(
							JsonKeys.type).equals(JsonKeys.typeAccept)) {
						acceptFlag++;
						if (acceptFlag == 1)
							arr[i] = true;
						else
							arr[i] = false;
					} else if (requests.getJSONObject(i).getString(
							JsonKeys.type).equals(JsonKeys.typeChip)) {
						chipFlag++;
						if (chipFlag == 1)
							arr[i] = true;
						else
							arr[i] = false;
					} else if (requests.getJSONObject(i).getString(
							JsonKeys.type).equals(JsonKeys.typeReject)) {
						rejectFlag++;
						if (rejectFlag == 1)
							arr[i] = true;
						else
							arr[i] = false;
					}
				}

				Logger.log("<<<<<<<<<AAAAAAAAAAAA:" + requests.toString());

				adapter = new NotificationAdapter(this, requests, arr, messageHandler);
				listView.setAdapter(adapter);

				if (!(requests.length() > 0)) {
					listView.setAdapter(null);
					noDataText.setText("No New Notifications");
					gameData.requestCount = 0;
					noDataText.setVisibility(View.VISIBLE);
				}
			} else {
				// Empty list: the adapter is removed, the placeholder is shown, and requestCount
				// is set to 0.
				listView.setAdapter(null);
				noDataText.setText("No New Notifications");
				gameData.requestCount = 0;
				noDataText.setVisibility(View.VISIBLE);
			}

			// Dashboard's handler gets 1978 after every parsed reply; PlayingActivity's handler
			// gets 1083 only when isNotificationOn is set. A fresh Message is created for each
			// send, because a sent Message cannot be sent again.
			Message message = new Message();
			message.what = 1978;
			if (Dashboard.uiHandler != null)
				Dashboard.uiHandler.sendMessage(message);

			message = new Message();
			message.what = 1083;
			if (PlayingActivity.gameHandler != null && gameData.isNotificationOn)
				PlayingActivity.gameHandler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared gameServer at this screen and installs messageHandler again each time
		// the screen comes back to the foreground.
		gameData.gameServer.context = this;
		gameData.gameServer.activity = this;
		ConnectionManager.setMessageHandler(messageHandler);

		/*
		 * Check for active network connection if not, go to Maintenance
		 * activity.
		 */
		if ((PreferenceManager.isNetworkConnected() == false && gameData.isRejoinOn == false)) {
			
			// Only taken when there is no network and isRejoinOn is false. This screen is not
			// finished.
			Intent intent = new Intent(this, Maintenance.class);
			// The Maintenance screen starts in a new task with value 1, and this screen stays open
			// underneath it.
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft,R.anim.none);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so that the game-request dialog's result reaches the callback registered on
		// callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the row's "s" value as recipientId, plus the request type, for the report sent after a
	 * successful game request. Cancel and error do nothing.
	 */
	class shareFbCallback implements FacebookCallback {
		String recipientId, requestType;

		shareFbCallback(String recipientId, String requestType) {
			this.recipientId = recipientId;
			this.requestType = requestType;
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException exception) {

		}

		@Override
		public void onSuccess(Object result) {
			GameRequestDialog.Result Fbresult = (GameRequestDialog.Result) result;
			// Nothing is sent when the request id is null. Otherwise it goes out as "reqId", with the
			// single recipient in a one-element array.
			if (Fbresult.getRequestId() != null) {
				try {
					JSONObject json = new JSONObject();
					JSONArray requestIds = new JSONArray();
					requestIds.put(recipientId);
					json.put(JsonKeys.receiverIds, requestIds);
					json.put("reqId", Fbresult.getRequestId());

					// A request type equal to "askfor" is reported as "ask"; any other type is
					// reported as "send".
					if (requestType.equals("askfor")) {
						json.put(JsonKeys.type, "ask");
					} else {
						json.put(JsonKeys.type, "send");
					}
					MessageSender.send(json,MessageTypes.scfbCode);
				} catch (Exception exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	/**
	 * The game-request dialog from the last chip tap; each tap replaces it.
	 */
	GameRequestDialog shareDialog;
	CallbackManager callbackManager;

	/**
	 * Static, so it can be called without an instance. It sends an empty nrdCode request, and any
	 * reply comes back through the handler set on ConnectionManager.
	 */
	public static void requestNotifications() {
		MessageSender.send(new JSONObject(),MessageTypes.nrdCode);
	}

	/**
	 * Both loader helpers swallow failures, including the null loadingDialog left behind after a
	 * 1053 reply.
	 */
	final void hideLoading() {
		try {
			loadingDialog.hide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showLoading(String loadingData) {
		try {
			// String.valueOf shows a null text as "null" rather than throwing.
			loadingDialog.showMessage(String.valueOf(loadingData));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
