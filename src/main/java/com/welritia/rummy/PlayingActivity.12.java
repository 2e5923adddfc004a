package com.welritia.rummy;

import app.config.ClientState;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.CircularProgress;
import utils.GameConfig;
import utils.ImageMagnifier;
import utils.Logger;
import utils.MessageSender;
import utils.MessageTypes;

/**
 * The table screen. One onClick handles every control by comparing view identity, and server
 * actions go through MessageSender.
 */
public class PlayingActivity extends Activity implements View.OnClickListener
{
    /**
     * These statics are shared by every instance. lastTickTime is shown as the table bet and is
     * the base of the extra-time price.
     */
    public static long lastTickTime;
    public static int currentMode=1;

    ImageView leftUserImage,leftUserImageTop,seat1Gift,discardCardImage,bottomUserImage,bottomUserGift,topUserImage,farUserImage,topUserGift,farUserGift;
    ImageView bunchBack,bunchFace,potLabelImage,backClose,backButton,discardImage,closedDeckView,discardPileView,heartIcon,avatarView;
    ImageView autoButton, undoButton, undoAllButton;
    TextView statusText,infoText,messageText2,chatBadgeText,tableNameText,infoTextAlt,deckTypeText,betText,scoreText,headerText;
    FrameLayout bottomSlotFrame,boardFrame,centerLayer,boardFrame2,backFrame,rightPanel,discardPile,bottomBarFrame;
    LinearLayout bottomBar2,handLayout,lowerLayout;
    Button sortButton,infoButton,themeButton,chatButton,notificationButton,inboxButton,exitButton,switchTableButton,chipsButton,rateButton,actionButton;
    CircularProgress bottomTimer;
    Animation showAnimation, hideAnimation;
    Timer countdownTimer;
    ImageMagnifier magnifier;
    Dialog dialogGc;

    /**
     * Seats pair with indices and views: seat1Player with leftIndex, topPlayer with topIndex,
     * bottomPlayer with playerIndex, farTimer with farIndex, and rightPlayer with rightIndex.
     */
    private ClientState topPlayer,farTimer,rightPlayer,bottomPlayer,seat1Player;

    int maxCards              = 15;
    int turnIndex             = 0;
    int chatCount             = 0;
    GameConfig config = GameConfig.getInstance();
    boolean sortByRank        = true;
    ArrayList<String> handCards    = new ArrayList<>();
    ArrayList<String> discardCards = new ArrayList<>();
    int playerIndex           = -1;
    int leftIndex             = -1;
    int topIndex              = -1;
    int farIndex              = -1;
    int rightIndex            = -1;
    int cardStartIndex        = 0;
    boolean canDraw           = false;
    boolean canDraw2          = true;
    boolean autoUpdate        = true;
    boolean canMeld           = false;
    boolean canMeld2          = true;
    /**
     * The array is sized from maxCards when the object is built, 15 entries. Changing maxCards
     * later does not resize it.
     */
    boolean[] cardSelected    = new boolean[maxCards];
    private long lastTapTime  = 0L;
    boolean hasDrawn          = false;
    boolean blockButtons      = false;
    ImageView[][] cardViews2;
    String[][] boardCards;
    String[][] boardLastCards;
    boolean canSort;
    boolean inGame;
    boolean extraTimeShown;
    boolean actionLocked;
    private long lastTapTime2;
    private long lastClickTime;
    boolean drawnThisTurn;



