/*
 * Shows up to five of the player's Facebook invitable friends, each with a photo and a checkbox,
 * and sends a game request to the ones left selected. onCreate sizes every view from a 1280 by 720
 * reference. It then checks the user_friends permission through the Graph API, asks for it by
 * login if it is not granted, and loads the invitable friends into allFriends. The Graph callbacks
 * post message 10 to the static messageHandler, which shuffles the list, copies up to five entries
 * into displayedFriends and fills the matching rows. The checkbox listeners write each row's
 * selection into the shared friend objects, and onClick reads those flags to build the id list for
 * sendInvite.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import app.config.AuthSession;
import utils.GameConfig;
import utils.Logger;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Invite_fb_friends_getchips extends Activity implements OnClickListener {

	/**
	 * Singleton that supplies the screen dimensions, the bold typeface and number formatting used
	 * throughout for sizing and labels.
	 */
	GameConfig displayConfig = GameConfig.getInstance();
	/**
	 * Receives every result forwarded by onActivityResult; both the login callback and each game
	 * request dialog register on this same instance.
	 */
	CallbackManager callbackManager;

	ImageView closeButton;
	TextView skipButton, inviteButton, noteText, titleText;
	Animation clickAnimation;
	Dialog dialog;
	LoginManager loginManager;
	Typeface customFont;
	LinearLayout inviteFrame, inviteHeader;
	TextView inviteText1, inviteText2;
	ProgressDialog2 progressHelper;
	DisplayImageOptions imageOptions;
	/**
	 * Parallel five-slot arrays: index i in every array belongs to the same on-screen row,
	 * resolved in onCreate from ids ending in i+1.
	 */
	LinearLayout[] rowLayouts = new LinearLayout[5];
	FrameLayout[] rowFrames = new FrameLayout[5];
	ImageView[] friendImages = new ImageView[5];
	ProgressBar[] friendLoaders = new ProgressBar[5];
	CheckBox[] friendChecks = new CheckBox[5];
	TextView[] friendNames = new TextView[5];
	LinearLayout[] chipLayouts = new LinearLayout[5];
	TextView[] chipTexts = new TextView[5];
	ImageView[] chipIcons = new ImageView[5];

	/**
	 * displayedFriends holds the same AuthSession objects as the first entries of allFriends, so a
	 * flag changed through one list is seen through the other.
	 */
	ArrayList<AuthSession> allFriends = new ArrayList<AuthSession>();
	ArrayList<AuthSession> displayedFriends = new ArrayList<AuthSession>();

	/**
	 * State for the chained-request branch of sendInvite; onClick sets sendingInvites to false
	 * before each send it starts.
	 */
	boolean sendingInvites = false;
	JSONArray inviteIds = new JSONArray();
	int inviteIndex = 0, friendCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the callback manager and any Graph request are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = new CallbackManagerImpl();
		setContentView(R.layout.activity_invite_fb_friends_getchips);
		progressHelper = new ProgressDialog2(Invite_fb_friends_getchips.this);

		closeButton = (ImageView) findViewById(R.id.close_btn);

		closeButton.setVisibility(View.GONE);

		titleText = (TextView) findViewById(R.id.fb_invite_title);

		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_click);

		skipButton = (TextView) findViewById(R.id.skip);
		inviteButton = (TextView) findViewById(R.id.invite_btn);
		noteText = (TextView) findViewById(R.id.invite_fb_note_text);

		customFont = Typeface.createFromAsset(getAssets(), "font/HighbinderRough.ttf");

		inviteFrame = (LinearLayout) findViewById(R.id.invite_new_frame);
		inviteHeader = (LinearLayout) findViewById(R.id.invite_new_header);
		inviteText1 = (TextView) findViewById(R.id.invite_new_text1);
		inviteText2 = (TextView) findViewById(R.id.invite_new_text2);

		inviteText1.setTypeface(displayConfig.boldTypeface);
		inviteText2.setTypeface(customFont);

		// Text sizes scale with screenHeight; with screenHeight 1920, scaleHeight(34) gives
		// 1920*34/1280 = 51 px.
		inviteText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(34));
		inviteText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(45));

		// Same formula as scaleHeight(25), written inline.
		noteText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenHeight * 25 / 1280);
		noteText.setTypeface(displayConfig.boldTypeface);

		inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenHeight * 25 / 1280);
		inviteButton.setTypeface(displayConfig.boldTypeface);
		skipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenHeight * 40 / 1280);
		skipButton.setTypeface(displayConfig.boldTypeface);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayConfig.screenHeight * 40 / 1280);
		titleText.setTypeface(displayConfig.boldTypeface);

		// Row views are looked up by resource name, so the layout must define ids with suffixes 1
		// to 5, such as invite_new_check3; a missing id makes the setTypeface calls below fail.
		for (int i = 0; i < rowLayouts.length; i++) {
			rowLayouts[i] = (LinearLayout) findViewById(getResources()
					.getIdentifier("invite_new_linear" + (i + 1), "id", getPackageName()));
			rowFrames[i] = (FrameLayout) findViewById(getResources()
					.getIdentifier("invite_new_frame" + (i + 1), "id", getPackageName()));
			friendImages[i] = (ImageView) findViewById(getResources()
					.getIdentifier("invite_new_image" + (i + 1), "id", getPackageName()));
			friendLoaders[i] = (ProgressBar) findViewById(getResources()
					.getIdentifier("invite_new_loader" + (i + 1), "id", getPackageName()));
			friendChecks[i] = (CheckBox) findViewById(getResources()
					.getIdentifier("invite_new_check" + (i + 1), "id", getPackageName()));
			friendNames[i] = (TextView) findViewById(getResources()
					.getIdentifier("invite_new_name" + (i + 1), "id", getPackageName()));
			chipLayouts[i] = (LinearLayout) findViewById(getResources()
					.getIdentifier("invite_new_chip_linear" + (i + 1), "id", getPackageName()));
			chipTexts[i] = (TextView) findViewById(getResources()
					.getIdentifier("invite_new_chips_text" + (i + 1), "id", getPackageName()));
			chipIcons[i] = (ImageView) findViewById(getResources()
					.getIdentifier("invite_new_chips_icon" + (i + 1), "id", getPackageName()));

			friendNames[i].setTypeface(displayConfig.boldTypeface);
			chipTexts[i].setTypeface(displayConfig.boldTypeface);

			friendNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(26));
			chipTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(26));

			// Every chip label gets the same text, displayConfig.connectTimeout passed through
			// formatNumber.
			chipTexts[i].setText(displayConfig.formatNumber(displayConfig.connectTimeout) + "");

			// Rows stay hidden until message 10 fills them, and rows beyond the friend count stay
			// hidden.
			rowLayouts[i].setVisibility(View.GONE);

			// Final copy of the loop index so the listener below keeps its own row number.
			final int rowIndex = i;

			friendChecks[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// marks the friend shown in this row as selected for the invite
					if (allFriends != null && rowIndex < allFriends.size()) {
						// After the shuffle in message 10, row i shows allFriends.get(i), so
						// indexing allFriends by rowIndex reaches the friend shown in that row.
						allFriends.get(rowIndex).loggedIn = isChecked;
					}

				}
			});

		}

		// The profile placeholder appears while loading, for an empty URL and on failure; loaded
		// photos are kept in memory.
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.displayer(new SimpleBitmapDisplayer());
		b.showImageOnLoading(R.drawable.photo_profile);
		b.showImageForEmptyUri(R.drawable.photo_profile);
		b.showImageOnFail(R.drawable.photo_profile);

		b.cacheInMemory(true);

		imageOptions = b.build();

		// Must run after the loop above, because it sets layout params on the row arrays that the
		// loop fills.
		applyLayoutParams();

		closeButton.setOnClickListener(Invite_fb_friends_getchips.this);
		skipButton.setOnClickListener(Invite_fb_friends_getchips.this);
		inviteButton.setOnClickListener(Invite_fb_friends_getchips.this);

		// The friend list loads only when a current access token exists. The first request reads
		// the user's permissions, and the code then branches on the user_friends entry: if
		// granted, it fetches friends; otherwise it starts a login that asks for the permission.
		if (AccessToken.getCurrentAccessToken() != null) {
			// Path built from the Facebook id kept in PreferenceManager.
			String perm = "/" + PreferenceManager.getFacebookId() + "/permissions";
			new GraphRequest(AccessToken.getCurrentAccessToken(), perm, null, HttpMethod.GET, new GraphRequest.Callback() {

				@Override
				public final void onCompleted(GraphResponse response) {
					try {
						JSONArray arr = new JSONObject(response.getRawResponse()).getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							// Only the user_friends entry is acted on; the break below stops the
							// scan after it.
							if (arr.getJSONObject(i).getString("permission").equals("user_friends")) {
								if (arr.getJSONObject(i).getString("status").equals("granted")) {

									if (AccessToken.getCurrentAccessToken() != null) {
										// A limit of 5000 is requested, and only the data array of
										// this single response is read.
										String fb = "me/invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()
												+ "&limit=5000";
										new GraphRequest(AccessToken.getCurrentAccessToken(), fb, null, HttpMethod.GET, new GraphRequest.Callback() {

											@Override
											public final void onCompleted(GraphResponse response) {
												try {
													// The progress message is hidden before parsing, so
													// it is gone whether the list renders or the screen
													// closes.
													progressHelper.hide();
												} catch (Exception e1) {
													e1.printStackTrace();
												}

												try {
													JSONArray arr = new JSONObject(response.getRawResponse()).getJSONArray("data");
													// An empty list closes the screen. A JSON error
													// midway renders the friends parsed so far, or
													// closes the screen if none were parsed.
													if (arr.length() > 0) {
														for (int i = 0; i < arr.length(); i++) {
															AuthSession friend = new AuthSession();
															// Per friend, the Graph "id" goes into nickname,
															// "name" into token and the picture URL into userId;
															// the rest of the class reads these fields with
															// those meanings.
															friend.nickname = arr.getJSONObject(i).getString("id");
															friend.token = arr.getJSONObject(i).getString("name");
															friend.userId = arr.getJSONObject(i).getJSONObject("picture")
																	.getJSONObject("data").getString("url");
															// Each parsed friend starts flagged as selected, so
															// onClick includes it unless its row's checkbox
															// reports unchecked.
															friend.loggedIn = true;

															allFriends.add(friend);
															Logger.log("<<<<<<<<INVIREEEEEEE:setProfilePic::  "
																	+ friend.userId);
														}

														Logger.log("<<<<<<<<INVIREEEEEEE: "
																+ arr.length());

														// Rendering happens in messageHandler's case 10
														// rather than in this callback.
														Message msg = new Message();
														msg.what = 10;
														messageHandler.sendMessage(msg);
													} else {
														finish();
													}
												} catch (Exception e) {
													e.printStackTrace();
													if (allFriends.size() > 0) {
														messageHandler.sendEmptyMessage(10);
													} else {
														finish();
													}
												}

											}
										}).executeAsync();
									}

								} else {
									try {
										progressHelper.hide();
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									// ask for the missing friends permission
									loginManager = LoginManager.getInstance();
									// Asks again for public_profile and user_friends; the result
									// comes back through onActivityResult into callbackManager and
									// then to the callback registered below.
									loginManager.logInWithReadPermissions(Invite_fb_friends_getchips.this, Arrays.asList("public_profile",
											"user_friends"));

									loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

										@Override
										public final void onSuccess(LoginResult arg0) {
												LoginResult result =(LoginResult) arg0;
												// The new token is stored through setSessionKey.
												PreferenceManager.setSessionKey(result.getAccessToken().getToken());
												
												// some permissions were declined, ask again
												if (result.getRecentlyDeniedPermissions().size()>0) {
													// The callback stays registered, so the outcome of
													// this repeated prompt also arrives in this
													// onSuccess.
													LoginManager.getInstance().logInWithReadPermissions(Invite_fb_friends_getchips.this, Arrays.asList("public_profile","user_friends"));
											  	}else {
											  		// Same fetch and parse as the granted branch above,
											  		// run once the login leaves no permission declined.
											  		if (AccessToken.getCurrentAccessToken() != null) {
														String fb = "me/invitable_friends?access_token=" + AccessToken.getCurrentAccessToken().getToken()
																+ "&limit=5000";
														new GraphRequest(AccessToken.getCurrentAccessToken(), fb, null, HttpMethod.GET, new GraphRequest.Callback() {

															@Override
															public final void onCompleted(GraphResponse response) {
																try {
																	progressHelper.hide();
																} catch (Exception e1) {
																	e1.printStackTrace();
																}

																try {
																	JSONArray arr = new JSONObject(response.getRawResponse()).getJSONArray("data");
																	if (arr.length() > 0) {
																		for (int i = 0; i < arr.length(); i++) {
																			AuthSession friend = new AuthSession();
																			friend.nickname = arr.getJSONObject(i).getString("id");
																			friend.token = arr.getJSONObject(i).getString("name");
																			friend.userId = arr.getJSONObject(i).getJSONObject("picture")
																					.getJSONObject("data").getString("url");
																			friend.loggedIn = true;

																			allFriends.add(friend);
																			Logger.log("<<<<<<<<INVIREEEEEEE:setProfilePic::  "
																					+ friend.userId);
																		}

																		Logger.log("<<<<<<<<INVIREEEEEEE: "
																				+ arr.length());

																		Message msg = new Message();
																		msg.what = 10;
																		messageHandler.sendMessage(msg);
																	} else {
																		finish();
																	}
																} catch (Exception e) {
																	e.printStackTrace();
																	if (allFriends.size() > 0) {
																		messageHandler.sendEmptyMessage(10);
																	} else {
																		finish();
																	}
																}

															}
														}).executeAsync();
													}
											  	}
											
										}

										@Override
										public final void onError(FacebookException arg0) {
											try {
												progressHelper.hide();
											} catch (Exception e1) {
												e1.printStackTrace();
											}
										}

										@Override
										public final void onCancel() {
											try {
												progressHelper.hide();
											} catch (Exception e1) {
												e1.printStackTrace();
											}
											finish();
											overridePendingTransition(R.anim.none, R.anim.activity_gone);
										}
									});

								}
								// Stops after the first user_friends entry; if the permissions
								// list has none, no further request is made.
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							progressHelper.hide();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}
				}
			}).executeAsync();
		}

		// messageHandler is static, so it can be reached without a reference to this activity;
		// each new onCreate replaces it.
		messageHandler = new Handler(new Handler.Callback() {

			@Override
			public final boolean handleMessage(Message msg) {
				// 70: connection lost, 71: hide progress, 10: friend list loaded
				if (msg.what == 70) {
					try {
						progressHelper
								.showMessage(String.valueOf(getString(R.string.Re_establishing_lost_connection)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (msg.what == 71) {
					try {
						progressHelper.hide();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (msg.what == 10) {
					try {

						progressHelper.hide();

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// With an empty list nothing is shown and the invite frame keeps its layout
					// visibility.
					if (allFriends.size() > 0) {
						inviteFrame.setVisibility(View.VISIBLE);
						displayedFriends.clear();
						// Shuffling makes each load show a random pick; the first five entries of
						// allFriends then are the displayed ones, which keeps the checkbox
						// indexing aligned.
						Collections.shuffle(allFriends);

						// For example, 12 friends fill all five rows, and 3 friends fill rows 0 to
						// 2 while rows 3 and 4 stay hidden.
						if (allFriends.size() > 5) {
							for (int i = 0; i < 5; i++) {
								displayedFriends.add(allFriends.get(i));
							}
						} else {
							for (int i = 0; i < allFriends.size(); i++) {
								displayedFriends.add(allFriends.get(i));
							}
						}

						for (int i = 0; i < 5; i++) {
							if (i < displayedFriends.size()) {
								rowLayouts[i].setVisibility(View.VISIBLE);
								// Only the first word of the friend's name is shown.
								friendNames[i].setText("" + GameConfig.firstWord(displayedFriends.get(i).token));

								final int rowIndex = i;

								// The row's spinner shows while the photo loads and hides on
								// completion, failure or cancellation.
								ImageLoader.getInstance().displayImage(displayedFriends.get(i).userId, friendImages[i],
										imageOptions, new SimpleImageLoadingListener() {
											@Override
											public final void onLoadingCancelled(String imageUri, View view) {
												super.onLoadingCancelled(imageUri, view);
												friendLoaders[rowIndex].setVisibility(View.GONE);
											}

											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												friendLoaders[rowIndex].setVisibility(View.GONE);
											}

											@Override
											public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
												super.onLoadingFailed(imageUri, view, failReason);
												friendLoaders[rowIndex].setVisibility(View.GONE);
											}

											@Override
											public void onLoadingStarted(String imageUri, View view) {
												super.onLoadingStarted(imageUri, view);
												friendLoaders[rowIndex].setVisibility(View.VISIBLE);
											}
										});

							}
						}
					}
				}

				// Returning false lets the Handler's own handleMessage run after this callback as
				// well.
				return false;
			}
		});

		// The wait message shows last; the Graph callbacks hide it when a response arrives.
		try {
			progressHelper.showMessage(getResources().getString(R.string.PleaseWait));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sizes and margins all scale from a 1280 by 720 reference: horizontal measures use
	 * screenHeight/1280 and vertical ones use screenWidth/720. Integer division truncates each
	 * result.
	 */
	private void applyLayoutParams() {

		FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) findViewById(R.id.fb_invite_bk).getLayoutParams();
		// The two ratios equal 1, so the background is exactly screenHeight wide and screenWidth
		// high.
		image.width = displayConfig.screenHeight * 1280 / 1280;
		image.height = displayConfig.screenWidth * 720 / 720;

		LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) findViewById(R.id.fb_invite_title).getLayoutParams();
		lay.topMargin = displayConfig.screenWidth * 30 / 720;

		lay = (LinearLayout.LayoutParams) findViewById(R.id.line3).getLayoutParams();
		lay.topMargin = scaleWidth(20);
		lay.height = scaleWidth(8);
		lay.width = scaleHeight(850);

		image = (FrameLayout.LayoutParams) findViewById(R.id.close_btn).getLayoutParams();
		image.topMargin = displayConfig.screenWidth * 20 / 720;
		image.rightMargin = displayConfig.screenHeight * 20 / 1280;
		// The close button is a square with side 81 scaled by screenHeight.
		image.height = image.width = displayConfig.screenHeight * 81 / 1280;

		image = (FrameLayout.LayoutParams) findViewById(R.id.skip).getLayoutParams();
		image.bottomMargin = displayConfig.screenWidth * 10 / 720;
		image.leftMargin = displayConfig.screenHeight * 415 / 1280;

		image = (FrameLayout.LayoutParams) findViewById(R.id.invite_btn).getLayoutParams();
		image.bottomMargin = displayConfig.screenWidth * 80 / 720;
		image.leftMargin = displayConfig.screenHeight * 260 / 1280;

		image.width = scaleHeight(400);
		image.height = scaleWidth(70);

		image = (FrameLayout.LayoutParams) findViewById(R.id.invite_fb_note_text).getLayoutParams();
		image.bottomMargin = displayConfig.screenWidth * 70 / 720;
		image.leftMargin = displayConfig.screenHeight * 700 / 1280;

		// The header keeps a 523:145 aspect ratio; with screenHeight 1920 the width is
		// 1004160/1280 = 784 and the height is 784*145/523 = 217.
		int width = (displayConfig.screenHeight * 523 / 1280);
		int height = (width * 145) / 523;

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
		p.topMargin = displayConfig.screenWidth * 110 / 720;
		p.bottomMargin = displayConfig.screenWidth * 30 / 720;
		inviteHeader.setLayoutParams(p);

		width = (displayConfig.screenHeight * 165 / 1280);

		// Row 0 gets no left margin, so the 30-unit gaps fall only between rows.
		LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		rowLayouts[0].setLayoutParams(l);

		// Rows 1 to 4 share one params object, so a change to it affects all four.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.leftMargin = displayConfig.screenHeight * 30 / 1280;
		rowLayouts[1].setLayoutParams(ll);
		rowLayouts[2].setLayoutParams(ll);
		rowLayouts[3].setLayoutParams(ll);
		rowLayouts[4].setLayoutParams(ll);

		// Each photo frame is a square 165 units wide, with a 40-unit spinner centred on it and a
		// 62-unit checkbox at its bottom right.
		for (int i = 0; i < rowFrames.length; i++) {
			width = (displayConfig.screenHeight * 165 / 1280);

			LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(width, width);
			rowFrames[i].setLayoutParams(l2);

			FrameLayout.LayoutParams l3 = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
			friendImages[i].setLayoutParams(l3);

			width = 40 * displayConfig.screenHeight / 1280;
			l3 = new FrameLayout.LayoutParams(width, width, Gravity.CENTER);
			friendLoaders[i].setLayoutParams(l3);

			width = 62 * displayConfig.screenHeight / 1280;
			l3 = new FrameLayout.LayoutParams(width, width, Gravity.BOTTOM | Gravity.RIGHT);
			friendChecks[i].setLayoutParams(l3);

			LinearLayout.LayoutParams l4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			l4.topMargin = displayConfig.screenWidth * 12 / 720;
			l4.bottomMargin = displayConfig.screenWidth * 12 / 720;
			friendNames[i].setLayoutParams(l4);

			width = displayConfig.screenHeight * 24 / 1280;
			l4 = new LinearLayout.LayoutParams(width, width);
			l4.leftMargin = displayConfig.screenHeight * 8 / 1280;
			chipIcons[i].setLayoutParams(l4);
		}

	}

	/**
	 * Maps a 720-reference vertical measure to pixels; with screenWidth 1080, scaleWidth(20) =
	 * 21600/720 = 30.
	 */
	private int scaleWidth(int value) {
		int newWidth = displayConfig.screenWidth * value / 720;

		return newWidth;
	}

	/**
	 * Maps a 1280-reference horizontal measure to pixels; with screenHeight 1920, scaleHeight(26)
	 * = 49920/1280 = 39.
	 */
	private int scaleHeight(int value) {
		int newHeight = displayConfig.screenHeight * value / 1280;

		return newHeight;
	}

	public static Handler messageHandler;

	/**
	 * Time of the last accepted click, in elapsedRealtime milliseconds.
	 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		// Clicks less than one second apart are dropped; after a click at 5000 ms, one at 5600 is
		// ignored and one at 6100 is accepted.
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
			return;
		lastClickTime = SystemClock.elapsedRealtime();

		if (v == closeButton) {
			closeButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		} else if (v == inviteButton) {
			inviteButton.startAnimation(clickAnimation);

			// Cleared so that a successful request from here takes the closing branch in
			// sendInvite.
			sendingInvites = false;

			// Ids are joined with a trailing comma; selecting friends with ids A and B gives
			// "A,B,".
			String selectedIds = "";
			for (int i = 0; i < displayedFriends.size(); i++) {
				if (displayedFriends.get(i).loggedIn) {
					selectedIds += displayedFriends.get(i).nickname + ",";
				}
			}

			// No selected friend shows an OK-only prompt instead of a request.
			if (selectedIds.equals("")) {

				// The prompt is built and sized once, then reused on later clicks.
				if (dialog == null) {

					dialog = new Dialog(Invite_fb_friends_getchips.this, R.style.Theme_Transparent);
					dialog.setCancelable(false);
					dialog.setContentView(R.layout.activity_dialog);

					TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
					title.setTypeface(displayConfig.boldTypeface);
					TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
					message.setTypeface(displayConfig.boldTypeface);
					TextView btn1 = (TextView) dialog.findViewById(R.id.dialog_btn1);
					TextView btn2 = (TextView) dialog.findViewById(R.id.dialog_btn2);
					btn1.setTypeface(displayConfig.boldTypeface);
					btn2.setTypeface(displayConfig.boldTypeface);

					btn1.setText(getResources().getString(R.string.OK));
					btn2.setText(getResources().getString(R.string.No));
					// Only the OK button shows, and it just dismisses the prompt.
					btn2.setVisibility(View.GONE);

					title.setText(getResources().getString(R.string.Invite));
					message.setText(getResources().getString(R.string.Please_select_a_friend_to_invite_for_playing_Multiplayer_Tonk));

					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(36));
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(30));
					btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));
					btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleHeight(24));

					FrameLayout.LayoutParams image = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_frame1)
							.getLayoutParams();
					image.height = scaleWidth(360);
					image.width = scaleHeight(600);

					LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_line)
							.getLayoutParams();
					lay.height = scaleWidth(8);
					lay.width = scaleHeight(400);

					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialog
							.findViewById(R.id.dialog_message).getLayoutParams();
					params.rightMargin = scaleHeight(5);
					params.leftMargin = scaleHeight(5);

					params = (FrameLayout.LayoutParams) dialog.findViewById(R.id.dialog_linear).getLayoutParams();
					params.bottomMargin = scaleWidth(30);

					lay = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn1).getLayoutParams();
					lay.width = scaleHeight(152);
					lay.height = scaleWidth(60);

					lay = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_btn2).getLayoutParams();
					lay.width = scaleHeight(152);
					lay.height = scaleWidth(60);
					lay.leftMargin = scaleHeight(30);

					lay = (LinearLayout.LayoutParams) dialog.findViewById(R.id.dialog_title).getLayoutParams();
					lay.topMargin = scaleWidth(30);

					btn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

				// Showing a dialog for a finishing activity is avoided.
				if (!isFinishing()) {
					dialog.show();
				}
			} else {
				sendInvite(selectedIds);

			}
		} else if (v == skipButton) {
			skipButton.startAnimation(clickAnimation);
			finish();
			overridePendingTransition(R.anim.none, R.anim.activity_gone);
		}
	}

	/**
	 * Opens the Facebook game request dialog for the comma-separated ids. Its callback is
	 * registered on the shared callbackManager, so the result arrives through onActivityResult.
	 */
	private void sendInvite(String selectedIds) {

		GameRequestDialog shareDialog = new GameRequestDialog(Invite_fb_friends_getchips.this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {

			@Override
			public void onSuccess(GameRequestDialog.Result arg0) {
				GameRequestDialog.Result data = (GameRequestDialog.Result) arg0;

				// A null result does nothing and leaves the screen open.
				if (data != null) {

					try {

						Logger.log("DDDDDDDDDD:" + sendingInvites);

						// When sendingInvites is true, inviteIndex advances and the next entry of
						// inviteIds is sent, until inviteIndex reaches friendCount and the screen
						// closes.
						if (sendingInvites) {

							try {

								inviteIndex++;
								if (friendCount > inviteIndex) {
									if (inviteIds.length() > 0) {
										String selectedIds = inviteIds.get(inviteIndex).toString();
										sendInvite(selectedIds);
									}

								} else {
									if (sendingInvites) {
										sendingInvites = false;
										finish();
										overridePendingTransition(R.anim.none, R.anim.activity_gone);
									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// A successful request started from onClick closes the screen with the
							// exit animation.
							finish();
							overridePendingTransition(R.anim.none, R.anim.activity_gone);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(FacebookException arg0) {
				// Errors are only logged; the screen stays open for another try.
				arg0.printStackTrace();
			}

			@Override
			public void onCancel() {
			}
		});

		GameRequestContent.Builder content = new GameRequestContent.Builder();
		content.setMessage("Invited you to play Multiplayer Tonk");
		// The whole id string is passed as one recipient value to setTo.
		shareDialog.show(content.setTo(selectedIds).build());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what delivers login and game request results to the callbacks
		// registered on callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing is dismissed, so it does not outlive the activity window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		try {
			if (progressHelper != null) {
				// The progress helper is released and cleared once; later hide calls elsewhere are
				// wrapped in try blocks.
				progressHelper.release();
				progressHelper = null;
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
