package com.welritia.rummy;

import app.config.ClientState;
import model.TableInfo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import utils.Events;
import utils.GameConfig;
import utils.Params;
import utils.PreferenceManager;
import utils.SocketEmitter;

public class PlayingActivity extends Activity implements View.OnClickListener {
	public static long minimumChips;
	public static int deckCount = 1;
	ImageView bunchFaceUpCards;
	TextView countLeft;
	TextView countRight;
	TextView countTop;
	TextView countFar;
	TextView pointText;
	TextView deckText;
	ImageView leftPileIcon;
	ImageView rightPileIcon;
	Button sortButton;
	TextView bottomLabel;
	FrameLayout boardFrame;
	CheckBox autoPlayCheckBox;
	Button notificationButton;
	FrameLayout bunchFrame;
	Button switchTableButton;
	FrameLayout centerLayer;
	FrameLayout reconnectFrame;
	LinearLayout handLayout;
	int lastDiscardCount;
	int lastDiscardSeat;
	ImageView backButton;
	private ClientState topPlayer;
	private ClientState farPlayer;
	private ClientState rightPlayer;
	private ClientState me;
	private ClientState leftPlayer;
	Button rateButton;
	TextView statusText;
	FrameLayout chatPanel;
	Button actionButton;
	ImageView discardCardImage;
	ImageView discardImage;
	LinearLayout handLayout2;
	int maxCards = 15;
	GameConfig config = GameConfig.getInstance();
	boolean allowReturnToHand = true;
	ArrayList<String> discardCards = new ArrayList<>();
	int playerIndex = -1;
	int leftIndex = -1;
	int topIndex = -1;
	int farIndex = -1;
	int rightIndex = -1;
	boolean canDraw = false;
	boolean canDraw2 = true;
	boolean autoUpdate = true;
	boolean canMeld = false;
	boolean isMyTurn = false;
	int leftCardCount = 0;
	int topCardCount = 0;
	int rightCardCount = 0;
	int farCardCount = 0;
	int defaultRoundSize = 5;
	long lastUpdateTime = 0L;
	int totalCards = 52;
	ArrayList<String> discardedCards = new ArrayList<>();
	boolean canDiscard = true;
	boolean hasDrawn = false;
	boolean dropAllowed = false;
	String[][] boardCards;
	String[][] boardLastCards;
	ArrayList<ArrayList<String>> meldGroups;
	boolean canSort;
	boolean dispatchTouch;
	ArrayList<String> discardHistory;
	boolean extraTime;
	boolean actionLocked;
	private long tablePoints;
	boolean myTurnStarted;
	boolean canShow;
	boolean myTurnRestored;

