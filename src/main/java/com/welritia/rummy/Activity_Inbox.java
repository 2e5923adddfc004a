/*
 * Shows the player's inbox list and, for a chosen entry, either a news dialog or a chat dialog,
 * all driven by messages that reach one static Handler. onResume registers that handler with
 * ConnectionManager and calls fetchInbox, which shows the loader and sends a ggchCode request. A
 * 1089 message rebuilds the RequestState rows and hands them, along with the handler, to
 * InboxAdapter. A 500 message picks a row by arg1, requests its thread with gcthCode and sets
 * replyPending, so the later 1090 message fills chatMessages and opens the chat dialog. Rows
 * flagged as news show the news dialog instead. Every size is scaled from a 1280×720 design
 * against the GameConfig screen dimensions.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import app.adapter.InboxAdapter;
import app.config.ChatMessage;
import app.config.RequestState;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.MessageSender;
import utils.MessageTypes;
import utils.JsonKeys;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;
import utils.TimeFormatter;

/**
 * Activity that shows the inbox: messages, news and a chat dialog for replies.
 */
public class Activity_Inbox extends Activity {

	/**
	 * Rows of the current inbox, replaced on each 1089 message; the arg1 of a 500 message is an
	 * index into this list.
	 */
	ArrayList<RequestState> messages = new ArrayList<>();

