package com.welritia.rummy;

import app.config.ChatMessage;
import app.config.ClientState;
import utils.EventNames;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.Keys;
import utils.Logger;
import utils.SocketHelper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Play screen for one table. The static handlers below each take the activity and the raw JSON
 * string of one server event. Every one of them catches all exceptions and only prints them, so
 * malformed input never propagates.
 */
public class PlayingActivity extends Activity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this activity. Mode 2 is the only value
     * tested in this file.
     */
    public static int currentMode = 1;
    TextView leftChatText;
    TextView leftCountText;
    TextView rightCountText;
    TextView topCountText;
    TextView farCountText;
    TextView myChatText;
    ImageView tableImage;
    TextView topChatText;
    TextView farChatText;
    TextView rightChatText;
    FrameLayout animationLayer;
    LinearLayout profilePopup;
    ImageView profileImage;
    TextView profileNameText;
    TextView profileChipsText;
    LinearLayout infoLayout;
    TextView infoText;
    TextView chatCountText;
    TextView footerText;
    FrameLayout overlayLayout;
    FrameLayout contentLayout;
    int handTopY;
    com.c.a.b.c_2 imageOptions;
    TextView statusText;
    TextView messageText;
    LinearLayout optionsLayout;
    TextView titleText;
    FrameLayout popupLayout;
    ImageMagnifier magnifier;
    LinearLayout mainLayout;
    ImageView backgroundImage;
    private ClientState topPlayer;
    private int handLeftMargin;
    private int midLeftMargin;
    private int handRightMargin;
    private int midRightMargin;
    private float cellHeight;
    private float cellWidth;
    private Animation popupAnimation;
    private ClientState selfPlayer;
    private ClientState leftPlayer;
    Button chipsButton;
    Button actionButton;
    /**
     * Must stay declared above handTiles and cardXPositions, because Java runs field initializers
     * in textual order. Both arrays are sized once from this value, and changing maxCards later
     * does not resize them.
     */
    int maxCards = 15;
    ImageView[] handTiles = new ImageView[maxCards];
    int chatCount = 0;
    GameConfig config = GameConfig.getInstance();
    int[] cardXPositions = new int[maxCards];
    ArrayList<String> handCards = new ArrayList<>();
    /**
     * Seat indices stay -1 until assigned. Until then, no server seat index of 0 or more matches
     * them.
     */
    int playerIndex = -1;
    int leftIndex = -1;
    int topIndex = -1;
    int farIndex = -1;
    int rightIndex = -1;
    boolean canDraw = true;
    int leftCount = 0;
    int topCount = 0;
    int rightCount = 0;
    int farCount = 0;
    /**
     * The own-tile move in onCardsPlaced lasts animDuration - 200 ms, which is 100 ms at 300.
     * Below 200 the duration goes negative, and Animation.setDuration rejects negative values.
     */
    long animDuration = 300L;
    /**
     * One timer per chat bubble: 0 self, 1 top, 2 left, 3 right, 4 far.
     */
    Timer[] chatTimers = new Timer[5];
    /**
     * Card name mapped to every target tile it was moved to by other players. Entries are appended
     * here and never removed in this file.
     */
    private HashMap<String, ArrayList<Integer>> movedTiles;
    ImageView[][] boardTiles;
    String[][] boardCards;
    float[] columnX;
    float[] rowY;
    ArrayList<String> placedCards;
    private int offsetY;
    private int offsetX;
    Timer profileTimer;

    /**
     * Handles tiles placed on the board. Other players' tiles fly in from their seat. The player's
     * own tiles animate from the hand only when more than one is placed.
     */
    static void onCardsPlaced(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray cards = json.getJSONObject("data").getJSONArray("c");
            int userIndex = json.getJSONObject("data").getInt("uIndex");
            int startMargin = activity.midLeftMargin;
            if (userIndex != activity.playerIndex) {
                // tiles of another player fly in from that player's seat
                if (userIndex == activity.rightIndex) {
                    startMargin = activity.handRightMargin;
                } else if (userIndex == activity.leftIndex) {
                    startMargin = activity.midRightMargin;
                } else if (userIndex == activity.farIndex) {
                    startMargin = activity.handLeftMargin;
                } else if (userIndex == activity.topIndex) {
                    startMargin = activity.midLeftMargin;
                }
                // Start point is given in a 1280x720 reference layout and scaled with integer
                // division. A 1920x1080 screen gives startX 97 and startY 75.
                int startX = activity.config.screenWidth * 65 / 1280;
                int startY = activity.config.screenHeight * 50 / 720;
                // The seat's tile count drops by the number of placed tiles and is clamped at 0.
                if (userIndex == activity.rightIndex) {
                    activity.rightCount -= cards.length();
                    if (activity.rightCount <= 0) {
                        activity.rightCount = 0;
                    }
                    activity.updateTileCounts();
                    // The count label is forced visible only when the count reaches zero.
                    if (activity.rightCount == 0) {
                        activity.rightCountText.setVisibility(View.VISIBLE);
                        activity.rightCountText.setText("" + activity.rightCount);
                    }
                } else if (userIndex == activity.leftIndex) {
                    activity.leftCount -= cards.length();
                    if (activity.leftCount <= 0) {
                        activity.leftCount = 0;
                    }
                    activity.updateTileCounts();
                    if (activity.leftCount == 0) {
                        activity.leftCountText.setVisibility(View.VISIBLE);
                        activity.leftCountText.setText("" + activity.leftCount);
                    }
                } else if (userIndex == activity.farIndex) {
                    activity.farCount -= cards.length();
                    if (activity.farCount <= 0) {
                        activity.farCount = 0;
                    }
                    activity.updateTileCounts();
                    if (activity.farCount == 0) {
                        activity.farCountText.setVisibility(View.VISIBLE);
                        activity.farCountText.setText("" + activity.farCount);
                    }
                } else if (userIndex == activity.topIndex) {
                    activity.topCount -= cards.length();
                    if (activity.topCount <= 0) {
                        activity.topCount = 0;
                    }
                    activity.updateTileCounts();
                    if (activity.topCount == 0) {
                        activity.topCountText.setVisibility(View.VISIBLE);
                        activity.topCountText.setText("" + activity.topCount);
                    }
                }
                ArrayList<String> cardNames = new ArrayList<>();
                for (int index = 0; index < cards.length(); index++) {
                    cardNames.add(cards.getJSONObject(index).getString("c"));
                }
                for (int index = 0; index < cards.length(); index++) {
                    int tileNumber = cards.getJSONObject(index).getInt("tn");
                    String card = cards.getJSONObject(index).getString("c");
                    // cell[0] is the row and indexes rowY. cell[1] is the column and indexes
                    // columnX.
                    int[] cell = tileToCell(tileNumber);
                    ImageView view = new ImageView(activity);
                    view.setVisibility(View.INVISIBLE);
                    if (activity.canAnimate()) {
                        // The view sits at leftMargin = startMargin, so startMargin is subtracted
                        // to turn the absolute board position into a view-relative offset.
                        TranslateAnimation animation = new TranslateAnimation(startX,
                                activity.columnX[cell[1]] - startMargin + activity.offsetX,
                                startY, activity.rowY[cell[0]] + activity.offsetY);
                        animation.setDuration(100L);
                        animation.setAnimationListener(new TileDropAnimationListener(activity, view, cell, card));
                        view.setBackgroundResource(activity.getCardResource(card));
                        if (activity.animationLayer != null) {
                            activity.animationLayer.addView(view);
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.height = (int) activity.cellHeight;
                        layoutParams.width = (int) activity.cellWidth;
                        layoutParams.leftMargin = startMargin;
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(animation);
                    } else {
                        activity.placeTileOnBoard(false, cell[0], cell[1], card);
                        activity.animationLayer.removeView(view);
                    }
                }
                activity.magnifier.refresh();
                return;
            }
            // A single own tile only plays sound 12 here. Hand and board updates below happen only
            // for two or more tiles.
            if (cards.length() == 1) {
                activity.playSound(true, 12);
            }
            if (cards.length() > 1) {
                activity.setTouchEnabled(false);
                ArrayList<Integer> handPositions = new ArrayList<>();
                ArrayList<Integer> tileNumbers = new ArrayList<>();
                ArrayList<String> cardNames = new ArrayList<>();
                for (int index = 0; index < cards.length(); index++) {
                    // Hand positions must be read before the cards leave handCards at the next
                    // loop, or the lookups would no longer find them.
                    handPositions.add(Integer.valueOf(activity.indexOfHandCard(cards.getJSONObject(index).getString("c"))));
                    tileNumbers.add(Integer.valueOf(cards.getJSONObject(index).getInt("tn")));
                    cardNames.add(cards.getJSONObject(index).getString("c"));
                    activity.placedCards.add(cards.getJSONObject(index).getString("c"));
                }
                for (int index = 0; index < cardNames.size(); index++) {
                    // ArrayList.remove(Object) drops only the first equal entry, so one duplicate
                    // card name is removed per placed tile.
                    activity.handCards.remove(cardNames.get(index));
                }
                // own tiles shrink and move from the hand to their board cells
                for (int index = 0; index < cards.length(); index++) {
                    AnimationSet set = new AnimationSet(false);
                    int[] cell = tileToCell(tileNumbers.get(index).intValue());
                    // Shrinks to 40% around the tile's centre while it moves.
                    ScaleAnimation scale = new ScaleAnimation(1.0F, 0.4F, 1.0F, 0.4F,
                            Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    scale.setDuration(100L);
                    scale.setFillAfter(false);
                    // Distance from the tile's hand slot to its board cell. The scaled 40 and 43
                    // offsets are subtracted to line the shrunken tile up with the cell.
                    float deltaX = getViewX(activity.boardTiles[cell[0]][cell[1]])
                            - activity.cardXPositions[handPositions.get(index).intValue()]
                            - activity.config.scaleWidth(40);
                    float deltaY = getViewY(activity.boardTiles[cell[0]][cell[1]]) - activity.handTopY
                            - activity.config.scaleHeight(43);
                    TranslateAnimation move = new TranslateAnimation(0.0F, deltaX, 0.0F, deltaY);
                    move.setDuration(activity.animDuration - 200L);
                    move.setFillAfter(false);
                    set.addAnimation(scale);
                    set.addAnimation(move);
                    set.setFillAfter(false);
                    activity.handTiles[handPositions.get(index).intValue()].startAnimation(set);
                }
                // Runs after 100 ms, the same length as the scale and the default move animation.
                // Touch stays disabled until then.
                new Handler().postDelayed(new OwnTilesPlacedRunnable(activity, cards, tileNumbers, cardNames), 100L);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Applies a theme change. Chips are updated only when the seat index is the player's own.
     */
    static void onThemeChanged(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            String themeId = json.getJSONObject(Keys.DATA).getString("ThemeId");
            long chips = json.getJSONObject(Keys.DATA).getLong(Keys.CHIPS);
            if (json.getJSONObject(Keys.DATA).getInt(Keys.SEAT_INDEX) == activity.playerIndex) {
                activity.config.chips = chips;
                activity.chipsButton.setText("" + activity.config.formatChips(activity.config.chips));
            }
            // The theme id is stored and applied whichever seat sent it.
            activity.config.settings.themeId = themeId;
            activity.applyTheme();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Fills and shows the profile popup, then hides it through a timer.
     */
    static void showProfilePopup(PlayingActivity activity, String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            activity.profileNameText.setText("" + data.getString("un"));
            activity.profileChipsText.setText("" + activity.config.formatChips(data.getLong("chips")));
            String picture = data.getString("pp");
            // uploaded pictures are stored as relative paths
            String pictureUrl = picture.contains("uploads") ? activity.config.baseImageUrl + picture : picture;
            com.c.a.b.d_2.a().a(pictureUrl, activity.profileImage, activity.imageOptions,
                    new ProfileImageListener(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the popup opens even when the response fails to parse and
        // the old name and chips remain.
        activity.profilePopup.setVisibility(View.VISIBLE);
        activity.profilePopup.startAnimation(activity.popupAnimation);
        // Only one hide timer exists at a time. Reopening the popup restarts the 5 s wait.
        if (activity.profileTimer != null) {
            activity.profileTimer.cancel();
            activity.profileTimer = null;
        }
        activity.profileTimer = new Timer();
        activity.profileTimer.scheduleAtFixedRate(new ProfilePopupHideTask(activity), 5000L, 5000L);
    }

    /**
     * Records a chat message in the shared history and shows it in the sender's bubble.
     */
    static void onChatMessage(PlayingActivity activity, String response) {
        try {
            JSONObject data = new JSONObject(response).getJSONObject("data");
            String text = data.getString("text");
            int senderIndex = data.getInt("si");
            String senderName = data.getString("fu");
            String picture = data.getString("pp");
            // Side 0 marks the player's own message, and 1 marks anyone else's.
            int side = senderIndex == activity.playerIndex ? 0 : 1;
            String pictureUrl = picture.contains("uploads") ? activity.config.baseImageUrl + picture : picture;
            Calendar now = Calendar.getInstance();
            // Hour and minute are joined unpadded, so 9:05 gives "9:5".
            String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
            ChatMessage message = new ChatMessage();
            message.message = text;
            message.userName = senderName;
            message.side = side;
            message.time = time;
            message.imageUrl = pictureUrl;
            // Stored for every sender, even one whose seat matches no bubble below.
            activity.config.chatMessages.add(message);
            // Own messages leave chatCount and the other bubbles untouched.
            if (senderIndex == activity.playerIndex) {
                activity.myChatText.setVisibility(View.VISIBLE);
                activity.myChatText.setText(String.valueOf(text));
                if (activity.chatTimers[0] != null) {
                    activity.chatTimers[0].cancel();
                    activity.chatTimers[0] = null;
                }
                activity.chatTimers[0] = new Timer();
                activity.chatTimers[0].scheduleAtFixedRate(new MyChatHideTask(activity), 3000L, 3000L);
                return;
            }
            // Only one opponent bubble is visible at a time. The other three are hidden and
            // cleared, and the unread counter is raised.
            if (senderIndex == activity.topIndex) {
                activity.leftChatText.setVisibility(View.GONE);
                activity.leftChatText.setText("");
                activity.rightChatText.setVisibility(View.GONE);
                activity.rightChatText.setText("");
                activity.farChatText.setVisibility(View.GONE);
                activity.farChatText.setText("");
                activity.chatCount++;
                activity.chatCountText.setVisibility(View.VISIBLE);
                activity.chatCountText.setText("" + activity.chatCount);
                activity.topChatText.setVisibility(View.VISIBLE);
                activity.topChatText.setText(String.valueOf(text));
                if (activity.chatTimers[1] != null) {
                    activity.chatTimers[1].cancel();
                    activity.chatTimers[1] = null;
                }
                activity.chatTimers[1] = new Timer();
                activity.chatTimers[1].scheduleAtFixedRate(new TopChatHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.leftIndex) {
                activity.topChatText.setVisibility(View.GONE);
                activity.topChatText.setText("");
                activity.rightChatText.setVisibility(View.GONE);
                activity.rightChatText.setText("");
                activity.farChatText.setVisibility(View.GONE);
                activity.farChatText.setText("");
                activity.chatCount++;
                activity.chatCountText.setVisibility(View.VISIBLE);
                activity.chatCountText.setText("" + activity.chatCount);
                activity.leftChatText.setVisibility(View.VISIBLE);
                activity.leftChatText.setText(String.valueOf(text));
                if (activity.chatTimers[2] != null) {
                    activity.chatTimers[2].cancel();
                    activity.chatTimers[2] = null;
                }
                activity.chatTimers[2] = new Timer();
                activity.chatTimers[2].scheduleAtFixedRate(new LeftChatHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.rightIndex) {
                activity.topChatText.setVisibility(View.GONE);
                activity.topChatText.setText("");
                activity.leftChatText.setVisibility(View.GONE);
                activity.leftChatText.setText("");
                activity.farChatText.setVisibility(View.GONE);
                activity.farChatText.setText("");
                activity.chatCount++;
                activity.chatCountText.setVisibility(View.VISIBLE);
                activity.chatCountText.setText("" + activity.chatCount);
                activity.rightChatText.setVisibility(View.VISIBLE);
                activity.rightChatText.setText(String.valueOf(text));
                if (activity.chatTimers[3] != null) {
                    activity.chatTimers[3].cancel();
                    activity.chatTimers[3] = null;
                }
                activity.chatTimers[3] = new Timer();
                activity.chatTimers[3].scheduleAtFixedRate(new RightChatHideTask(activity), 3000L, 3000L);
                return;
            }
            if (senderIndex == activity.farIndex) {
                activity.topChatText.setVisibility(View.GONE);
                activity.topChatText.setText("");
                activity.leftChatText.setVisibility(View.GONE);
                activity.leftChatText.setText("");
                activity.rightChatText.setVisibility(View.GONE);
                activity.rightChatText.setText("");
                activity.chatCount++;
                activity.chatCountText.setVisibility(View.VISIBLE);
                activity.chatCountText.setText("" + activity.chatCount);
                activity.farChatText.setVisibility(View.VISIBLE);
                activity.farChatText.setText(String.valueOf(text));
                if (activity.chatTimers[4] != null) {
                    activity.chatTimers[4].cancel();
                    activity.chatTimers[4] = null;
                }
                activity.chatTimers[4] = new Timer();
                activity.chatTimers[4].scheduleAtFixedRate(new FarChatHideTask(activity), 3000L, 3000L);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Acknowledges a request by echoing its request id back as the reply id.
     */
    static void sendReply(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject reply = new JSONObject();
            reply.put(Keys.REPLY_ID, json.getString(Keys.REQUEST_ID));
            SocketHelper.emit(reply, EventNames.RESPONSE);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Acknowledges a request and adds the target user id and that user's seat.
     */
    static void sendReplyWithSeat(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONObject reply = new JSONObject();
            reply.put(Keys.REPLY_ID, json.getString(Keys.REQUEST_ID));
            reply.put(Keys.TARGET_USER_ID, json.getString(Keys.USER_ID));
            String seatKey = Keys.TARGET_SEAT;
            // Only the self, left and top players are checked, so users in other seats also get 0,
            // and 0 cannot be told apart from a real seat 0.
            String userId = json.getString(Keys.USER_ID);
            // seat index of the player with this user id, 0 if none matches
            reply.put(seatKey,
                    activity.selfPlayer != null && activity.selfPlayer.userId.equals(userId) ? activity.playerIndex
                    : activity.leftPlayer != null && activity.leftPlayer.userId.equals(userId) ? activity.leftIndex
                    : activity.topPlayer != null && activity.topPlayer.userId.equals(userId) ? activity.topIndex : 0);
            SocketHelper.emit(reply, EventNames.RESPONSE);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Applies tile moves. Other players' moves are animated and recorded. The player's own moves
     * re-enable drawing and, in mode 2, update the board model.
     */
    static void onTilesMoved(PlayingActivity activity, String response) {
        try {
            JSONObject json = new JSONObject(response);
            int userIndex = json.getJSONObject(Keys.DATA).getInt("uIndex");
            int ownIndex = activity.playerIndex;
            int index = 0;
            if (userIndex != ownIndex) {
                JSONArray cards = json.getJSONObject(Keys.DATA).getJSONArray("c");
                for (; index < cards.length(); index++) {
                    String card = cards.getJSONObject(index).getString("c");
                    int toTile = cards.getJSONObject(index).getInt("tt");
                    int fromTile = cards.getJSONObject(index).getInt("ft");
                    ArrayList<Integer> tiles = new ArrayList<>();
                    // Appends to the card's existing list, or starts a new one when the key is
                    // absent or mapped to null.
                    if (activity.movedTiles.containsKey(card) && activity.movedTiles.get(card) != null) {
                        tiles = activity.movedTiles.get(card);
                    }
                    tiles.add(Integer.valueOf(toTile));
                    activity.movedTiles.put(card, tiles);
                    activity.moveOpponentTile(toTile, fromTile, card);
                }
                // The follow-up runs 750 ms after all opponent moves have started.
                new Handler().postDelayed(new OpponentMoveDoneRunnable(activity), 750L);
                return;
            }
            // Touch is disabled here and is not re-enabled in this method.
            activity.canDraw = true;
            activity.setTouchEnabled(false);
            activity.playSound(true, 25);
            JSONArray cards = json.getJSONObject(Keys.DATA).getJSONArray("c");
            // In other modes boardCards is not changed by the player's own moves here.
            if (currentMode == 2) {
                for (int i = 0; i < cards.length(); i++) {
                    String card = cards.getJSONObject(i).getString("c");
                    int toTile = cards.getJSONObject(i).getInt("tt");
                    int fromTile = cards.getJSONObject(i).getInt("ft");
                    int[] toCell = tileToCell(toTile);
                    int[] fromCell = tileToCell(fromTile);
                    // The source is cleared before the target is set, so a move onto the same tile
                    // keeps the card.
                    activity.boardCards[fromCell[0]][fromCell[1]] = "";
                    activity.boardCards[toCell[0]][toCell[1]] = card;
                    Logger.log("<<<<<< TOTILE:" + toTile + ":FROM TILE:" + fromTile);
                }
            }
            Logger.log("<<<< after move initial array:" + Arrays.deepToString(activity.boardCards));
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
