package com.welritia.rummy;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import utils.ConnectionManager;
import utils.GameConfig;
import utils.MessageSender;
import utils.MessageTypes;
import utils.JsonKeys;

public class PlayingActivity extends Activity implements View.OnClickListener {

    /**
     * Other screens and the connection code post server events here. Each call to
     * initMessageHandler replaces the instance, and a message sent to an earlier instance is still
     * handled by that earlier callback.
     */
    public static Handler gameHandler;
    TextView statusText;
    ImageView avatarView;
    TextView infoText;
    ProgressBar loadingProgress;
    FrameLayout centerLayer;
    TextView hintText;
    Button notificationButton;
    TextView labelText;
    ImageView cardImage;
    ImageView discardImage;
    FrameLayout boardFrame;
    TextView maintenanceText;
    FrameLayout rightPanel;
    LinearLayout handLayout;
    /**
     * This card is what event 76 sends as the discard.
     */
    String selectedCard;
    ImageView backButton;
    Button chipsButton;
    Button rateButton;
    TextView countText;
    FrameLayout overlayFrame;
    Button actionButton;
    ImageView deckImage;
    ImageView avatarImage;
    ImageView heartIcon;
    ImageView balanceIcon;
    TextView scoreText;
    TextView detailText;
    LinearLayout menuLayout;
    ImageView bannerImage;
    int maxCards = 15;
    GameConfig config = GameConfig.getInstance();
    ArrayList<String> handCards = new ArrayList<String>();
    /**
     * A value of -1 means no seat is known yet. It is compared against uIndex in 76 and si in
     * 1177.
     */
    int playerIndex = -1;
    int cardStartIndex = 0;
    int maxPoints = 15;
    boolean dialogShown = false;
    /**
     * Raised by 1167 and 1164; cleared by 1165 and by a failed 1035.
     */
    boolean waitingForServer = false;
    boolean autoUpdate = true;
    boolean canMeld = false;
    boolean tableJoined = false;
    /**
     * Defaults to false and is cleared in 1177 only for this player's seat.
     */
    boolean actionLocked;
    boolean canShow;

    
    // ═════════════════════════════════════════════════════════
    //  MESSAGE HANDLER — incoming server messages
    // ═════════════════════════════════════════════════════════