	GameConfig appConfig = GameConfig.getInstance();
	ListView listView;
	/**
	 * Static so code outside this activity can reach it; onDestroy clears its queue and sets it
	 * back to null.
	 */
	public static Handler handler;
	InboxAdapter adapter;
	/**
	 * Gate for the 1090 branch: the chat dialog is only built or shown while this is true. A 500
	 * message sets it, news rows clear it and closing the chat clears it.
	 */
	boolean replyPending = false;
	com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions; // Photo Option
	Dialog messageDialog = null;
	ArrayList<ChatMessage> chatMessages = new ArrayList<>();
	TextView chatTitle, newsMessage;
	ListView chatList;
	EditText messageInput;
	Button chatCloseButton, sendButton;
	ChatAdapter chatAdapter = null;
	/**
	 * Sender id of the row picked by the last 500 message; used as friendIdKey for gcthCode, as
	 * recipientIdKey for outgoing chat, and to filter incoming 1072 messages.
	 */
	String currentFriendId = "";
	/**
	 * When true, every message this handler receives is also copied to
	 * PlayingActivity.gameHandler, provided notifications are on.
	 */
	boolean isFromTable;
	Dialog newsDialog;
	ImageView closeButton;
	FrameLayout inboxFrame;
	TextView emptyText;
	Animation clickAnimation;
	ProgressDialog2 loader;
	/**
	 * Extra enlargement applied only to the chat dialog and its rows, on top of the screen
	 * scaling.
	 */
	float scaleFactor = 1.3f;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inbox);

		loader = new ProgressDialog2(this);
		// Defaults to false when the launching intent has no such extra.
		isFromTable = getIntent().getBooleanExtra("isFromTable", false);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.button_click);

		closeButton = (ImageView) findViewById(R.id.close_btn_inbox);
		inboxFrame = (FrameLayout) findViewById(R.id.inbox_bk);

		// The click animation is started, but finish() is called straight away, so the exit
		// transition follows at once.
		closeButton.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation") @Override public final void onClick(View v) {

				closeButton.startAnimation(clickAnimation);
				Activity_Inbox.this.finish();
				Activity_Inbox.this.overridePendingTransition(R.anim.none,
						R.anim.activity_gone);
			}
		});

		/** Profile Pics **/
		com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
		// Avatars are drawn as circles, photo_profile stands in while loading, for an empty URI
		// and on failure, and bitmaps are cached in memory; ChatAdapter passes these options to
		// every avatar load.
		builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
		builder.showImageOnLoading(R.drawable.photo_profile);
		builder.showImageForEmptyUri(R.drawable.photo_profile);
		builder.showImageOnFail(R.drawable.photo_profile);
		builder.cacheInMemory(true);
		imageOptions = builder.build();
		/** Profile Pics **/

		TextView title = (TextView) findViewById(R.id.notication_title);
		title.setTypeface(appConfig.boldTypeface);

		emptyText = (TextView) findViewById(R.id.message_nulldata);
		emptyText.setTypeface(appConfig.boldTypeface);
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(35));
		emptyText.setText(R.string.Opps_there_are_no_message_available);

		// Each branch below is a separate if rather than else-if, so one message runs every branch
		// whose code matches. Returning false also lets the Handler's own handleMessage run, which
		// does nothing for a plain Handler.
		handler = new Handler(new Callback() { @SuppressWarnings("deprecation")
		@Override public final boolean handleMessage(Message msg) {


			// A 70 message only shows the "please wait" loader.
			if (msg.what == 70) {

				String msgString = getString(R.string.Re_establishing_lost_connection);
				showLoader();
			}

			// A 71 or 1006 message hides the loader; any failure while hiding is printed and
			// ignored.
			if (msg.what == 71
					|| msg.what == 1006) {
				try {
					loader.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (msg.what == 500) {

				try {
						String waitMsg = getResources().getString(R.string.PleaseWait);
						showLoader();

						// arg1 indexes messages. An index out of range throws here, and the catch
						// below then skips both the request and the dialog.
						JSONObject extra = messages.get(msg.arg1).extra;
						// The chosen sender becomes the chat partner for the whole dialog that may
						// follow.
						currentFriendId = extra.getString(JsonKeys.senderIdKey).toString();
						JSONObject json = new JSONObject();
						json.put(JsonKeys.friendIdKey, currentFriendId);
						MessageSender.send(json, MessageTypes.gcthCode);
						appConfig.unreadChatCount = 0;
						// Set before the news check, so a normal row leaves it true and the coming
						// 1090 reply opens the chat dialog.
						replyPending = true;

					// total is 1 only when the 1089 entry had flagKey "1". Such rows cancel the
					// pending chat and show their message text in the news dialog, even though
					// gcthCode has already been sent.
					if (messages.get(msg.arg1).total == 1) {
						replyPending = false;
						String message = messages.get(msg.arg1).extra.getString(JsonKeys.messageKey);

						// The news dialog and its views are built once. Later news rows only
						// replace the text in newsMessage.
						if (newsDialog == null) {
							newsDialog = new Dialog(Activity_Inbox.this, R.style.Theme_Transparent);
							newsDialog.setContentView(R.layout.dialog_news);
							newsDialog.setCancelable(false);

							TextView title = (TextView) newsDialog.findViewById(R.id.dialog_title);
							title.setTypeface(appConfig.boldTypeface);

							newsMessage = (TextView) newsDialog.findViewById(R.id.dialog_message);
							newsMessage.setTypeface(appConfig.boldTypeface);

							TextView ok = (TextView) newsDialog.findViewById(R.id.dialog_btn1);
							ok.setTypeface(appConfig.boldTypeface);
							ok.setText(getResources().getString(R.string.OK));

							title.setText(getResources().getString(R.string.News));

							//Textsize
							title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
							newsMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(26));
							ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));

							//LayoutPrams
							TextView tv = (TextView) newsDialog.findViewById(R.id.dialog_message);
							FrameLayout.LayoutParams tp = (FrameLayout.LayoutParams) tv.getLayoutParams();
							tp.leftMargin = scaleWidth(20);
							tp.rightMargin = scaleWidth(20);

							View scroll = newsDialog.findViewById(R.id.news_scroll);
							FrameLayout.LayoutParams sp = (FrameLayout.LayoutParams) scroll.getLayoutParams();
							sp.height = scaleHeight(160);
							sp.width = scaleWidth(550);

							View mainFrame = newsDialog.findViewById(R.id.dialog_frame1);
							FrameLayout.LayoutParams mp = (FrameLayout.LayoutParams) mainFrame.getLayoutParams();
							mp.height = scaleHeight(360);
							mp.width = scaleWidth(600);

							View line = (View) newsDialog.findViewById(R.id.dialog_line);
							LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line.getLayoutParams();
							lp.height = scaleHeight(8);
							lp.width = scaleWidth(400);

							View linear = newsDialog.findViewById(R.id.dialog_linear);
							FrameLayout.LayoutParams ln = (FrameLayout.LayoutParams) linear.getLayoutParams();
							ln.bottomMargin = scaleWidth(30);

							View btn = newsDialog.findViewById(R.id.dialog_btn1);
							LinearLayout.LayoutParams btnParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
							btnParam.width = scaleWidth(152);
							btnParam.height = scaleHeight(60);

							TextView newsTitle = (TextView) newsDialog.findViewById(R.id.dialog_title);
							LinearLayout.LayoutParams np = (LinearLayout.LayoutParams) newsTitle.getLayoutParams();
							np.topMargin = scaleHeight(30);

							// OK closes the news dialog and also leaves the inbox.
							ok.setOnClickListener(new OnClickListener() { @Override public void onClick(View view) {
								if (newsDialog != null && newsDialog.isShowing()) {
									newsDialog.dismiss();
								}
								Activity_Inbox.this.finish();
								Activity_Inbox.this.overridePendingTransition(R.anim.none,
										R.anim.activity_gone);
							}
							});
						}

						newsMessage.setText(String.valueOf(message));
						// A dialog is not shown while the activity is finishing, since showing a
						// window for a finishing activity can fail.
						if (!Activity_Inbox.this.isFinishing()) {
							if (newsDialog != null && !newsDialog.isShowing()) {
								newsDialog.show();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A 1091 message re-requests the inbox, which shows the loader again.
			if (msg.what == 1091) {

				fetchInbox();
			}

			if (msg.what == 508) {
				try {
					String waitMsg = getResources().getString(R.string.PleaseWait);
					showLoader();

					// obj must be a JSON string. It is forwarded unchanged as dcmCode and then
					// followed by an empty ggchCode request.
					JSONObject json = new JSONObject(msg.obj.toString());
					MessageSender.send(json, MessageTypes.dcmCode);
					JSONObject j = new JSONObject();
					MessageSender.send(j, MessageTypes.ggchCode);
					appConfig.unreadChatCount = 0;
				} catch (Exception e) {
					e.printStackTrace();
				}

				// After two seconds the loader is hidden and the inbox is requested again; the
				// one-second ticks do nothing.
				new CountDownTimer(2000, 1000) { @Override public void onTick(long stopped) {}

					@Override public void onFinish() {

						try {
							loader.hide();
						} catch (Exception e) {
							e.printStackTrace();
						}
						fetchInbox();
					}
				}.start();
			}

			// A 1090 message always hides the loader but only builds the chat when a 500 row set
			// replyPending.
			if (msg.what == 1090) {

				try {
					loader.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (replyPending) {
					final String msgString = msg.obj.toString();

					// The chat dialog and its listeners are created once and kept for later
					// threads; each 1090 reply only reloads the messages.
					if (messageDialog == null) {
						messageDialog = new Dialog(Activity_Inbox.this, R.style.Theme_Transparent);
						messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						messageDialog.setContentView(R.layout.buddies_hub_message_screen);
						messageDialog.setCancelable(false);

						FrameLayout mainFrame = (FrameLayout) messageDialog.findViewById(R.id.main_frame);

						chatTitle = (TextView) messageDialog.findViewById(R.id.title);
						chatList = (ListView) messageDialog.findViewById(R.id.listview);
						messageInput = (EditText) messageDialog.findViewById(R.id.edit);
						chatCloseButton = (Button) messageDialog.findViewById(R.id.close_btn);
						sendButton = (Button) messageDialog.findViewById(R.id.send_btn);

						chatTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(35));
						messageInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(30));
						chatCloseButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(30));
						sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(30));

						chatTitle.setTypeface(appConfig.boldTypeface);
						messageInput.setTypeface(appConfig.boldTypeface);
						chatCloseButton.setTypeface(appConfig.boldTypeface);
						sendButton.setTypeface(appConfig.boldTypeface);

						messageInput.setPadding(scaleWidth(10), 0, scaleWidth(10), 0);
						messageInput.setImeOptions(EditorInfo.IME_ACTION_SEND);

						LinearLayout.LayoutParams ln;
						LinearLayout.LayoutParams ltp2;
						LinearLayout.LayoutParams ltp4;
						LinearLayout.LayoutParams ltp5;

						// Set Size
						int mainWidth = (int) (scaleFactor * (appConfig.screenHeight * 580 / 1280));
						int mainHeight = mainWidth * 532 / 580;

						FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(mainWidth,
								mainHeight, Gravity.CENTER);
						mainFrame.setLayoutParams(mp);
						// ===============================================

						int titleTopMargin = mainHeight * 30 / 445;
						ln = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						ln.topMargin = titleTopMargin;
						chatTitle.setLayoutParams(ln);
						// ===============================================

						// MessageList Size
						int messageWidth = (int) (scaleFactor * (appConfig.screenHeight * (450 + 90) / 1280));
						int messageHeight = messageWidth * (205 + 88) / (450 + 90);

						ltp2 = new LinearLayout.LayoutParams(messageWidth, messageHeight);
						ltp2.topMargin = appConfig.screenWidth * 35 / 720;
						chatList.setLayoutParams(ltp2);

						// ===============================================

						// EditText layout
						int editWidth = (int) (scaleFactor * (appConfig.screenHeight * (450 + 90) / 1280));
						int editHeight = editWidth * (40 + 13) / (450 + 90);

						ltp4 = new LinearLayout.LayoutParams(editWidth, editHeight);
						ltp4.topMargin = appConfig.screenWidth * 5 / 720;
						messageInput.setLayoutParams(ltp4);

						// ===============================================

						// Button Layout
						int buttonWidth = (int) (scaleFactor * (appConfig.screenHeight * (140 + 35) / 1280));
						int buttonHeight = buttonWidth * 83 / 175;

						ltp5 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
						chatCloseButton.setLayoutParams(ltp5);

						// A new params object is made so the left margin applies only to the send
						// button and not also to the close button.
						ltp5 = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
						ltp5.leftMargin = appConfig.screenHeight * 18 / 1280;
						sendButton.setLayoutParams(ltp5);

						//===========================================
						chatCloseButton.setOnClickListener(new OnClickListener() { @Override
						public void onClick(View v) {

							// Clearing the flag stops a later 1090 reply from reopening the
							// dialog. Nulling chatAdapter makes the 1072 branch ignore incoming
							// messages until the next open.
							replyPending = false;

							try {
								JSONObject json = new JSONObject();
								json.put(JsonKeys.friendIdKey, currentFriendId);
								MessageSender.send(json, MessageTypes.gcthCode);
								appConfig.unreadChatCount = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}

							chatAdapter = null;
							if (messageDialog != null && messageDialog.isShowing()) {
								messageDialog.dismiss();
							}
						}
						});

						// The keyboard's send action does the same as the send button and also
						// hides the keyboard. It returns true for the send action even when the
						// text is blank, and false for other actions.
						messageInput.setOnEditorActionListener(new OnEditorActionListener() {
							@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
								if (actionId == EditorInfo.IME_ACTION_SEND) {


									String message = "";
									// send pcCode

									if (messageInput.getText().toString().trim().length() > 0) {
										ChatMessage sentMessage = new ChatMessage();
										sentMessage.imageUrl = appConfig.myAvatar;
										sentMessage.message = messageInput.getText().toString().trim();
										sentMessage.userName = PreferenceManager.getPlayerName();
										// The local copy is stamped with the current time in GMT,
										// using the same pattern as the 1072 branch, so
										// ChatAdapter parses both alike.
										DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
										sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
										Date currentTime = Calendar.getInstance().getTime();
										message = sdf.format(currentTime);
										Logger.log("<<<<<< CURRENT TIME:: " + message);

										sentMessage.time = message;
										// The message is added to the list and shown before it is
										// sent as pcCode.
										chatMessages.add(sentMessage);
										if (chatAdapter != null) {
											chatAdapter.notifyDataSetChanged();
										}

										JSONObject json = new JSONObject();
										try {
											json.put(JsonKeys.recipientIdKey, currentFriendId);
											json.put(JsonKeys.messageKey, messageInput.getText().toString().trim());
										} catch (Exception e) {
											e.printStackTrace();
										}
										MessageSender.send(json, MessageTypes.pcCode);

										messageInput.setText("");

										InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										iMM.hideSoftInputFromWindow(messageInput.getWindowToken(),
												InputMethodManager.HIDE_NOT_ALWAYS);
									}
									return true;
								}
								return false;
							}
						});

						// Same as the keyboard send action, except the keyboard stays open.
						sendButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View assId) {

							String message = "";
							if (messageInput.getText().toString().trim().length() > 0) {
								ChatMessage sentMessage = new ChatMessage();
								sentMessage.imageUrl = appConfig.myAvatar;
								sentMessage.message = messageInput.getText().toString().trim();
								sentMessage.userName = PreferenceManager.getPlayerName();
								DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
								sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
								Date currentTime = Calendar.getInstance().getTime();
								message = sdf.format(currentTime);
								Logger.log("<<<<<< CURRENT TIME:: " + message);

								sentMessage.time = message;
								chatMessages.add(sentMessage);
								if (chatAdapter != null) {
									chatAdapter.notifyDataSetChanged();
								}

								JSONObject json = new JSONObject();
								try {
									json.put(JsonKeys.recipientIdKey, currentFriendId);
									json.put(JsonKeys.messageKey, messageInput.getText().toString().trim());
								} catch (Exception e) {
									e.printStackTrace();
								}
								MessageSender.send(json, MessageTypes.pcCode);

								messageInput.setText("");
							}
						}
						});
					}

					// Each reply starts the thread from scratch: the input is emptied, the list is
					// cleared and the old adapter is dropped.
					messageInput.setText("");
					chatMessages.clear();
					chatAdapter = null;

					try {
						// Entries come from the "data" array using the keys fu, fun, m and cd. If
						// parsing fails part-way, the entries added so far are still shown, and
						// the reverse is skipped.
						JSONObject dataObj = new JSONObject(msgString);
						JSONArray data = dataObj.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							ChatMessage chat = new ChatMessage();
							// The player's own entries take the local image. Pictures containing
							// "facebook" are used as given; others are prefixed with baseUrl unless they
							// contain "uploads", which the adapter prefixes.
							if (data.getJSONObject(i).getString("fu").equals(PreferenceManager.getPlayerId())) {
								chat.imageUrl = appConfig.myAvatar;
							} else if (data.getJSONObject(i).getString(JsonKeys.picKey).contains("facebook")) {
								chat.imageUrl = data.getJSONObject(i).getString(JsonKeys.picKey);
							} else {
								chat.imageUrl = (data.getJSONObject(i).getString(JsonKeys.picKey).contains("uploads") ? "" : appConfig.baseUrl)+data.getJSONObject(i).getString(JsonKeys.picKey);
							}
							chat.userName = data.getJSONObject(i).getString("fun");
							chat.message = data.getJSONObject(i).getString("m");
							chat.time = data.getJSONObject(i).getString("cd");
							chatMessages.add(chat);
						}

						// Reverses the server order once. Messages sent or received afterwards are
						// appended at the end.
						Collections.reverse(chatMessages);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// The adapter wraps chatMessages itself, so later add() calls plus
					// notifyDataSetChanged() show up without a rebuild.
					chatAdapter = new ChatAdapter(Activity_Inbox.this, chatMessages);
					chatList.setAdapter(chatAdapter);
					if (messageDialog != null && !messageDialog.isShowing()) {
						messageDialog.show();
					}
				}
			}

			// A 1072 message is used only while a chat adapter exists, and only when its fuid
			// equals currentFriendId; messages from anyone else are dropped.
			if (msg.what == 1072) {

				if (chatAdapter != null) {
					try {
						String msgString = msg.obj.toString();
						JSONObject jsonObject = new JSONObject(msgString);
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.getString("fuid").equals(currentFriendId)) {
							ChatMessage chat = new ChatMessage();
							// pp is stored as given. ChatAdapter prefixes baseUrl when the path
							// contains "uploads".
							chat.imageUrl = data.getString("pp");
							chat.message = data.getString("m");
							chat.userName = data.getString("fun");
							DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
							sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date currentTime = Calendar.getInstance().getTime();
							// The time is the local receive time in GMT, not a time taken from the
							// message.
							chat.time = sdf.format(currentTime);

							chatMessages.add(chat);
							if (chatAdapter != null) {
								chatAdapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			if (msg.what == 1089) {

				try {
					loader.hide();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {

					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONArray friendList = jsonObject.getJSONArray(JsonKeys.messagesKey);
					// There is one flag per server entry. It is true only for the first unread and
					// the first read entry. For read statuses [0,0,1,0,1] this gives
					// [true,false,true,false,false]; InboxAdapter receives it with the rows.
					boolean[] values = new boolean[friendList.length()];

					if (friendList.length() > 0) {

						// A fresh list replaces the field, and a new InboxAdapter is built below
						// for it.
						messages = new ArrayList<>();
						int i, uCount = 0, rCount = 0;
						for (i = 0; i < friendList.length(); i++) {

							if (friendList.getJSONObject(i).getInt(JsonKeys.readStatusKey) == 0) {
								uCount++;
								if (uCount == 1) {
									values[i] = true;
								} else {
									values[i] = false;
								}

								RequestState msg1 = new RequestState();
								// count is 1 for unread and 0 for read entries. total is 1 when
								// flagKey equals "1", which the 500 branch treats as news.
								msg1.count = 1;
								msg1.text = getResources().getString(R.string.UnreadMessages);
								msg1.extra = friendList.getJSONObject(i);
								if (friendList.getJSONObject(i).has(JsonKeys.flagKey) && friendList.getJSONObject(i).getString(JsonKeys.flagKey).equals("1")) {
									msg1.total = 1;
								} else {
									msg1.total = 0;
								}

								messages.add(msg1);


							} else if (friendList.getJSONObject(i).getInt(JsonKeys.readStatusKey) == 1) {
								rCount++;
								if (rCount == 1) {
									values[i] = true;
								} else {
									values[i] = false;
								}

								RequestState msg1 = new RequestState();
								msg1.count = 0;
								msg1.text = getResources().getString(R.string.Inbox);
								if (friendList.getJSONObject(i).has(JsonKeys.flagKey) && friendList.getJSONObject(i).getString(JsonKeys.flagKey).equals("1")) {
									msg1.total = 1;
								} else {
									msg1.total = 0;
								}

								msg1.extra = friendList.getJSONObject(i);
								messages.add(msg1);
							}

						}

						emptyText.setVisibility(View.GONE);
						adapter = new InboxAdapter(Activity_Inbox.this, messages, handler, values);
						listView.setAdapter(adapter);
					} else {
						// An empty array shows the empty-inbox text and detaches the list adapter.
						emptyText.setVisibility(View.VISIBLE);
						listView.setAdapter(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Forwarding covers every message reaching this handler, not only the codes handled
			// above. copyFrom makes a new Message, because the one being handled cannot be queued
			// again.
			if (isFromTable) {
				if (PlayingActivity.gameHandler != null) {
					if (appConfig.isNotificationOn) {
						Message notification = new Message();
						notification.copyFrom(msg);
						PlayingActivity.gameHandler.sendMessage(notification);
					}
				}
			}
			return false;
		}
		});

		// The handler is created before this assignment, but it only uses listView for 1089
		// messages, which follow the fetch in onResume.
		listView = (ListView) findViewById(R.id.listView1);

		/**[****************************************************************************************]
		 [*                                    Applying Responsive Design                          *]
		 [****************************************************************************************]*/

		// background layout ========================
		FrameLayout backFrame = (FrameLayout) findViewById(R.id.inbox_bk);
		FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) backFrame
				.getLayoutParams();
		// Full design size 1280×720: scaleWidth(1280) becomes screenHeight and scaleHeight(720)
		// becomes screenWidth.
		fp.height = scaleHeight(720);
		fp.width = scaleWidth(1280);

		// title layout ========================
		TextView inbox_title = (TextView) findViewById(R.id.notication_title);
		LinearLayout.LayoutParams titleParam = (LinearLayout.LayoutParams) inbox_title
				.getLayoutParams();
		titleParam.topMargin = scaleHeight(20);

		// Line ======================
		View inbox_title_bk = (View) findViewById(R.id.inbox_title_bk);
		LinearLayout.LayoutParams inbox_title_bk_Param = (LinearLayout.LayoutParams) inbox_title_bk
				.getLayoutParams();
		inbox_title_bk_Param.height = scaleHeight(8);
		inbox_title_bk_Param.width = scaleWidth(850);

		// Title Patti======================
		View inbox_patti = findViewById(R.id.inbox_patti);
		LinearLayout.LayoutParams inbox_pattiParam = (LinearLayout.LayoutParams) inbox_patti
				.getLayoutParams();
		inbox_pattiParam.height = scaleHeight(59);
		inbox_pattiParam.width = scaleWidth(897);
		inbox_pattiParam.topMargin = scaleHeight(30);

		// inbox_frm1 ======================
		View inbox_frm1 = findViewById(R.id.inbox_frm1);
		FrameLayout.LayoutParams inbox_frm1param = (FrameLayout.LayoutParams) inbox_frm1
				.getLayoutParams();
		inbox_frm1param.height = scaleHeight(540);
		inbox_frm1param.width = scaleWidth(900);
		inbox_frm1param.topMargin = scaleHeight(5);

		// list View ======================
		ListView listview1 = (ListView) findViewById(R.id.listView1);
		FrameLayout.LayoutParams listview1Param = (FrameLayout.LayoutParams) listview1
				.getLayoutParams();
		listview1Param.height = scaleHeight(520);
		listview1Param.leftMargin = scaleWidth(16);
		listview1Param.rightMargin = scaleWidth(16);
		listview1Param.bottomMargin = scaleHeight(10);

		// close button ======================
		View btn = findViewById(R.id.close_btn_inbox);
		FrameLayout.LayoutParams btnParam = (FrameLayout.LayoutParams) btn
				.getLayoutParams();
		// Both sides use scaleWidth, which keeps the close button square.
		btnParam.height = scaleWidth(81);
		btnParam.width = scaleWidth(81);
		btnParam.rightMargin = scaleWidth(20);
		btnParam.topMargin = scaleHeight(20);

	}

	/**
	 * scale height from width
	 */
	private int scaleHeight(int _value) {
		// Multiplies by screenWidth over 720, truncating. For screenWidth 1080, scaleHeight(20) =
		// 30.
		return (this.appConfig.screenWidth * _value) / 720;
	}

	/**
	 * scale width from height
	 */
	final int scaleWidth(int _value) {
		// Multiplies by screenHeight over 1280, truncating. For screenHeight 1920, scaleWidth(35)
		// = 67200 / 1280 = 52.
		return (this.appConfig.screenHeight * _value) / 1280;
	}

	@Override public void onBackPressed() {

		// Leaves the screen with the same exit animation as the close button.
		finish();
		overridePendingTransition(R.anim.none, R.anim.activity_gone);

	}

	/**
	 * Walks the view tree depth-first, last child first, removing backgrounds and ImageView
	 * images. A null group is a no-op, and failures on single views are ignored so the walk
	 * continues.
	 */
	private void clearBackgrounds(ViewGroup group) {
		if (group == null) {
			return;
		}

		try {
			group.setBackgroundResource(0);
		} catch (Exception e) {
		}

		for (int i = group.getChildCount() - 1; i >= 0; --i) {
			View child = group.getChildAt(i);

			if (child instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) child);
			} else {
				try {
					if (child != null) {
						if (child instanceof ImageView) {
							try {
								((ImageView) child).setImageResource(0);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						child.setBackgroundResource(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override protected void onDestroy() {
		super.onDestroy();

		try {
			FrameLayout mainFrame = (FrameLayout) findViewById(R.id.main_frame);
			clearBackgrounds(mainFrame);
		} catch (Exception e) {
		}


		try {
			if (handler != null) {
				// Drops queued messages and the static reference, so nothing posted later runs
				// against this destroyed activity.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		} catch (Exception e) {
		}

		if (newsDialog != null && newsDialog.isShowing()) {
			newsDialog.dismiss();
		}

		chatAdapter = null;
		if (messageDialog != null && messageDialog.isShowing()) {
			messageDialog.dismiss();
		}

		try {
			if (loader != null) {
				// The loader is released and nulled; showLoader then fails, and its catch prints
				// the error.
				loader.release();
				loader = null;
			}

			inboxFrame.setBackgroundResource(0);
			closeButton.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showLoader() {
		try {
			loader.showMessage(getResources().getString(R.string.PleaseWait));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override protected void onResume() {
		super.onResume();

		// Points the shared game server at this activity before any request is sent.
		appConfig.gameServer.context = this;
		appConfig.gameServer.activity = this;
		// Incoming server messages are routed to this activity's handler each time it resumes.
		ConnectionManager.setMessageHandler(handler);
		fetchInbox();

		// The inbox request has already been sent. If there is no network and rejoin is off, the
		// Maintenance screen is opened on top with value 1.
		if (!PreferenceManager.isNetworkConnected() && !appConfig.isRejoinOn) {
			Intent intent = new Intent(Activity_Inbox.this, Maintenance.class);
			intent.putExtra("value", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
		}
	}

	/**
	 * Shows the loader and sends an empty ggchCode request. The list is rebuilt when a 1089
	 * message arrives, which also hides the loader.
	 */
	public void fetchInbox() {

		String waitMsg = getResources().getString(R.string.PleaseWait);
		showLoader();

		JSONObject json = new JSONObject();
		MessageSender.send(json, MessageTypes.ggchCode);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * A float version of scaleWidth without truncation. For screenHeight 1920, scaleSize(35) =
	 * 52.5. A zero screenHeight is replaced by 1280 in the shared config, so sizes pass through
	 * unchanged here and in every later call.
	 */
	private float scaleSize(float size) {
		if (appConfig.screenHeight == 0) {
			appConfig.screenHeight = 1280;
		}
		return (this.appConfig.screenHeight * size) / 1280.0f;
	}

	//======================================================================================
	final class ChatAdapter extends BaseAdapter {
		Context context;
		ArrayList<ChatMessage> items;
		TimeFormatter timeFormatter;

		public ChatAdapter(Context context, ArrayList<ChatMessage> items) {

			this.context = context;
			this.items = items;

			timeFormatter = new TimeFormatter(this.context);

		}

		@Override
		public final int getCount() {
			return this.items.size();
		}

		@Override
		public final Object getItem(int position) {
			// Returns the position itself, not the ChatMessage.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("unused") @Override public final View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;

			// Sizing and fonts are applied only when a row is inflated; recycled rows reuse them
			// through the ViewHolder tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.buddies_hub_message_screen_list_item,
						parent, false);
				holder = new ViewHolder();

				holder.container = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.imageBack = (FrameLayout) convertView.findViewById(R.id.image_back);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.time = (TextView) convertView.findViewById(R.id.time);

				//===========================================

				int containerWidth = appConfig.screenHeight * 540 / 1280;
				int containerHeight = containerWidth * 105 / 540;

				FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
						(int) (scaleFactor * containerWidth), containerHeight, Gravity.CENTER);
				holder.container.setLayoutParams(fp);

				//===========================================
				int backSize = appConfig.screenHeight * 77 / 1280;

				LinearLayout.LayoutParams fp1 = new LinearLayout.LayoutParams(backSize, backSize);
				fp1.gravity = Gravity.CENTER_VERTICAL;
				fp1.rightMargin = appConfig.screenHeight * 12 / 1280;
				holder.imageBack.setLayoutParams(fp1);

				int imageSize = appConfig.screenHeight * 71 / 1280;
				FrameLayout.LayoutParams fp3 = new FrameLayout.LayoutParams(imageSize, imageSize,
						Gravity.CENTER);
				holder.image.setLayoutParams(fp3);

				LinearLayout.LayoutParams llf = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llf.gravity = Gravity.BOTTOM;
				llf.bottomMargin = appConfig.screenWidth * 10 / 720;
				holder.time.setLayoutParams(llf);

				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(27));
				holder.message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(22));
				holder.time.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleSize(15));

				holder.name.setTypeface(appConfig.boldTypeface);
				holder.message.setTypeface(appConfig.boldTypeface);
				holder.time.setTypeface(appConfig.boldTypeface);

				//==========================================================================================

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//--------------------------------------------------------------
			if (items.get(position).userName.equals(PreferenceManager.getPlayerName())) {
				holder.name.setText("Me");

			} else {
				holder.name.setText("" + items.get(position).userName);
			}
			//--------------------------------------------------------------
			holder.message.setText("" + items.get(position).message);

			String fullImagePath = items.get(position).imageUrl;
			String torAvatarsPath = fullImagePath;
			// Paths containing "uploads" get baseUrl prepended; any other value is loaded as
			// given.
			if (fullImagePath.contains("uploads")) {
				torAvatarsPath = appConfig.baseUrl + fullImagePath;
			}
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(torAvatarsPath, holder.image, imageOptions);

			// The stored time string goes through GameConfig.parseDate and then TimeFormatter for
			// display.
			holder.time.setText("" + timeFormatter.format(GameConfig.parseDate(items.get(position).time)));

			return convertView;
		}

		//==============================================
		final class ViewHolder {
			LinearLayout container;
			FrameLayout imageBack;
			ImageView image;
			TextView name;
			TextView message;
			TextView time;
		}
	}//Class ChatAdapter **************************
}
