/*
 * Shows a draw result screen from a JSON payload left in the `region` field of the shared
 * `GameConfig` singleton. It displays the card image named by the result and a list of winners
 * through `LuckyDrawWinnerAdapter`. `onCreate` looks up views, publishes a static `Handler`,
 * resizes views by changing their existing layout params, then parses the payload and clears the
 * field. Close and back finish with the same exit animation, and `onDestroy` drops the `Handler`
 * and strips backgrounds.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.LuckyDrawWinnerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;

public class FirstTime_winner extends Activity implements View.OnClickListener {

    ImageView closeButton, cardImage;
    TextView titleText;
    FrameLayout backFrame;

    Animation clickAnimation;
    ListView listView;

    GameConfig settings = GameConfig.getInstance();
    /**
     * The handler is non-null only from `onCreate` until `onDestroy`. Its callback returns false
     * for each message, so Handler's own `handleMessage` runs, which this class does not override.
     */
    public static Handler handler = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstime_winner);

        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.button_click);
        backFrame = (FrameLayout) findViewById(R.id.winnerfr_backframe);
        closeButton = (ImageView) findViewById(R.id.winnerfr_close);
        cardImage = (ImageView) findViewById(R.id.winnerfr_card);
        titleText = (TextView) findViewById(R.id.winnerfr_title);
        listView = (ListView) findViewById(R.id.winnerfr_listview);

        titleText.setTypeface(settings.boldTypeface);
        closeButton.setOnClickListener(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(40));

        handler = new Handler(new Handler.Callback() {

            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        // The params objects already attached to each view are changed in place, without
        // `setLayoutParams`. Because this runs in `onCreate`, before the first layout, the new
        // sizes still apply. Each cast must match the view's parent type, and a mismatch throws
        // outside any try.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) findViewById(R.id.winnerfr_backframe).getLayoutParams();
        params.width = settings.scaleHeight(1280);
        params.height = settings.scaleWidth(720);
        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) findViewById(R.id.winnerfr_close).getLayoutParams();
        params1.width = settings.scaleHeight(81);
        params1.height = settings.scaleHeight(81);
        params1.topMargin = settings.scaleWidth(20);
        params1.rightMargin = settings.scaleHeight(20);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) findViewById(R.id.winnerfr_title_bk).getLayoutParams();
        params2.height = settings.scaleWidth(8);
        params2.width = settings.scaleHeight(850);

        FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) findViewById(R.id.winnerfr_layout).getLayoutParams();
        params3.height = settings.scaleWidth(600);
        params3.topMargin = settings.scaleWidth(120);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) findViewById(R.id.winnerfr_card).getLayoutParams();
        params4.height = settings.scaleWidth(214);
        params4.width = settings.scaleHeight(156);

        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) findViewById(R.id.winnerfr_listview).getLayoutParams();
        params5.width = settings.scaleHeight(900);
        params5.height = settings.scaleWidth(340);

        // The payload comes from the shared singleton, and any missing key throws into the catch
        // below.
        String data = settings.region;
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject object = jsonObject.getJSONObject(JsonKeys.drawResult);
            // The "lCard" value becomes a drawable name by lowercasing it and removing hyphens, so
            // "X-Y" becomes "xy". `getIdentifier` returns 0 when no drawable has that name.
            String card = object.getString("lCard").toLowerCase().replace("-", "");
            int res = getResources().getIdentifier(card, "drawable", getPackageName());
            cardImage.setImageResource(res);
            JSONArray jsonArray = object.getJSONArray(JsonKeys.winnerList);
            // An empty winner list leaves the list view with no adapter at all.
            if (jsonArray.length() > 0) {
                LuckyDrawWinnerAdapter luckyDrawWinnerAdapter = new LuckyDrawWinnerAdapter(jsonArray, FirstTime_winner.this);
                listView.setAdapter(luckyDrawWinnerAdapter);
            }

            // The field is cleared only when every step above has succeeded; an exception leaves
            // the payload in place.
            settings.region = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);

    }

    @Override
    public void onClick(View v) {
        // Only the close button uses this listener. It starts the click animation, finishes at
        // once and applies the same exit transition as back.
        if (v == closeButton) {
            closeButton.startAnimation(clickAnimation);
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }
    }

    // clears backgrounds and images of every view below the given group
    private void recycleViews(ViewGroup layout) {
        // Works the same way as the tree walk in the weekly screen: groups recurse last to first,
        // and leaves lose their image and background.
        if (layout == null)
            return;
        try {
            layout.setBackgroundResource(0);
        } catch (Exception e) {
        }

        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
            View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                recycleViews((ViewGroup) view);
            } else {

                try {
                    if (view != null) {
                        if (view instanceof ImageView) {
                            try {
                                ((ImageView) view).setImageResource(0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        view.setBackgroundResource(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static handler is cleared first, so other code sees null once this screen is gone.
        handler = null;
        try {
            // A failed lookup or walk is swallowed so the explicit resets below still run.
            recycleViews((FrameLayout) findViewById(R.id.main_frame));
        } catch (Exception e) {
        }
        try {
            backFrame.setBackgroundResource(0);
            cardImage.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