    private void initMessageHandler() {
        // Handler(Callback) binds to the Looper of the thread that calls this method. All the view
        // updates below assume that thread is the UI thread.
        gameHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Event 70 goes to the gift shop when that screen has a handler. Otherwise this
                // screen shows its reconnect progress instead.
                if (msg.what == 70) {
                    if (Activity_GiftShop.handler != null) {
                        // A fresh copy is sent because the incoming message is still being
                        // dispatched; sending the same instance again would be rejected. copyFrom
                        // carries over what, arg1, arg2, obj and data.
                        Message msgClone = new Message();
                        msgClone.copyFrom(msg);
                        Activity_GiftShop.handler.sendMessage(msgClone);
                    } else {
                        showProgress(getResources().getString(R.string.Re_establishing_lost_connection));
                    }
                }
                
                if(msg.what == 71) {
					if(Activity_GiftShop.handler != null ) {
						Message msg2 = new Message();
						msg2.copyFrom(msg);
						Activity_GiftShop.handler.sendMessage(msg2);
					}
					
					if(Report.uiHandler != null) {
						Message msg2 = new Message();
						msg2.copyFrom(msg);
						Report.uiHandler.sendMessage(msg2);
					}
					
					// These screens receive a bare what=71 with no payload. Only the gift shop and
					// report screens get a full copy.
					if(Invite.handler != null) {
						Message msg2 = new Message();
						msg2.what = 71;
						Invite.handler.sendMessage(msg2);
					}
					
					if(Invite_playscreen.handler != null) {
						Message msg3 = new Message();
						msg3.what = 71;
						Invite_playscreen.handler.sendMessage(msg3);
					}
					if(Activity_Buddies.uiHandler != null) {
						Message msg4 = new Message();
						msg4.what = 71;
						Activity_Buddies.uiHandler.sendMessage(msg4);
					}
					
					if(Store.handler != null) {
						Message msg5 = new Message();
						msg5.what = 71;
						Store.handler.sendMessage(msg5);
					}
					
					if(Activity_Profile.handler != null) {
						Message msg6 = new Message();
						msg6.what = 71;
						Activity_Profile.handler.sendMessage(msg6);
					}
					
					if(Activity_Inbox.handler != null) {
						Message msg7 = new Message();
						msg7.what = 71;
						Activity_Inbox.handler.sendMessage(msg7);
					}
					
					if(Activity_Notification.messageHandler != null) {
						Message msg8 = new Message();
						msg8.what = 71;
						Activity_Notification.messageHandler.sendMessage(msg8);
					}
					
					if(Chat_screen.messageHandler != null) {
						Message msg9 = new Message();
						msg9.what = 71;
						Chat_screen.messageHandler.sendMessage(msg9);
					}
					
					sendPing();
				}
                
				// isNotificationOn is cleared before finish(), matching every other path that
				// closes this screen.
				if(msg.what==147852){
					   
					  sendPing();
					  config.isNotificationOn = false;
					  finish();
					  overridePendingTransition(R.anim.none, R.anim.activity_gone);
				  }
                
                if (msg.what == 1167) {
                    // If the payload lacks "data" or "Event", the exception is only logged. In
                    // that case no progress is shown and waitingForServer keeps its previous
                    // value.
                    try {
                        JSONObject jData = new JSONObject(msg.obj.toString());

                        JSONObject jcommand = jData.getJSONObject("data");
                        String name = jData.getString("Event");

                        // waitingForServer is raised and progress is shown before the forwarded
                        // command is sent.
                        waitingForServer = true;
                        showProgress(getResources().getString(R.string.PleaseWait));
                        MessageSender.send(jcommand, name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
                // Event 1165 clears waitingForServer and sends an empty command under ltCode.
                if (msg.what == 1165) {
					waitingForServer = false;
					showProgress(getResources().getString(R.string.PleaseWait));
					JSONObject json = new JSONObject();
					MessageSender.send(json, MessageTypes.ltCode);
			   }
                
                if(msg.what==1051){
					sendPing();
					
					Intent gInvite = new Intent(PlayingActivity.this, Invite_playscreen.class);
					gInvite.putExtra(JsonKeys.data, msg.obj.toString());
					startActivity(gInvite);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
				}
				
                if (msg.what == 1164) {
                    waitingForServer = true;
                }
                
                // Event 1006 first sends a bare 71 to every open screen, including the gift shop
                // and report, and then parses the join reply.
                if (msg.what == 1006) {
                    sendPing();
                    
                    if (Activity_GiftShop.handler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Activity_GiftShop.handler.sendMessage(msgClone);
                    }

                    if (Report.uiHandler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Report.uiHandler.sendMessage(msgClone);
                    }

                    if (Invite.handler != null) {
                        Message msgClone = new Message();
                        msgClone.what = 71;
                        Invite.handler.sendMessage(msgClone);
                    }

                    if (Invite_playscreen.handler != null) {
						Message msg3 = new Message();
						msg3.what = 71;
						Invite_playscreen.handler.sendMessage(msg3);
					}
					if(Activity_Buddies.uiHandler != null) {
						Message msg4 = new Message();
						msg4.what = 71;
						Activity_Buddies.uiHandler.sendMessage(msg4);
					}
					
					if(Store.handler != null) {
						Message msg5 = new Message();
						msg5.what = 71;
						Store.handler.sendMessage(msg5);
					}
					
					if(Activity_Profile.handler != null) {
						Message msg6 = new Message();
						msg6.what = 71;
						Activity_Profile.handler.sendMessage(msg6);
					}
					
					if(Activity_Inbox.handler != null) {
						Message msg7 = new Message();
						msg7.what = 71;
						Activity_Inbox.handler.sendMessage(msg7);
					}
					
					if(Activity_Notification.messageHandler != null) {
						Message msg8 = new Message();
						msg8.what = 71;
						Activity_Notification.messageHandler.sendMessage(msg8);
					}
					
					if(Chat_screen.messageHandler != null) {
						Message msg9 = new Message();
						msg9.what = 71;
						Chat_screen.messageHandler.sendMessage(msg9);
					}
                    
                    sendPing();
                    try {
                        JSONObject jsonMsg = new JSONObject(msg.obj.toString());
                        if (!jsonMsg.getBoolean("flag")) {
                            // A failed reply that carries "msg" must also carry "errorCode".
                            // Otherwise getString throws and the reply is only logged.
                            if (jsonMsg.has("msg")) {

                                String deco = jsonMsg.getString("msg");
                                String eCode = jsonMsg.getString("errorCode");

                                // Error 1032 always passes true. The other codes pass whether the
                                // right panel is currently visible.
                                if (eCode.equals("1032")) {
                                    showAlert(deco, true);
                                } else if (eCode.equals("1029")) {
                                    showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);
                                } else if (eCode.equals("1020")) {
                                    boolean flag = false;
                                    if (rightPanel.getVisibility() == View.VISIBLE)
                                        flag = true;

                                    // With a "Chips" offer, the screen closes only when the right
                                    // panel is visible. The offer screen is opened in both cases.
                                    if (config.tracker.offerData != null) {
                                        if (config.tracker.offerData.has("Chips")) {

                                            if (flag) {
                                            	config.isNotificationOn = false;
                                                finish();
                                                overridePendingTransition(R.anim.none, R.anim.activity_gone);
                                            }

                                            Intent in_offer = new Intent(getApplicationContext(),
                                                    SpecialOfferDontChip.class);
                                            startActivity(in_offer);
                                            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

                                        } else {
                                            if (rightPanel.getVisibility() == View.VISIBLE)
                                                flag = true;

                                            showAlert(deco, flag);
                                        }
                                    } else {

                                        if (rightPanel.getVisibility() == View.VISIBLE)
                                            flag = true;

                                        showAlert(deco, flag);
                                    }

                                } else {
                                    showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);
                                }
                            }
                        } else {
                            // tableJoined is set before the balance blink and the join handling
                            // run.
                            tableJoined = true;
                            blinkBalance(true);

                            onTableJoined(msg.obj.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1007) {
                    handleEvent1007(msg.obj.toString());
                } else if (msg.what == 1009) {
                    handleEvent1009(msg.obj.toString());
                } else if (msg.what == 1013) {
                	 // The result screen receives its copy before this table is finished and
                	 // reset.
                	 if(ResultScreen.handler!=null){
                    	  Message message2=new Message();
                    	  message2.copyFrom(msg);
                    	  ResultScreen.handler.sendMessage(message2);
                      }
                    finishGame("");
                    resetTable();
                } else if (msg.what == 1016) {
                    handleEvent1016(msg.obj.toString());
                } else if (msg.what == 1010) {
                    // ignored
                } else if (msg.what == 1011) {
                    handleEvent1011(msg.obj.toString());
                } else if (msg.what == 1012) {
                    handleEvent1012(msg.obj.toString());
                } else if (msg.what == 1084) {
                    handleEvent1084(msg.obj.toString());
                } else if (msg.what == 1085) {
                    handleEvent1085(msg.obj.toString());
                } else if (msg.what == 1086) {
                    handleEvent1086(msg.obj.toString());
                } else if (msg.what == 1014) {
                    onRoundFinish(msg.obj.toString());
                } else if (msg.what == 1020) {
                    // The interstitial is requested only when none is loaded yet, then 1020 is
                    // handled.
                    if (!config.interstitialAd.isLoaded())
                        config.loadInterstitialAd(getApplicationContext());

                    handleEvent1020(msg.obj.toString());
                }  else if (msg.what == 1044) {
                    handleEvent1044(msg.obj.toString());
                } else if (msg.what == 69) {
                    handleEvent69(msg.obj.toString());
                } else if (msg.what == 65) {
                	
        			runOnUiThread(new Runnable() {
        				public void run() {
        					String levelCompleted = getResources().getString(R.string.Chips_have_been_rewarded_for_LevelUp);
        	                // The toast is the level count followed directly by the string. For
        	                // example, levelCount 5 gives "5" plus the reward text, with no
        	                // separator.
        	                String rewardedMessage = config.levelCount + levelCompleted;
        	                Toast.makeText(getApplicationContext(), rewardedMessage + "", Toast.LENGTH_LONG).show();
        				}
        			});
                } else if (msg.what == 30) {
					// ignored
				} else if(msg.what==1004){
					sendPing();
					Intent intent = new Intent(PlayingActivity.this, Activity_Profile.class);
					intent.putExtra(JsonKeys.profile, msg.obj.toString());
					intent.putExtra("FromDashboard", false);
					startActivity(intent);
					overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
					
				} else if (msg.what == 1008) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject deth = jsonObject.getJSONObject(JsonKeys.data);
                        if (deth.has("keyd")) {
                            if (deth.getJSONObject("keyd") != null) {
                                String format = deth.getJSONObject("keyd").getString("un");
                                String name = "Changed Theme.";
                                // The banner reads "<un> Changed Theme." For example, un "X" shows
                                // "X Changed Theme.".
                                name = format + " " + name;
                                scoreText.setVisibility(View.VISIBLE);
                                scoreText.bringToFront();
                                scoreText.setText(name);

                                // This Handler binds to the current Looper. The banner is hidden
                                // after 4000 ms unless the activity is already finishing.
                                Handler handler1 = new Handler();
                                handler1.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isFinishing()) {
                                                    scoreText.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                }, 4000);
                            }
                        }
                        // A missing data.message throws here, after the theme banner has already
                        // been shown.
                        if (!isAppForeground())
							showNotification(jsonObject.getJSONObject(JsonKeys.data).getString(JsonKeys.message));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1065) {
                    sendPing();
                    Intent _gift = new Intent(PlayingActivity.this, Store.class);
                    _gift.putExtra("DATA", config.tracker.storeData.toString());
					_gift.putExtra("isTableScreen", true);
                    startActivity(_gift);
                    overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
                } else if (msg.what == 1095) {
                    try {
                        JSONObject jjc = new JSONObject(msg.obj.toString());
                        String name = jjc.getString(JsonKeys.userId);
                        JSONObject jsonCommand = new JSONObject();
                        jsonCommand.put(JsonKeys.userId, name);
                        // A request naming another user is answered with status 1. The player's
                        // own request gets status 0 and shows progress.
                        if (!name.equals(config.session.userId)) {
                            jsonCommand.put(JsonKeys.status, 1);
                        } else {
                            String text = getResources().getString(R.string.PleaseWait);
                            showProgress(text);
                            jsonCommand.put(JsonKeys.status, 0);
                        }
                        MessageSender.send(jsonCommand, MessageTypes.requestReplyCode);
                        // The counter is decremented once per 1095, and only after the reply is
                        // sent. If parsing fails, the count and badge are left unchanged.
                        config.requestCount--;
                        updateNotifyBadge();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1053) {
					try {
						sendPing();
						JSONObject jData = new JSONObject(msg.obj.toString());

						if (! jData.getBoolean(JsonKeys.flag)) {
							if (jData.has("errorCode")) {
								String deco = jData.getString("msg");
								String eCode = jData.getString("errorCode");

								// For 1053, error codes 1031 and 1038 are treated like 1032. A
								// code not listed here shows no alert, while a reply without
								// errorCode shows its "msg".
								if (eCode.equals("1032") || eCode.equals("1031") || eCode.equals("1038")) {
									showAlert(deco, true);
								} else if (eCode.equals("1029")) {
									showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);
								} else if (eCode.equals("1020")) {
									boolean flag = false;
									if (rightPanel.getVisibility() == View.VISIBLE)
										flag = true;

									if (config.tracker.offerData != null) {
										if (config.tracker.offerData.has("Chips")) {

											if (flag) {
												config.isNotificationOn = false;
												finish();
												overridePendingTransition(R.anim.none, R.anim.activity_gone);
											}

											Intent in_offer = new Intent(getApplicationContext(), SpecialOfferDontChip.class);
											startActivity(in_offer);
											overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

										} else {
											if (rightPanel.getVisibility() == View.VISIBLE)
												flag = true;

											showAlert(deco, flag);
										}
									} else {

										if (rightPanel.getVisibility() == View.VISIBLE)
											flag = true;

										showAlert(deco, flag);
									}

								}
							} else {
								String deco = jData.getString("msg");
								showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.what == 1035) {
					sendPing();
					try{
						JSONObject jData = new JSONObject(msg.obj.toString());						
						if(!jData.getBoolean(JsonKeys.flag)){
							// A failed 1035 clears waitingForServer before any alert is shown.
							waitingForServer = false;
							String deco = jData.getString("msg");
							String eCode = jData.getString("errorCode");

							if(eCode.equals("1032")){
								showAlert(deco, true);
							}else if(eCode.equals("1029")){
								showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);

							}else if(eCode.equals("1020")){
								boolean flag=false;
								if(rightPanel.getVisibility()==View.VISIBLE)
									flag=true;

								if(config.tracker.offerData != null){
									if(config.tracker.offerData.has("Chips")){

										if(flag){
											config.isNotificationOn = false;
											finish();
											overridePendingTransition(R.anim.none, R.anim.activity_gone);
										}

										Intent in_offer=new Intent(getApplicationContext(),SpecialOfferDontChip.class);
										startActivity(in_offer);
										overridePendingTransition(R.anim.from_righttoleft, R.anim.none);

									}else{
										if(rightPanel.getVisibility()==View.VISIBLE)
											flag=true;

										showAlert(deco, flag);
									}
								}else{

									if(rightPanel.getVisibility()==View.VISIBLE)
										flag=true;

									showAlert(deco, flag);
								}

							}else{
								showAlert(deco, rightPanel.getVisibility() == View.VISIBLE);
							}
							// After a failed 1035, the back, rate and notification buttons get
							// their normal backgrounds and are re-enabled after 2000 ms.
							new Handler().postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									runOnUiThread(new Runnable(){
										@Override
										public void run()
										{
											backButton.setBackgroundResource(R.drawable.playingback_btn);
											rateButton.setBackgroundResource(R.drawable.friend);
											notificationButton.setBackgroundResource(R.drawable.notification_btn1);

											backButton.setEnabled(true);
											rateButton.setEnabled(true);
											notificationButton.setEnabled(true);
										}
									});
								}
							},2000);
						}
					}catch(Exception e){
						e.printStackTrace();
						config.isNotificationOn = false;
						finish();
						overridePendingTransition(R.anim.none, R.anim.activity_gone);
					}
				} else if (msg.what == 75) {
                    handleEvent75(msg.obj.toString());
                } else if (msg.what == 1061) {
                    handleEvent1061(msg.obj.toString());
                } else if (msg.what == 1088 || msg.what == 1052) {
                    updateMessageBadge();
                    updateNotifyBadge();

                    // Badges refresh for both 1088 and 1052, but the sound plays only while the
                    // app is in the foreground.
                    if (isAppForeground()) {
                        SoundManager.playUserTurn();
                    }
				} else if (msg.what == 1083) {
					updateMessageBadge();
					updateNotifyBadge();	   
				} else if (msg.what==507){
                    try{
                        JSONObject jCommand=new JSONObject();
                        jCommand.put("ThemeId",msg.obj.toString());
                        MessageSender.send(jCommand,MessageTypes.cttCode);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }  else if(msg.what == 1071){ // Server maintenance notice
					maintenanceText.setVisibility(View.VISIBLE);
					maintenanceText.setText(getResources().getString(R.string.Server_is_going_Under_Maintainance_after) + " "+ ConnectionManager.formatTime((int) config.gameServer.maintenanceTime) + " " + getResources().getString(R.string.minutes));
				} else if(msg.what==1063){
					chipsButton.setText(config.formatNumber(config.adLoadTime)+"");	
				} else if (msg.what == 53) {
                    updateFriendBadge();
                }  else if (msg.what == 1154) {
                    handleEvent1154(msg.obj.toString());
                } else if (msg.what == 1159) {
                    showProgress(getResources().getString(R.string.Re_establishing_lost_connection));
                } else if (msg.what == 1048) {
                    handleEvent1048(msg.obj.toString());
                }  else if (msg.what == 1057) {
                    handleEvent1057(msg.obj.toString());
                } else if(msg.what == 1068){
                    handleEvent1068(msg.obj.toString());
                } else if (msg.what == 72) {
                    handleEvent72(msg.obj.toString());
                } else if (msg.what == 74) {
					String payload = msg.obj.toString();
					// The hand size is recorded when 74 arrives, even when autoUpdate is false and
					// the payload is not applied.
					cardStartIndex = handCards.size();
					if (autoUpdate) {		    
						handleEvent74(payload);
					}
				} else if (msg.what == 1087) {
					handleEvent1087(msg.obj.toString());
				} else if (msg.what == 73) {
					final String payload = msg.obj.toString();
					// Event 73 is applied 200 ms after it arrives. The payload is captured as
					// final so the delayed runnable can read it.
					new Handler().postDelayed(new Runnable() {			
						@Override
						public void run() {
							handleEvent73(payload);
						}
					}, 200L);
				} else if (msg.what == 76) {
                    // selected card
                    try {
                        JSONObject jsonMsg = new JSONObject(msg.obj.toString());
                        JSONObject data = jsonMsg.getJSONObject(JsonKeys.data);
                        // Only the player whose seat matches uIndex sends a discard. With
                        // org.json, putting a null selectedCard drops the "card" key from the
                        // command.
                        if (data.getInt("uIndex") == playerIndex) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(JsonKeys.card, selectedCard);

                            MessageSender.send(jsonObject, MessageTypes.tcodCode);
                            // canMeld is cleared only after the send call returns.
                            canMeld = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (msg.what == 1177) {
					try {
						JSONObject jData = new JSONObject(msg.obj.toString());
						JSONObject jcommand = jData.getJSONObject("data");

						int timer = jcommand.getInt("Timer");
						int addTime = jcommand.getInt("addTime");

						// The remaining turn time is Timer minus addTime. For example, Timer 30
						// and addTime 10 give 20.
						config.session.turnTime = timer - addTime;
						// canShow is set on every 1177, but canMeld and actionLocked change only
						// when "si" is present and equals this player's seat. restartTurnTimer
						// runs either way.
						canShow = true;

						if (jcommand.has("si") && jcommand.getInt("si")==playerIndex) {
							canMeld = true;
							actionLocked = false;
						}
						restartTurnTimer();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
                // Returning false lets the Handler also run its own handleMessage. The base
                // Handler's version does nothing, so the return value has no effect here.
                return false;
            }
        });
    }
    
}