	// Restores the table (seats, players, discard pile and turn) from the server's table info response.
	static void handleTableInfo(final PlayingActivity activity, String response) {
		activity.hideProgressDialog();
		try {
			activity.canMeld = false;
			JSONObject object = new JSONObject(response);
			// When flag is false nothing is restored; only the reconnect view is shown.
			if (object.getBoolean("flag")) {
				// Sent before any data is parsed, so it goes out even if parsing below throws.
				SocketEmitter.emit(new JSONObject(), Events.TABLE_JOINED);
				activity.reconnectFrame.setVisibility(View.GONE);
				activity.backButton.setBackgroundResource(com.welritia.rummy.R.drawable.playingback_btn2);
				activity.rateButton.setBackgroundResource(com.welritia.rummy.R.drawable.rate_icon2);
				activity.notificationButton.setBackgroundResource(com.welritia.rummy.R.drawable.notification_btn2);
				// These stay disabled until the delayed task at the end enables them 2000 ms
				// later. If an exception occurs first, that task is not posted.
				activity.backButton.setEnabled(false);
				activity.rateButton.setEnabled(false);
				activity.notificationButton.setEnabled(false);
				activity.autoPlayCheckBox.setChecked(false);
				activity.statusText.setVisibility(View.GONE);
				activity.canDraw = false;
				activity.config.tableInfo = new TableInfo(response);
				activity.meldGroups.clear();
				// minimumChips and deckCount are static, so the value is shared by all instances
				// of this activity.
				if (object.getJSONObject("data").has("minc")) {
					minimumChips = object.getJSONObject("data").getLong("minc");
				}
				if (object.getJSONObject("data").has("deck")) {
					deckCount = object.getJSONObject("data").getInt("deck");
					activity.deckText.setText("Deck   : " + deckCount);
				}
				if (object.getJSONObject("data").has("points")) {
					activity.tablePoints = object.getJSONObject("data").getLong("points");
					activity.pointText.setText("Points : " + GameConfig.formatPoints(activity.tablePoints));
				}
				// getInt throws when this key is missing, which ends the restore in the catch
				// below.
				activity.config.tableValue = object.getJSONObject("data").getInt(Params.KEY_TABLE_VALUE);
				JSONArray players = object.getJSONObject("data").getJSONArray("pi");
				// Only finds the own seat. playerIndex is not reset first, so if the own id is
				// absent it keeps its previous value (initially -1). Then no seat branch below
				// matches and the other indices stay as they were.
				for (int index = 0; index < players.length(); index++) {
					// Empty objects in pi stand for empty seats and are skipped here and in the
					// loop below.
					if (players.getJSONObject(index).length() > 0 && players.getJSONObject(index).getJSONObject("ui")
							.getString("_id").equals(PreferenceManager.getUserId())) {
						activity.playerIndex = players.getJSONObject(index).getInt("si");
					}
				}
				// the other seats are placed relative to the own seat
				if (activity.playerIndex == 0) {
					// Every branch follows left = own+1, right = own+2, far = own+3, top = own+4,
					// wrapping over seats 0 to 4. Example: own seat 3 gives left 4, right 0, far
					// 1, top 2.
					activity.leftIndex = 1;
					activity.rightIndex = 2;
					activity.farIndex = 3;
					activity.topIndex = 4;
				} else if (activity.playerIndex == 1) {
					activity.leftIndex = 2;
					activity.rightIndex = 3;
					activity.farIndex = 4;
					activity.topIndex = 0;
				} else if (activity.playerIndex == 2) {
					activity.leftIndex = 3;
					activity.rightIndex = 4;
					activity.farIndex = 0;
					activity.topIndex = 1;
				} else if (activity.playerIndex == 3) {
					activity.leftIndex = 4;
					activity.rightIndex = 0;
					activity.farIndex = 1;
					activity.topIndex = 2;
				} else if (activity.playerIndex == 4) {
					activity.leftIndex = 0;
					activity.rightIndex = 1;
					activity.farIndex = 2;
					activity.topIndex = 3;
				}
				activity.arrangeSeats();
				// Only 1 or 2 decks are mapped; any other value keeps the previous totalCards and
				// allowReturnToHand.
				if (activity.config.tableInfo.decks == 1) {
					activity.totalCards = 52;
					activity.allowReturnToHand = false;
				} else if (activity.config.tableInfo.decks == 2) {
					activity.totalCards = 108;
					activity.allowReturnToHand = true;
				}
				activity.initCardDeck(activity.totalCards);
				for (int index = 0; index < players.length(); index++) {
					if (players.getJSONObject(index).length() > 0) {
						int seat = players.getJSONObject(index).getInt("si");
						if (seat == activity.playerIndex) {
							activity.me = new ClientState();
							activity.me.seatIndex = players.getJSONObject(index).getInt("si");
							activity.me.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.me.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.me.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.me.status = players.getJSONObject(index).getString("s");
							activity.me.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.me.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.me.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
							// Overrides the deck-based value set above, so for the own seat
							// initDelt decides. The order of these two steps matters.
							if (players.getJSONObject(index).getBoolean("initDelt")) {
								activity.allowReturnToHand = false;
							} else {
								activity.allowReturnToHand = true;
							}
							activity.extraTime = players.getJSONObject(index).getBoolean("extraTime");
						} else if (seat == activity.leftIndex) {
							activity.leftPlayer = new ClientState();
							activity.leftPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.leftPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.leftPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.leftPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.leftPlayer.status = players.getJSONObject(index).getString("s");
							activity.leftPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.leftPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.leftPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.topIndex) {
							activity.topPlayer = new ClientState();
							activity.topPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.topPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.topPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.topPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.topPlayer.status = players.getJSONObject(index).getString("s");
							activity.topPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.topPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.topPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.farIndex) {
							activity.farPlayer = new ClientState();
							activity.farPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.farPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.farPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.farPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.farPlayer.status = players.getJSONObject(index).getString("s");
							activity.farPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.farPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.farPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						} else if (seat == activity.rightIndex) {
							activity.rightPlayer = new ClientState();
							activity.rightPlayer.seatIndex = players.getJSONObject(index).getInt("si");
							activity.rightPlayer.userId = players.getJSONObject(index).getJSONObject("ui").getString("_id");
							activity.rightPlayer.userName = players.getJSONObject(index).getJSONObject("ui").getString("un");
							activity.rightPlayer.vip = players.getJSONObject(index).getJSONObject("ui").getInt("_ivip");
							activity.rightPlayer.status = players.getJSONObject(index).getString("s");
							activity.rightPlayer.cardCount = players.getJSONObject(index).getJSONArray("cards").length();
							if (players.getJSONObject(index).getJSONObject("ui").has("pp")) {
								activity.rightPlayer.profilePicture = players.getJSONObject(index).getJSONObject("ui").getString("pp");
							} else {
								activity.rightPlayer.profilePicture = "";
							}
							JSONArray specialCards = players.getJSONObject(index).getJSONArray("spc");
							ArrayList list = new ArrayList<>();
							for (int cardIndex = 0; cardIndex < specialCards.length(); cardIndex++) {
								list.add(specialCards.getString(cardIndex));
							}
						}
						// Runs for every non-empty seat, even one that matches none of the five
						// indices.
						activity.showPlayer(seat);
					}
				}
				activity.showMessage(false, "");
				// A private table hides the table switch and is renamed. The waiting message
				// appears only while one player is seated.
				if (activity.config.tableInfo.privateTable == 1) {
					if (activity.config.tableInfo != null && activity.config.tableInfo.seatedPlayers == 1
							&& activity.isWaitingForPlayers()) {
						activity.showMessage(true,
								activity.getResources()
								.getString(com.welritia.rummy.R.string.Game_begins_when_Invited_Friends_join_the_Table));
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								activity.sortButton.setVisibility(View.GONE);
							}
						});
					}
					activity.switchTableButton.setVisibility(View.GONE);
					activity.config.tableInfo.tableName = "Private Table";
				} else {
					activity.switchTableButton.setVisibility(View.VISIBLE);
					if (activity.config.tableInfo != null && activity.config.tableInfo.seatedPlayers == 1
							&& activity.isWaitingForPlayers()) {
						activity.showMessage(true,
								activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_opponent));
					}
				}
				// Only PLAYING and DECLARING restore cards and turn. Of the other states, only
				// boot collection and the round timer get handling; the rest show nothing extra.
				if (!activity.config.tableInfo.state.equals(Params.STATE_PLAYING)
						&& !activity.config.tableInfo.state.equals(Params.STATE_DECLARING)) {
					if (activity.config.tableInfo.state.equals("CollectingBootValue")) {
						// me is null when the own id was not found in pi.
						if (activity.me != null && activity.me.status.equals("")) {
							activity.showMessage(true,
									activity.getResources().getString(com.welritia.rummy.R.string.Waiting_for_next_round));
							activity.sortButton.setVisibility(View.GONE);
							activity.updateActionState(false, 6);
						}
					} else if (activity.config.tableInfo.state.equals("RoundTimerStarted")) {
						activity.startRoundTimer();
					}
				} else {
					activity.autoUpdate = true;
					JSONArray timedCards = new JSONArray();
					JSONArray plainCards = new JSONArray();
					activity.discardedCards.clear();
					JSONObject gameData = object.getJSONObject(Params.KEY_GAME_DATA);
					ArrayList list = null;
					ArrayList turnNumbers = new ArrayList<>();
					ArrayList cards = new ArrayList<>();
					ArrayList uniqueCards = new ArrayList<>();
					// lastDiscardSeat and lastDiscardCount change only when dc has at least one
					// card. Otherwise values from an earlier call remain and feed the counters at
					// the end.
					if (gameData.has("dc")) {
						JSONObject discardData = gameData.getJSONObject("dc");
						JSONArray discardArray = discardData.getJSONArray("c");
						if (discardArray.length() > 0) {
							discardData.getInt("uIndex");
							activity.lastDiscardSeat = discardData.getInt("uIndex");
							activity.lastDiscardCount = 0;
							for (int index = 0; index < discardArray.length(); index++) {
								uniqueCards.add(discardArray.getJSONObject(index).getString("c"));
								// Entries carrying both tt and ft are timed; all others are plain.
								// Only plain entries count toward lastDiscardCount, which is later
								// subtracted from the last discarder's hand size.
								if (discardArray.getJSONObject(index).has("tt") && discardArray.getJSONObject(index).has("ft")) {
									timedCards.put(discardArray.getJSONObject(index));
								} else {
									plainCards.put(discardArray.getJSONObject(index));
									activity.lastDiscardCount++;
								}
							}
							// Removes duplicate cards before they go to restoreMelds. The HashSet
							// does not keep the original order.
							HashSet set = new HashSet<>();
							set.addAll(uniqueCards);
							uniqueCards.clear();
							uniqueCards.addAll(set);
							// merge timed cards with the same card, keeping the latest turn
							JSONArray mergedCards = new JSONArray();
							for (int index = 0; index < timedCards.length(); index++) {
								int mergedIndex = 0;
								int found;
								while (true) {
									if (mergedIndex >= mergedCards.length()) {
										found = 0;
										break;
									}
									if (timedCards.getJSONObject(index).getString("c")
											.equals(mergedCards.getJSONObject(mergedIndex).getString("c"))) {
										// A later timed entry for an already merged card
										// overwrites only tt. Its ft and other fields stay those
										// of the first entry.
										mergedCards.getJSONObject(mergedIndex).put("tt", timedCards.getJSONObject(index).getInt("tt"));
										found = 1;
										break;
									}
									mergedIndex++;
								}
								if (found == 0) {
									mergedCards.put(timedCards.getJSONObject(index));
								}
							}
							// Works on a copy so that removals below leave mergedCards intact.
							// removeAt returns a new array, which replaces remainingCards.
							JSONArray remainingCards = new JSONArray(mergedCards.toString());
							for (int index = 0; index < plainCards.length(); index++) {
								for (int remainingIndex = 0; remainingIndex < remainingCards.length(); remainingIndex++) {
									if (plainCards.getJSONObject(index).getString("c")
											.equals(remainingCards.getJSONObject(remainingIndex).getString("c"))) {
										// A plain entry takes the turn number of the timed entry
										// for the same card. That timed entry is then consumed, so
										// it is not appended again below.
										plainCards.getJSONObject(index).put("tn", remainingCards.getJSONObject(remainingIndex).getInt("tt"));
										remainingCards = removeAt(remainingCards, remainingIndex);
									}
								}
							}
							// Timed entries with no plain counterpart become new entries holding
							// only tn and c. They are appended after all plain ones.
							for (int index = 0; index < remainingCards.length(); index++) {
								JSONObject card = new JSONObject();
								card.put("tn", remainingCards.getJSONObject(index).get("tt"));
								card.put("c", remainingCards.getJSONObject(index).get("c"));
								plainCards.put(card);
							}
							JSONArray allCards = new JSONArray(plainCards.toString());
							for (int index = 0; index < allCards.length(); index++) {
								// Every entry must carry tn by now. getString turns a numeric tn
								// into text, which is parsed back to an Integer below. A missing
								// tn throws, and the catch at the end abandons the rest of the
								// restore.
								turnNumbers.add(allCards.getJSONObject(index).getString("tn"));
								cards.add(allCards.getJSONObject(index).getString("c"));
								activity.discardedCards.add(allCards.getJSONObject(index).getString("c"));
							}
							list = new ArrayList<>();
							for (int index = 0; index < turnNumbers.size(); index++) {
								list.add(Integer.valueOf(Integer.valueOf((String) turnNumbers.get(index)).intValue()));
							}
						}
					}
					// restoreMelds gets the de-duplicated discarded cards. spcd is read again
					// right after to know which cards are melded.
					activity.restoreMelds(object.getJSONObject(Params.KEY_GAME_DATA).getJSONArray("spcd"), uniqueCards);
					JSONArray meldArray = object.getJSONObject(Params.KEY_GAME_DATA).getJSONArray("spcd");
					ArrayList<String> meldCards = new ArrayList<>();
					for (int index = 0; index < meldArray.length(); index++) {
						meldCards.add(meldArray.getJSONObject(index).getString("c"));
					}
					// cards and list are filled in the same loop, so index i in both refers to the
					// same entry. Without dc data, cards is empty and list, still null, is never
					// read.
					for (int index = 0; index < cards.size(); index++) {
						int turnNumber = (Integer) list.get(index);
						String card = (String) cards.get(index);
						activity.discardHistory.add(card);
						// getGridPosition maps the turn number to a row and column on the board.
						int[] position = getGridPosition(turnNumber);
						activity.boardCards[position[0]][position[1]] = card;
						// boardCards gets every discarded card, while boardLastCards gets only
						// those not listed in spcd.
						if (!containsCard(meldCards, card)) {
							activity.boardLastCards[position[0]][position[1]] = card;
						}
					}
					activity.refreshBoard(true, 0, 0, "");
					if (activity.config.tableInfo.openCards.size() > 0) {
						activity.discardCards.clear();
						for (int index = 0; index < activity.config.tableInfo.openCards.size(); index++) {
							activity.discardCards.add(activity.config.tableInfo.openCards.get(index));
						}
						// The last open card is shown as the top of the discard pile.
						String card = activity.discardCards.get(activity.discardCards.size() - 1);
						activity.discardCardImage.setBackgroundResource(activity.getCardDrawable(card));
						activity.discardCardImage.setVisibility(View.VISIBLE);
						activity.discardImage.setVisibility(View.GONE);
						activity.canSort = true;
					}
					if (object.getJSONObject("data").has("pl")) {
						// When present, pl replaces the deck-based total, and the deck is built
						// again with it.
						activity.totalCards = object.getJSONObject("data").getInt("pl");
						activity.initCardDeck(activity.totalCards);
					}
					// The turn is restored only in PLAYING with tos present. The timer and turn
					// flags are set only when timeLeft is at least 5; below that no turn timer is
					// started here.
					if (activity.config.tableInfo.state.equals(Params.STATE_PLAYING) && object.getJSONObject("data").has("tos")) {
						activity.canSort = true;
						int turnSeat = object.getJSONObject("data").getInt("tos");
						if (turnSeat == activity.playerIndex) {
							activity.myTurnRestored = true;
							activity.myTurnStarted = true;
							if (activity.me != null && activity.config.tableInfo.timeLeft >= 5) {
								activity.canDiscard = false;
								activity.canShow = false;
								activity.startTurnTimer(turnSeat);
								activity.updateTurnUi();
								activity.canMeld = true;
								activity.isMyTurn = true;
								activity.dispatchTouch = true;
							}
							// Runs whether or not the timer was started.
							activity.updateActionState(true, 17);
							// The own status then adjusts the flags. An empty status turns melding
							// off, declare or show enables every action, and p resumes normal
							// play.
							if (activity.me != null && activity.me.status.equals("")) {
								activity.canMeld = false;
							} else if (activity.me != null && (activity.me.status.equals(Events.STATUS_DECLARE)
									|| activity.me.status.equals(Events.STATUS_SHOW))) {
								activity.canMeld = true;
								activity.hasDrawn = true;
								activity.isMyTurn = true;
								activity.canDraw2 = true;
								activity.actionLocked = false;
								activity.canSort = true;
								activity.dropAllowed = true;
								activity.dispatchTouch = true;
							} else if (activity.me != null && activity.me.status.equals("p")) {
								activity.resumePlaying();
							}
						} else if (turnSeat == activity.leftIndex) {
							if (activity.leftPlayer != null && activity.config.tableInfo.timeLeft >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.startTurnTimer(turnSeat);
								activity.updateTurnUi();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.topIndex) {
							if (activity.topPlayer != null && activity.config.tableInfo.timeLeft >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.startTurnTimer(turnSeat);
								activity.updateTurnUi();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.farIndex) {
							if (activity.farPlayer != null && activity.config.tableInfo.timeLeft >= 5) {
								activity.canShow = false;
								activity.canDiscard = false;
								activity.startTurnTimer(turnSeat);
								activity.updateTurnUi();
								activity.canMeld = false;
								activity.isMyTurn = false;
							}
						} else if (turnSeat == activity.rightIndex && activity.rightPlayer != null
								&& activity.config.tableInfo.timeLeft >= 5) {
							activity.canShow = false;
							activity.canDiscard = false;
							activity.startTurnTimer(turnSeat);
							activity.updateTurnUi();
							activity.canMeld = false;
							activity.isMyTurn = false;
						}
					}
					activity.refreshHand(true);
					SocketEmitter.emit(new JSONObject(), Events.GAME_STATE_RESTORED);
					if (activity.autoPlayCheckBox.isChecked()) {
						activity.statusText.setVisibility(View.VISIBLE);
					} else {
						activity.statusText.setVisibility(View.GONE);
					}
				}
				// The last discarder's shown count drops by the plain entries in the pile.
				// Example: 13 cards with lastDiscardCount 2 shows 11. A result of 0 is written and
				// made visible directly.
				if (activity.leftPlayer != null && activity.leftPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.leftIndex) {
						activity.leftCardCount = activity.leftPlayer.cardCount - activity.lastDiscardCount;
						activity.updateCardCounts();
						if (activity.leftCardCount == 0) {
							activity.countLeft.setVisibility(View.VISIBLE);
							activity.countLeft.setText("0");
						}
					} else {
						activity.leftCardCount = activity.leftPlayer.cardCount;
						activity.updateCardCounts();
					}
				}
				if (activity.rightPlayer != null && activity.rightPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.rightIndex) {
						activity.rightCardCount = activity.rightPlayer.cardCount - activity.lastDiscardCount;
						activity.updateCardCounts();
						if (activity.rightCardCount == 0) {
							activity.countRight.setVisibility(View.VISIBLE);
							activity.countRight.setText("0");
						}
					} else {
						activity.rightCardCount = activity.rightPlayer.cardCount;
						activity.updateCardCounts();
					}
				}
				if (activity.topPlayer != null && activity.topPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.topIndex) {
						activity.topCardCount = activity.topPlayer.cardCount - activity.lastDiscardCount;
						activity.updateCardCounts();
						if (activity.topCardCount == 0) {
							activity.countTop.setVisibility(View.VISIBLE);
							activity.countTop.setText("0");
						}
					} else {
						activity.topCardCount = activity.topPlayer.cardCount;
						activity.updateCardCounts();
					}
				}
				if (activity.farPlayer != null && activity.farPlayer.cardCount > 0) {
					if (activity.lastDiscardSeat == activity.farIndex) {
						activity.farCardCount = activity.farPlayer.cardCount - activity.lastDiscardCount;
						activity.updateCardCounts();
						if (activity.farCardCount == 0) {
							activity.countFar.setVisibility(View.VISIBLE);
							activity.countFar.setText("0");
						}
					} else {
						activity.farCardCount = activity.farPlayer.cardCount;
						activity.updateCardCounts();
					}
				}
				// new Handler() binds to the calling thread's Looper, so this must run on a thread
				// that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.backButton.setEnabled(true);
						activity.rateButton.setEnabled(true);
						activity.notificationButton.setEnabled(true);
					}
				}, 2000L);
			} else {
				activity.reconnectFrame.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the catch too, so the progress dialog is hidden even when parsing fails.
		activity.hideProgressDialog();
	}
}
