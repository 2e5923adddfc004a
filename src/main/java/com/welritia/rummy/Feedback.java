/*
 * Shows a feedback form whose widgets are sized from the screen dimensions in the shared
 * GameConfig, with the player name and, when it matches the email pattern, the stored email filled
 * in. onCreate does all layout and wiring once, and onClick then handles the close image and the
 * send button behind a one-second debounce. A send checks the three fields, builds a JSON object
 * and hands it to MessageSender before finishing with the same exit animation used by close and
 * back. onDestroy walks the view tree to drop background and image resources.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;
import utils.PreferenceManager;
import utils.ProgressDialog2;

public class Feedback extends Activity implements OnClickListener {
    FrameLayout mainFrame, centerFrame , transFrame;
    TextView titleView;
    ImageView closeImage ,titleLine;
    LinearLayout mainLinear;
    EditText nameField, emailField, commentField;
    Button sendButton;
    Animation buttonClickAnimation;
    ProgressDialog2 progressHelper;
    /**
     * Shared singleton: screenHeight is the 1280-unit reference axis and screenWidth the 720-unit
     * one in all the sizing below, and scale() may write to it.
     */
    GameConfig config = GameConfig.getInstance();
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Time of the last accepted click on the elapsedRealtime clock. It starts at 0, so the first
     * click passes once the device has been up longer than clickDelay.
     */
    private long lastClickTime = 0;
    private long clickDelay = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        progressHelper=new ProgressDialog2(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        buttonClickAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_click);

        transFrame = (FrameLayout) findViewById(R.id.trans);
        
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        centerFrame = (FrameLayout) findViewById(R.id.trans);
        titleView = (TextView) findViewById(R.id.title);
        closeImage = (ImageView) findViewById(R.id.close);
        mainLinear = (LinearLayout) findViewById(R.id.main_linear);
        nameField = (EditText) findViewById(R.id.name);
        emailField = (EditText) findViewById(R.id.email);
        commentField = (EditText) findViewById(R.id.comment);
        sendButton = (Button) findViewById(R.id.send_now);
        titleLine = (ImageView) findViewById(R.id.feedback_title_line);

        // Sizes are raw pixels from scale(), so 40 on a 1920 reference axis becomes 60px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale( 40f));
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale( 26f));
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale( 26f));
        commentField.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale( 26f));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale( 30f));

        titleView.setTypeface(config.boldTypeface);
        nameField.setTypeface(config.boldTypeface);
        emailField.setTypeface(config.boldTypeface);
        commentField.setTypeface(config.boldTypeface);
        sendButton.setTypeface(config.boldTypeface);

        // Integer division rounds down. At screenHeight 1280 this gives w 84 and h 84*83/84 = 83.
        int w = (84 * config.screenHeight) / 1280;
        int h = (w * 83) / 84;
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(w, h, Gravity.RIGHT
                | Gravity.TOP);
        closeParams.rightMargin = (18 * config.screenHeight) / 1280;
        closeParams.topMargin = (14 * config.screenWidth) / 720;
        closeImage.setLayoutParams(closeParams);

        w = config.screenHeight;
        h = config.screenWidth;
        FrameLayout.LayoutParams layParams = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
        // centerFrame was looked up with the same id as transFrame, so this sizes that view to the
        // whole screen, width from screenHeight and height from screenWidth.
        centerFrame.setLayoutParams(layParams);


        // At the 1280x720 reference this is 920x290. On other screens each side scales on its own
        // axis.
        int t_w = ( 920* config.screenHeight) / 1280;
        int t_h = ( 290 * config.screenWidth) / 720;
 
        LinearLayout.LayoutParams eParams = new LinearLayout.LayoutParams(t_w, t_h);
        eParams.topMargin =(20 * config.screenWidth) / 720;
        eParams.bottomMargin =(38 * config.screenWidth) / 720;
        commentField.setLayoutParams(eParams);

        
        // Same 920-unit width as the comment field, so the column and the field line up.
        int b_w = (920 * config.screenHeight) / 1280;
       
        FrameLayout.LayoutParams mainPrams = new FrameLayout.LayoutParams(b_w, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        mainLinear.setLayoutParams(mainPrams);

        // Height keeps the 450:56 ratio from the scaled width. At screenHeight 1920, w is 675 and
        // h is 84.
        w = (450 * config.screenHeight) / 1280;
        h = (56 * w) / 450;
        FrameLayout.LayoutParams editParams = new FrameLayout.LayoutParams(w, h, Gravity.LEFT);
        nameField.setLayoutParams(editParams);

        editParams = new FrameLayout.LayoutParams(w, h, Gravity.RIGHT);
        emailField.setLayoutParams(editParams);

        // At screenHeight 1280, w is 255 and h is 255*80/256 = 79 after truncation.
        w = (255 * config.screenHeight) / 1280;
        h = (w * 80) / 256;
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(w, h);
        sendButton.setLayoutParams(bParams);

        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tabParams.bottomMargin = (10 * config.screenWidth) / 720;
        titleView.setLayoutParams(tabParams);

        int padding = (15 * config.screenHeight) / 1280;
        nameField.setPadding(padding, 0, padding, 0);
        emailField.setPadding(padding, 0, padding, 0);
        commentField.setPadding(padding, padding, padding, 0);
        
        int imgWidth = (850 * config.screenHeight) / 1280;
        // The line's height follows its width, 8 pixels at the reference size.
        int imgHeight = (8 *imgWidth) / 850;
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(imgWidth, imgHeight);
        imgParams.bottomMargin = (90 * config.screenWidth) / 720;
        titleLine.setLayoutParams(imgParams);

        // Both views share onClick, which tells them apart by identity.
        closeImage.setOnClickListener(this);
        sendButton.setOnClickListener(this);


        nameField.setText("" + PreferenceManager.getPlayerName());
        // Disabled, so the name always comes from preferences. A blank stored name still fails the
        // blank check on send.
        nameField.setEnabled(false);
        
        // The email is prefilled and locked only when the cached session id is a valid email.
        // Otherwise the user must type it.
        if (PreferenceManager.getEmail().matches(emailPattern)) {
            emailField.setText("" + PreferenceManager.getEmail());
            emailField.setEnabled(false);
        }
    }

	// Scales a size given for a 1280-wide reference layout to the current screen.
	private float scale(float size) {
		// This writes to the shared config, so later readers also see 1280, and scale() then
		// returns size unchanged.
		if(config.screenHeight==0){
			config.screenHeight=1280;
		}

		return (config.screenHeight * size) / 1280f;
	}
    
    @Override
    public void onClick(View v) {
    	// Clicks within clickDelay of the last accepted one are dropped without updating the time,
    	// so rapid taps cannot send twice.
    	if (SystemClock.elapsedRealtime() - lastClickTime < clickDelay) return;
		lastClickTime = SystemClock.elapsedRealtime();
        if (v == closeImage) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
           
        } else if (v == sendButton) {
            String name = nameField.getText().toString();
            String email = emailField.getText().toString();
            String comments = commentField.getText().toString();

            // Whitespace-only input counts as blank. This runs before the pattern test, so an
            // empty email gets this message rather than the email one.
            if (name.trim().length() == 0 || email.trim().length() == 0 || comments.trim().length() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Blank field Not allowed.", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            // A prefilled email already matched when the form was created. A typed one is checked
            // here.
            if (email.matches(emailPattern)) {
            	sendButton.startAnimation(buttonClickAnimation);
            	String mPlayer = PreferenceManager.getPlayerId();
                JSONObject json = new JSONObject();
                // A failed put is only printed, and the message is still sent with whatever keys
                // were added.
                try {
                    json.put("gversion", config.clientVersion);
                    // The playerName key carries the stored player id, not the displayed name.
                    json.put(JsonKeys.playerName, mPlayer);
                    json.put("FeedBackText", comments);
                    json.put(JsonKeys.email, email);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                MessageSender.send(json, MessageTypes.fmCode);
                // The activity closes right after handing off the message, without waiting for any
                // reply.
                finish();
                overridePendingTransition(R.anim.none, R.anim.activity_gone);
               
            } else {
                // The form stays open so the user can correct the address.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Please_Enter_proper_Email), Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onBackPressed() {

        // Back leaves with the same transition as the close image.
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

	/**
	 * Clears background resources through the whole tree and image resources of ImageViews,
	 * recursing into nested groups. Each failure is caught so one bad child does not stop the
	 * rest.
	 */
	private void clearBackgrounds(ViewGroup viewGroup) {
		if (viewGroup == null) {
			return;
		}

		try {
			viewGroup.setBackgroundResource(0);
		} catch (Exception aio) {
		}

		// Children are visited from last to first, and a nested group clears its own background in
		// the recursive call.
		for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
			View v = viewGroup.getChildAt(i);

			if (v instanceof ViewGroup) {
				clearBackgrounds((ViewGroup) v);
			} else if (v != null) {
				try {
					if (v instanceof ImageView) {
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Errors are swallowed so the release steps below still run.
		try {
			clearBackgrounds((FrameLayout) findViewById(R.id.main_frame));
		} catch (Exception ee) {
		}

		try {
			// Cleared after release so the helper is not released twice.
			if(progressHelper !=null){
				progressHelper.release();
				progressHelper =null;
			}
			transFrame.setBackgroundResource(0);
			closeImage.setBackgroundResource(0);
			sendButton.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