    @Override
    public void onClick(View view)
    {
        // While actionLocked is true every click is dropped here, before any throttle runs. This
        // code only sets it, in the undo-all branch, so it stays locked until something else
        // clears it.
        if (actionLocked)
        {
            return;
        }
        if(view==discardImage)

        {
            // The discard image has its own 1000 ms throttle on lastClickTime. It then falls
            // through to the shared throttle below and matches no later branch, so a discard tap
            // also stamps lastTapTime and holds off other buttons for a second.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
            {

                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
            if(canMeld && canSort)
            {
                // A discard needs exactly one selected card and a completed draw. The index check
                // keeps get() in range if the selection outlives a shrunken hand.
                if(countSelected() == 1 && hasDrawn && handCards.size()>0&&firstSelectedIndex()<handCards.size())
                {
                    discardCard(handCards.get(firstSelectedIndex()), false);
                }
                else if(countSelected() == 0 && discardCards.size()>0 && discardPileView.getVisibility()==View.VISIBLE && drawnThisTurn)
                {
                    drawnThisTurn=false;
                    setBusy(true);
                    MessageSender.send(new JSONObject(), MessageTypes.pftcCode);
                    setPileVisibility(false,false);
                }
            }
        }
        // This 1000 ms throttle is shared by every view. lastTapTime is updated before the
        // blockButtons and menu checks, so a dropped tap still blocks the next tap on any button
        // for a second. elapsedRealtime is monotonic, so wall-clock changes do not affect it.
        if ((SystemClock.elapsedRealtime() - lastTapTime) < 1000)
        {
            return;
        }
        lastTapTime = SystemClock.elapsedRealtime();
        // blockButtons affects only the back, rate and notification buttons. Every other view is
        // still handled.
        if(blockButtons&&(view==backButton||view==rateButton||view==notificationButton))
        {
            return;
        }
        // While the menu is open, the table's own buttons are ignored
        if(backFrame.getVisibility()==View.VISIBLE&&(view==backButton||view==rateButton||view==notificationButton||view==chatButton||view==sortButton||view==seat1Gift||view==topUserGift||view==bottomUserGift||view==leftUserImage
                ||view==topUserImage||view==bottomUserImage||view==discardImage||view==actionButton||view==undoButton||view==undoAllButton||view==autoButton))
        {
            return;
        }
        if (view == bottomBar2)
        {
            extraTimeShown=true;
            // Clearing a running show animation before GONE lets the hide animation start cleanly
            // instead of competing with it.
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(hideAnimation);

            // dialogGc is a field and is replaced on each tap, so only the most recent dialog is
            // reachable through it.
            dialogGc = new Dialog(PlayingActivity.this,R.style.Theme_Transparent);
            dialogGc.setContentView(R.layout.activity_dialog);
            TextView dialogTitle = (TextView) dialogGc.findViewById(R.id.dialog_title);
            LinearLayout dialog_linear = (LinearLayout)dialogGc.findViewById(R.id.dialog_linear);
            dialog_linear.setVisibility(View.GONE);
            LinearLayout extraLinear = (LinearLayout)dialogGc.findViewById(R.id.extraLinear);
            extraLinear.setVisibility(View.VISIBLE);
            dialogTitle.setTypeface(config.boldTypeface);
            TextView dialogMessage = (TextView) dialogGc.findViewById(R.id.dialog_message);
            dialogMessage.setTypeface(config.boldTypeface);
            TextView dialogCancel = (TextView) dialogGc.findViewById(R.id.btnCancel);
            LinearLayout dialogTwo = (LinearLayout)dialogGc.findViewById(R.id.btnTwo);
            TextView txtOne = (TextView) dialogGc.findViewById(R.id.txtOne);
            TextView txtTwo = (TextView) dialogGc.findViewById(R.id.txtTwo);
            ImageView imgIcon = (ImageView)dialogGc.findViewById(R.id.chip_icon);
            txtOne.setTypeface(config.boldTypeface);
            txtTwo.setTypeface(config.boldTypeface);
            dialogCancel.setTypeface(config.boldTypeface);
            dialogTitle.setText("Extra 15 seconds?");
            dialogMessage.setText("Would you like to add 15 seconds time to your current turn?");
            // Text and layout sizes scale from a 1280 px height and 720 px width reference, with
            // integer division. For example, screenHeight 1920 gives a 1920*36/1280 = 54 px title,
            // and screenWidth 1080 gives a 1080*360/720 = 540 px frame height.
            dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*36/1280));
            dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*28)/1280);
            dialogCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
            txtOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
            txtTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);

            dialogMessage.setPadding(config.scaleHeight(10),0,config.scaleHeight(10),0);

            // Price of the extra time
            txtTwo.setText(" " + GameConfig.formatChips(lastTickTime*config.elapsedTime/100L));

            FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_frame1).getLayoutParams();
            lpt.height = ((config.screenWidth*360)/720);
            lpt.width = ((config.screenHeight*600)/1280);

            LinearLayout.LayoutParams lptline = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_line).getLayoutParams();
            lptline.height = ((config.screenWidth*8)/720);
            lptline.width = ((config.screenHeight*400)/1280);

            FrameLayout.LayoutParams lptmsg = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_message).getLayoutParams();
            lptmsg.rightMargin = ((config.screenHeight*5)/1280);
            lptmsg.leftMargin = ((config.screenHeight*5)/1280);

            FrameLayout.LayoutParams lptextra = (FrameLayout.LayoutParams)dialogGc.findViewById(R.id.extraLinear).getLayoutParams();
            lptextra.bottomMargin = ((config.screenWidth*30)/720);

            LinearLayout.LayoutParams lply = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.btnCancel).getLayoutParams();
            lply.width = ((config.screenHeight*180)/1280);
            lply.height = ((config.screenWidth*60)/720);

            LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.btnTwo).getLayoutParams();
            lpl.width = ((config.screenHeight*180)/1280);
            lpl.height = ((config.screenWidth*60)/720);
            lpl.leftMargin = ((config.screenHeight*30)/1280);

            LinearLayout.LayoutParams lp1  = (LinearLayout.LayoutParams) imgIcon.getLayoutParams();
            lp1.height = lp1.width = config.scaleHeight(24);

            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)dialogGc.findViewById(R.id.dialog_title).getLayoutParams();
            llp.topMargin = ((config.screenWidth*30)/720);

            dialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialogGc.dismiss();
                }
            });
            dialogTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialogGc.dismiss();
                }
            });

            // A dialog must not be shown on a finishing activity, because the window token may
            // already be gone.
            if(!PlayingActivity.this.isFinishing())
            {
                dialogGc.show();
            }
        }

        else if(view==undoButton)
        {
            Logger.log("<< isTOucard 22:"+canDraw2);
            // canDraw2 is cleared before sending, so repeated taps send only one undo until it is
            // set true again.
            if(canMeld && hasDrawn && canDraw2 )
            {
                try
                {
                    canDraw2 = false;
                    MessageSender.send(new JSONObject(),MessageTypes.undoCode);
                    setButtonsState(false,2);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else if(view==undoAllButton)

        {
            Logger.log("<< isTOucard 33:"+canDraw2);

            if(canMeld && hasDrawn  && canDraw2 )
            {
                try
                {
                    // cardStartIndex takes the hand size from before the undo-all request, so hand
                    // positions can be compared once the server replies.
                    cardStartIndex = handCards.size();
                    JSONObject object = new JSONObject();
                    object.put("isUndo", 1);
                    MessageSender.send(object, "RVC");
                    setButtonsState(false,3);
                    // Unlike single undo, undo-all also sets actionLocked, so every later click
                    // returns at the top of onClick.
                    canDraw2 = false;
                    actionLocked = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
        else if(view==backButton)
        {
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.VISIBLE);
            backFrame.bringToFront();
            backFrame.startAnimation(showAnimation);
        }
        else if(view==chipsButton)
        {
            // The store opens only after its data has arrived. Before that, the tap shows a wait
            // message and requests the data instead.
            if(config.tracker.storeData.length()>0){
                Intent buddleintituser = new Intent(PlayingActivity.this,Store.class);
                buddleintituser.putExtra("DATA", config.tracker.storeData.toString());
                buddleintituser.putExtra("isTableScreen",true);
                startActivity(buddleintituser);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
            else
            {
                sendMessage(getResources().getString(R.string.PleaseWait));
                MessageSender.send(new JSONObject(),MessageTypes.csnewCode);
            }
        }
        else if(view==rateButton)
        {
            Intent buddleint = new Intent(PlayingActivity.this,Activity_Buddies.class);
            buddleint.putExtra("isFromTable", true);
            startActivity(buddleint);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }
        else if(view==notificationButton)
        {
            // Notifications open only when there is at least one pending request.
            if(config.requestCount>0)
            {
                Intent intent2 = new Intent(PlayingActivity.this,Activity_Notification.class);
                intent2.putExtra("isFromTable", true);
                startActivity(intent2);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        }
        else if(view==inboxButton)
        {
            Intent intentah = new Intent(PlayingActivity.this,Activity_Inbox.class);
            intentah.putExtra("isFromTable", true);
            startActivity(intentah);
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }

        else if(view==chatButton)
        {
            // Chat opens only when the menu is GONE, not merely INVISIBLE. Opening it resets the
            // unread count and hides the badge.
            if(backFrame.getVisibility()==View.GONE)
            {
                chatCount=0;
                chatBadgeText.setVisibility(View.GONE);
                Intent intent2 = new Intent(PlayingActivity.this,Chat_screen.class);
                intent2.putExtra("openFrom",false);
                startActivity(intent2);
                overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
            }
        }
        else if(view==sortButton)
        {
            try
            {
                // The flag is flipped first so sortCards gets the new order. If parsing a card
                // fails, the flag is flipped back, so it still matches the unchanged hand and
                // button image.
                sortByRank ^= true;
                handCards = sortCards(handCards,sortByRank);
                layoutHand();

                if (sortByRank)
                {
                    sortButton.setBackgroundResource(R.drawable.sort_cards);
                }
                else
                {
                    sortButton.setBackgroundResource(R.drawable.sort_cards1);
                }

            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                sortByRank ^= true;
            }
        }
        else if(view == seat1Gift)
        {
            // Each gift button is paired with a seat: seat1Gift with leftIndex, and
            // discardCardImage with rightIndex and rightPlayer. If the seat's ClientState is null,
            // the NullPointerException is caught and the tap does nothing.
            try
            {
                if(seat1Player.userData != null)
                {
                    openGiftShop(leftIndex,seat1Player.userData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == topUserGift)
        {
            try
            {
                if(topPlayer.userData != null)
                {
                    openGiftShop(topIndex,topPlayer.userData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == bottomUserGift)
        {
            try
            {
                if(bottomPlayer.userData != null)
                {
                    openGiftShop(playerIndex,bottomPlayer.userData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == farUserGift)
        {
            try
            {
                if(farTimer.userData != null)
                {
                    openGiftShop(farIndex,farTimer.userData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == discardCardImage)
        {
            try
            {
                if(rightPlayer.userData != null)
                {
                    openGiftShop(rightIndex,rightPlayer.userData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view == leftUserImage)
        {
            // Tapping an avatar requests that player's details by user id. An empty seat sends the
            // general data request instead.
            if(seat1Player!=null){
                sendUidRequest(seat1Player.userId);
            }
            else{
                sendDataRequest();
            }
        }
        else if(view == topUserImage)
        {
            if(topPlayer!=null){
                sendUidRequest(topPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == bottomUserImage)
        {
            if(bottomPlayer!=null){
                sendUidRequest(bottomPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == farUserImage)
        {
            if(farTimer!=null){
                sendUidRequest(farTimer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view == leftUserImageTop)
        {
            if(rightPlayer!=null){
                sendUidRequest(rightPlayer.userId);
            }
            else
            {
                sendDataRequest();
            }
        }
        else if(view==actionButton)
        {
            // Both piles are hidden and the screen is marked busy before the request, so a second
            // tap cannot draw again. Nothing happens unless the closed deck is visible.
            if(canMeld&&this.canSort && closedDeckView.getVisibility()==View.VISIBLE) {
                setPileVisibility(false,false);
                setBusy(true);
                MessageSender.send(new JSONObject(), MessageTypes.pickDeckCode);
            }
        }
        else if(view==backClose)
        {
            if(backFrame.getAnimation()!=null){
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(hideAnimation);
        }
        else if(view==exitButton)
        {
            // In a game, the menu is closed first and leaving needs confirmation. Only the Exit
            // button finishes the activity.
            if(inGame)
            {
                if(backFrame.getAnimation()!=null){
                    backFrame.clearAnimation();
                }
                backFrame.setVisibility(View.GONE);
                backFrame.startAnimation(hideAnimation);

                final Dialog dialogG = new Dialog(PlayingActivity.this,R.style.Theme_Transparent);
                dialogG.setContentView(R.layout.activity_dialog);
                TextView dialogTitle = (TextView) dialogG.findViewById(R.id.dialog_title);
                dialogTitle.setTypeface(config.boldTypeface);
                TextView dialogMessage = (TextView) dialogG.findViewById(R.id.dialog_message);
                dialogMessage.setTypeface(config.boldTypeface);
                TextView dialogButton1 = (TextView) dialogG.findViewById(R.id.dialog_btn1);
                TextView dialogButton2 = (TextView) dialogG.findViewById(R.id.dialog_btn2);
                dialogButton1.setTypeface(config.boldTypeface);
                dialogButton2.setTypeface(config.boldTypeface);
                dialogButton1.setText("Exit");
                dialogButton2.setText("Cancel");
                dialogTitle.setText("Exit Table");
                dialogMessage.setText("If you leave the table you will lose your chips. Are you sure to exit the table?");
                dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*36/1280));
                dialogMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*28)/1280);
                dialogButton1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
                dialogButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (config.screenHeight*24)/1280);
                dialogMessage.setPadding(config.scaleHeight(10),0,config.scaleHeight(10),0);

                FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_frame1).getLayoutParams();
                lpt.height = ((config.screenWidth*360)/720);
                lpt.width = ((config.screenHeight*600)/1280);

                LinearLayout.LayoutParams lptline = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_line).getLayoutParams();
                lptline.height = ((config.screenWidth*8)/720);
                lptline.width = ((config.screenHeight*400)/1280);

                FrameLayout.LayoutParams lptmsg = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_message).getLayoutParams();
                lptmsg.rightMargin = ((config.screenHeight*5)/1280);
                lptmsg.leftMargin = ((config.screenHeight*5)/1280);

                FrameLayout.LayoutParams lptlinear = (FrameLayout.LayoutParams)dialogG.findViewById(R.id.dialog_linear).getLayoutParams();
                lptlinear.bottomMargin = ((config.screenWidth*30)/720);

                LinearLayout.LayoutParams lply = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_btn1).getLayoutParams();
                lply.width = ((config.screenHeight*152)/1280);
                lply.height = ((config.screenWidth*60)/720);

                LinearLayout.LayoutParams lpl = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_btn2).getLayoutParams();
                lpl.width = ((config.screenHeight*152)/1280);
                lpl.height = ((config.screenWidth*60)/720);
                lpl.leftMargin = ((config.screenHeight*30)/1280);

                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)dialogG.findViewById(R.id.dialog_title).getLayoutParams();
                llp.topMargin = ((config.screenWidth*30)/720);

                dialogButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialogG.dismiss();
                        PlayingActivity.this.finish();
                    }
                });
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialogG.dismiss();
                    }
                });

                // Same rule as the extra-time dialog: no show while finishing.
                if(!PlayingActivity.this.isFinishing())
                {
                    dialogG.show();
                }
            }
            else
            {
                // Outside a game, exit needs no confirmation. The countdown and its score text are
                // cleared only when a timer exists. Dashboard is notified only if its handler is
                // alive.
                headerText.setVisibility(View.GONE);
                headerText.setText("");
                if(countdownTimer!=null)
                {
                    countdownTimer.cancel();
                    countdownTimer = null;
                    scoreText.setText("");
                    scoreText.setVisibility(View.GONE);
                }
                canDraw = false;
                sendMessage(getResources().getString(R.string.PleaseWait));
                MessageSender.send(new JSONObject(), MessageTypes.ltCode);
                if (Dashboard.uiHandler != null)
                {
                    Message m = new Message();
                    m.what = 5018;
                    Dashboard.uiHandler.sendMessage(m);
                }
                config.isMaintenance = true;
            }
        }
        else if(view==switchTableButton)
        {
            headerText.setText("");
            headerText.setVisibility(View.INVISIBLE);
            scoreText.setText("");
            scoreText.setVisibility(View.INVISIBLE);
            sendMessage(getResources().getString(R.string.Switching_Table));
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(hideAnimation);

            // The three header buttons are greyed and disabled for the switch. blockButtons also
            // guards these same three.
            canDraw = true;
            backButton.setBackgroundResource(R.drawable.playingback_btn2);
            rateButton.setBackgroundResource(R.drawable.rate_icon2);
            notificationButton.setBackgroundResource(R.drawable.notification_btn2);
            backButton.setEnabled(false);
            rateButton.setEnabled(false);
            notificationButton.setEnabled(false);
            // The board is reset as 8 rows by 22 columns, so boardCards, boardLastCards and
            // cardViews2 must each be at least that large.
            for (int i=0;i<8;i++)
            {
                for (int j=0;j<22;j++)
                {
                    boardCards[i][j]="";
                    boardLastCards[i][j]="";
                    cardViews2[i][j].setBackgroundResource(0);
                }
            }
            magnifier.clear();
            autoUpdate = false;
            MessageSender.send(new JSONObject(),MessageTypes.switchTableCode);
        }
        else if(view==infoButton)
        {
            try
            {
                // The info panel shows only while a session exists and hides itself after 3000 ms.
                // Each tap posts its own hide, so an earlier tap's hide can cut a later display
                // short.
                if(config.session != null)
                {
                    if(backFrame.getAnimation()!=null){
                        backFrame.clearAnimation();
                    }
                    backFrame.setVisibility(View.GONE);
                    backFrame.startAnimation(hideAnimation);
                    boardFrame2.setVisibility(View.VISIBLE);
                    infoTextAlt.setText(":   "+config.formatNumber(lastTapTime2));
                    tableNameText.setText(":   "+config.session.name);
                    betText.setText(":   "+config.formatNumber(lastTickTime));
                    // currentMode 1 is shown as single deck, and any other value as multi deck.
                    deckTypeText.setText(":   "+(currentMode==1?"Single Deck":"Multi Deck"));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boardFrame2.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(view==themeButton)
        {
            if(backFrame.getAnimation()!=null){
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(hideAnimation);

            startActivity(new Intent(getApplicationContext(), Activity_ThemeSelection.class));
            overridePendingTransition(R.anim.from_righttoleft, R.anim.none);
        }

        else if(view==backFrame)
        {
            if(backFrame.getAnimation()!=null)
            {
                backFrame.clearAnimation();
            }
            backFrame.setVisibility(View.GONE);
            backFrame.startAnimation(hideAnimation);
        }
        else if(view==autoButton)
        {
            // The hand is submitted only when findMelds returns at least one meld and
            // findPlacements returns a non-empty result. After that, all selections are cleared
            // and the hand is laid out again.
            if(canMeld && hasDrawn)
            {
                try
                {
                    ArrayList<ArrayList<String>> melds = findMelds(handCards);

                    if (melds.size() > 0)
                    {
                        ArrayList<ArrayList<String>> wildMap = findPlacements(melds);
                        if (wildMap.size() > 0)
                        {
                            canMeld2 = false;
                            canDraw2 = false;
                            setPileVisibility(false,false);
                            submitMeld(melds, wildMap);
                            setButtonsState(false, 4);
                            for (int i = 0; i < cardSelected.length; i++)
                            {
                                cardSelected[i] = false;
                            }
                            layoutHand();
                        }
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The melds are flattened in order into one array of {"c": card, "tn": entry}, where each card
     * is paired with the same position in wildMap. For example, melds [[A,B],[C]] with wildMap
     * [[x,y],[z]] give [{c:A,tn:x},{c:B,tn:y},{c:C,tn:z}]. wildMap must have at least as many
     * lists as melds, and each list must be at least as long as the matching meld. Otherwise get()
     * throws, the catch swallows it, and nothing is sent.
     */
    private void submitMeld(ArrayList<ArrayList<String>> melds,
                            ArrayList<ArrayList<String>> wildMap)
    {
        try
        {
            JSONArray c = new JSONArray();
            for (int i = 0; i < melds.size(); i++)
            {
                for (int j = 0; j < melds.get(i).size(); j++)
                {
                    JSONObject o = new JSONObject();
                    o.put("c",melds.get(i).get(j));
                    o.put("tn",wildMap.get(i).get(j));
                    c.put(o);
                }
            }
            JSONObject d = new JSONObject();
            d.put("c",c);
            d.put("uIndex",playerIndex);
            MessageSender.send(d,MessageTypes.dcCode);
            // Busy is set only after the send returns. If building or sending throws, the screen
            // is not marked busy.
            setBusy(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
