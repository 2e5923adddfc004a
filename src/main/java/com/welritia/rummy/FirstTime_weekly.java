/*
 * Builds a one-off results screen from a JSON payload left in the `country` field of the shared
 * `GameConfig` singleton. `onCreate` inflates the layout, looks up the views (many by generated
 * resource names) and sizes each one from the screen dimensions, with heights and widths measured
 * against 1280 and 720. It then parses the payload to fill up to three user slots and the player's
 * own name, picture and chips, and clears the field. Pictures load asynchronously through
 * Universal Image Loader, using the options built in the constructor. Close and back both finish
 * with the same exit animation, and `onDestroy` strips backgrounds and images from the view tree.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.GameConfig;
import utils.PreferenceManager;

public class FirstTime_weekly extends Activity implements View.OnClickListener {

    ImageView closeButton, statisticsPatti, userImage, chipsIcon;
    TextView titleText, nameText, chipsText;
    FrameLayout statisticsFrame;
    LinearLayout mainLinear, userLinear;
    ProgressBar progressBar1, progressBar2, progressBar3, progressBar4;
    Animation clickAnimation;
    FrameLayout backFrame, bottomFrame;
    /**
     * Shared singleton that supplies the payload, the typefaces, the screen sizes and the number
     * formatters for every step below.
     */
    GameConfig settings = GameConfig.getInstance();
    /**
     * Built once in the constructor and passed to every `displayImage` call, so all four pictures
     * share the same placeholder and caching behaviour.
     */
    DisplayImageOptions doptions;
    /**
     * Parallel arrays indexed by slot: index i holds the views whose resource names end in i+1, so
     * slot 0 is the first user in the payload.
     */
    LinearLayout[] userLayouts = new LinearLayout[3];
    FrameLayout[] userFrames = new FrameLayout[3];
    ImageView[] userImages = new ImageView[3];
    FrameLayout[] cupFrames = new FrameLayout[3];
    TextView[] cupTexts = new TextView[3];
    TextView[] userNames = new TextView[3];
    ImageView[] chipsIcons = new ImageView[3];
    TextView[] chipsTexts = new TextView[3];
    /**
     * Two dividers sit between the three user slots, so only two exist; the payload branches hide
     * them as slots disappear.
     */
    ImageView[] lines = new ImageView[2];
    LinearLayout[] bottomLayouts = new LinearLayout[3];
    TextView[] bottomCups = new TextView[3];
    ImageView[] bottomLines = new ImageView[3];
    ImageView[] bottomChipsIcons = new ImageView[3];
    TextView[] bottomChipsTexts = new TextView[3];

    public FirstTime_weekly() {
        // profile placeholder for loading, empty and failed images
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new SimpleBitmapDisplayer());
        builder.showImageOnLoading(R.drawable.photo_profile);
        builder.showImageForEmptyUri(R.drawable.photo_profile);
        builder.showImageOnFail(R.drawable.photo_profile);
        // Decoded bitmaps are kept in the loader's memory cache rather than only shown once.
        builder.cacheInMemory(true);
        doptions = builder.build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any `findViewById` below, otherwise every lookup
        // returns null and the first setter throws.
        setContentView(R.layout.firstime_weekly);

        clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.button_click);

        bottomFrame = (FrameLayout) findViewById(R.id.bottom_frame);
        progressBar1 = (ProgressBar) findViewById(R.id.progress_1);
        progressBar2 = (ProgressBar) findViewById(R.id.progress_1);
        progressBar3 = (ProgressBar) findViewById(R.id.progress_1);
        progressBar4 = (ProgressBar) findViewById(R.id.progress_1);

        // The progress bars are hidden at once, and nothing in this class makes them visible
        // again.
        progressBar1.setVisibility(View.GONE);
        progressBar2.setVisibility(View.GONE);
        progressBar3.setVisibility(View.GONE);
        progressBar4.setVisibility(View.GONE);

        mainLinear = (LinearLayout) findViewById(R.id.main_linear);
        closeButton = (ImageView) findViewById(R.id.wkly_close);
        titleText = (TextView) findViewById(R.id.wkly_title);
        statisticsFrame = (FrameLayout) findViewById(R.id.user_statistics_frame);
        statisticsPatti = (ImageView) findViewById(R.id.user_statistics_patti);
        userLinear = (LinearLayout) findViewById(R.id.user_linear);
        userImage = (ImageView) findViewById(R.id.user_image);
        nameText = (TextView) findViewById(R.id.name);
        chipsIcon = (ImageView) findViewById(R.id.chips_icon);
        chipsText = (TextView) findViewById(R.id.chips_text);
        backFrame = (FrameLayout) findViewById(R.id.wkly_backframe);
        lines[0] = (ImageView) findViewById(R.id.line1);
        lines[1] = (ImageView) findViewById(R.id.line2);

        // Each view is resolved by building its resource name at run time, for example "cup" + 2
        // gives "cup2" for slot 1. An unknown name makes `getIdentifier` return 0, so the lookup
        // yields null and the `setTypeface` and `setTextSize` calls in this loop would throw.
        for (int i = 0; i < userLayouts.length; i++) {
            userLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("l" + (i + 1), "id", getPackageName()));
            userFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier("f" + (i + 1), "id", getPackageName()));
            userImages[i] = (ImageView) findViewById(getResources().getIdentifier("user_image" + (i + 1), "id", getPackageName()));
            cupFrames[i] = (FrameLayout) findViewById(getResources().getIdentifier("ff" + (i + 1), "id", getPackageName()));
            cupTexts[i] = (TextView) findViewById(getResources().getIdentifier("cup" + (i + 1), "id", getPackageName()));
            userNames[i] = (TextView) findViewById(getResources().getIdentifier("name" + (i + 1), "id", getPackageName()));
            chipsIcons[i] = (ImageView) findViewById(getResources().getIdentifier("chips_icon" + (i + 1), "id", getPackageName()));
            chipsTexts[i] = (TextView) findViewById(getResources().getIdentifier("chips_text" + (i + 1), "id", getPackageName()));
            userNames[i].setTypeface(settings.boldTypeface);
            chipsTexts[i].setTypeface(settings.boldTypeface);
            bottomLayouts[i] = (LinearLayout) findViewById(getResources().getIdentifier("bottom_linear" + (i + 1), "id", getPackageName()));
            bottomCups[i] = (TextView) findViewById(getResources().getIdentifier("bottom_cup" + (i + 1), "id", getPackageName()));
            bottomLines[i] = (ImageView) findViewById(getResources().getIdentifier("bottom_line" + (i + 1), "id", getPackageName()));
            bottomChipsIcons[i] = (ImageView) findViewById(getResources().getIdentifier("bottom_chips_icon" + (i + 1), "id", getPackageName()));
            bottomChipsTexts[i] = (TextView) findViewById(getResources().getIdentifier("bottom_chips_text" + (i + 1), "id", getPackageName()));
            // `COMPLEX_UNIT_PX` makes the size raw pixels from `scaleHeight`, so text follows the
            // screen size and ignores the system font scale.
            bottomCups[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(30));
            bottomChipsTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(25));
            bottomCups[i].setTypeface(settings.boldTypeface);
            bottomChipsTexts[i].setTypeface(settings.boldTypeface);
        }

        // The bottom row shows `maxTables`, `maxPlayers` and `minBuyIn` through `plainFormat`,
        // each with a leading space that separates it from its chip icon.
        bottomChipsTexts[0].setText(" " + settings.plainFormat.format(settings.maxTables));
        bottomChipsTexts[1].setText(" " + settings.plainFormat.format(settings.maxPlayers));
        bottomChipsTexts[2].setText(" " + settings.plainFormat.format(settings.minBuyIn));

        closeButton.setOnClickListener(this);

        // Title, name and chips text are set to 40, 30 and 30 through `scaleHeight`, so they grow
        // with the screen.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(40));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(30));
        chipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(30));

        nameText.setTypeface(settings.boldTypeface);
        titleText.setTypeface(settings.boldTypeface);
        chipsText.setTypeface(settings.boldTypeface);
        // Cup text shrinks from 25 to 21 to 17 with the slot index, matching the shrinking cup
        // frames sized further down.
        cupTexts[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(25));
        cupTexts[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(21));
        cupTexts[2].setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(17));

        nameText.setPadding(settings.scaleHeight(10), 0, 0, 0);

        // The close button's size comes from `screenHeight` over 1280. For example, with
        // `screenHeight` 1920: 1920*84/1280 = 126, then 126*83/84 = 124 after integer division.
        int height1 = settings.screenHeight * 84 / 1280;
        int width1 = (height1 * 83) / 84;
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(height1, width1, Gravity.TOP | Gravity.RIGHT);
        params1.rightMargin = settings.screenHeight * 18 / 1280;
        // The top margin scales with `screenWidth` over 720, while the right margin scales with
        // `screenHeight` over 1280. Every margin in this method scales its own axis against its
        // own reference in the same way.
        params1.topMargin = settings.screenWidth * 14 / 720;
        closeButton.setLayoutParams(params1);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params2.topMargin = settings.screenWidth * 150 / 720;
        mainLinear.setLayoutParams(params2);

        // This is the same view as `backFrame`, stretched to the full `screenHeight` by
        // `screenWidth` and centred.
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(settings.screenHeight, settings.screenWidth, Gravity.CENTER);
        ((FrameLayout) findViewById(R.id.wkly_backframe)).setLayoutParams(params3);

        // Each slot frame is 220 and its picture 200 against 1280. At `screenHeight` 1280 the
        // centred picture therefore leaves 10 pixels of frame on each side.
        int frameHeight = settings.screenHeight * 220 / 1280;
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(frameHeight, frameHeight);
        userFrames[0].setLayoutParams(params4);
        userFrames[1].setLayoutParams(params4);
        userFrames[2].setLayoutParams(params4);

        int imageHeight = settings.screenHeight * 200 / 1280;
        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(imageHeight, imageHeight, Gravity.CENTER);
        userImages[0].setLayoutParams(params5);
        userImages[1].setLayoutParams(params5);
        userImages[2].setLayoutParams(params5);

        // Cup sizes keep their aspect ratio through integer maths. At `screenHeight` 1280 the
        // three cups come out 50x45, 44x39 and 37x32.
        int cupWidth1 = settings.screenHeight * 50 / 1280;
        int cupHeight1 = (cupWidth1 * 45) / 50;
        FrameLayout.LayoutParams params6 = new FrameLayout.LayoutParams(cupWidth1, cupHeight1, Gravity.CENTER);
        cupTexts[0].setLayoutParams(params6);
        int cupWidth2 = settings.screenHeight * 44 / 1280;
        int cupHeight2 = (cupWidth2 * 39) / 44;
        FrameLayout.LayoutParams params7 = new FrameLayout.LayoutParams(cupWidth2, cupHeight2, Gravity.CENTER);
        cupTexts[1].setLayoutParams(params7);
        int cupWidth3 = settings.screenHeight * 37 / 1280;
        int cupHeight3 = (cupWidth3 * 32) / 37;
        FrameLayout.LayoutParams params8 = new FrameLayout.LayoutParams(cupWidth3, cupHeight3, Gravity.CENTER);
        cupTexts[2].setLayoutParams(params8);

        // One params object is shared by all three name views, so changing a margin on it later
        // would move all three names together.
        LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params9.topMargin = settings.screenWidth * 17 / 720;
        params9.bottomMargin = settings.screenWidth * 10 / 720;
        userNames[0].setLayoutParams(params9);
        userNames[1].setLayoutParams(params9);
        userNames[2].setLayoutParams(params9);

        // At `screenHeight` 1280 the icon is 18x17 with a right margin of 18/6 = 3. The same
        // params object also sizes the player's own chip icon.
        int chipsWidth1 = settings.screenHeight * 18 / 1280;
        int chipsHeight1 = (chipsWidth1 * 17) / 18;
        LinearLayout.LayoutParams params10 = new LinearLayout.LayoutParams(chipsWidth1, chipsHeight1);
        params10.rightMargin = chipsWidth1 / 6;
        chipsIcons[0].setLayoutParams(params10);
        chipsIcons[1].setLayoutParams(params10);
        chipsIcons[2].setLayoutParams(params10);
        chipsIcon.setLayoutParams(params10);
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params11.topMargin = settings.screenWidth * 40 / 720;
        params11.bottomMargin = settings.screenWidth * 30 / 720;
        statisticsFrame.setLayoutParams(params11);

        // The player box is 300 by 95 against 1280, and the square picture inside is 95, so it
        // fills the box's height.
        int width2 = settings.screenHeight * 300 / 1280;
        int height2 = (width2 * 95) / 300;
        FrameLayout.LayoutParams params12 = new FrameLayout.LayoutParams(width2, height2, Gravity.CENTER);
        userLinear.setLayoutParams(params12);
        int imageHeight1 = settings.screenHeight * 95 / 1280;
        LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(imageHeight1, imageHeight1);
        userImage.setLayoutParams(params13);

        // The dividers are very thin. At `screenWidth` 720 the height is 208 and the width is
        // 208*2/300 = 1 pixel; on small screens the width can round down to 0.
        int lineHeight = settings.screenWidth * 208 / 720;
        int lineWidth = (lineHeight * 2) / 300;
        LinearLayout.LayoutParams params14 = new LinearLayout.LayoutParams(lineWidth, lineHeight);
        params14.leftMargin = params14.rightMargin = settings.screenHeight * 17 / 1280;
        lines[0].setLayoutParams(params14);
        lines[1].setLayoutParams(params14);

        // Rank badges shrink from 71 to 62 to 55 against 1280, and their top margins grow from 0
        // to 12 to 20 against 720.
        int rankWidth1 = settings.screenHeight * 71 / 1280;
        FrameLayout.LayoutParams params15 = new FrameLayout.LayoutParams(rankWidth1, rankWidth1, Gravity.TOP | Gravity.RIGHT);
        cupFrames[0].setLayoutParams(params15);
        int rankWidth2 = settings.screenHeight * 62 / 1280;
        FrameLayout.LayoutParams params16 = new FrameLayout.LayoutParams(rankWidth2, rankWidth2, Gravity.TOP | Gravity.RIGHT);
        params16.topMargin = settings.screenWidth * 12 / 720;
        cupFrames[1].setLayoutParams(params16);
        int rankWidth3 = settings.screenHeight * 55 / 1280;
        FrameLayout.LayoutParams params17 = new FrameLayout.LayoutParams(rankWidth3, rankWidth3, Gravity.TOP | Gravity.RIGHT);
        params17.topMargin = settings.screenWidth * 20 / 720;
        cupFrames[2].setLayoutParams(params17);

        // Only slots 1 and 2 get a left margin, so the gap appears between slots and never before
        // the first one.
        LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params18.leftMargin = settings.screenHeight * 20 / 1280;
        userLayouts[1].setLayoutParams(params18);
        userLayouts[2].setLayoutParams(params18);

        // The bottom strip is 615 wide against 1280, pinned to the bottom centre, with a small
        // bottom margin.
        int width3 = settings.screenHeight * 615 / 1280;
        FrameLayout.LayoutParams params19 = new FrameLayout.LayoutParams(width3, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params19.bottomMargin = settings.screenWidth * 5 / 720;
        bottomFrame.setLayoutParams(params19);

        // At `screenHeight` 1280 each bottom cup is 67 by 60, and one params object is shared by
        // all three.
        int cupWidth = settings.screenHeight * 67 / 1280;
        int cupHeight = (cupWidth * 60) / 67;
        LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(cupWidth, cupHeight);
        bottomCups[0].setLayoutParams(params20);
        bottomCups[1].setLayoutParams(params20);
        bottomCups[2].setLayoutParams(params20);

        // At `screenHeight` 1280 each bottom line is 160 by 5, with top and bottom margins of 5*4
        // = 20.
        int lineWidth1 = settings.screenHeight * 160 / 1280;
        int lineHeight1 = (lineWidth1 * 5) / 160;
        LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(lineWidth1, lineHeight1);
        params21.topMargin = params21.bottomMargin = lineHeight1 * 4;
        bottomLines[0].setLayoutParams(params21);
        bottomLines[1].setLayoutParams(params21);
        bottomLines[2].setLayoutParams(params21);

        // At `screenHeight` 1280 the bottom chip icons are 23 by 22, each with a right margin of
        // 23/6 = 3.
        int chipswidth2 = settings.screenHeight * 23 / 1280;
        int chipsheight2 = (chipswidth2 * 22) / 23;
        LinearLayout.LayoutParams params22 = new LinearLayout.LayoutParams(chipswidth2, chipsheight2);
        params22.rightMargin = chipswidth2 / 6;

        bottomChipsIcons[0].setLayoutParams(params22);
        bottomChipsIcons[1].setLayoutParams(params22);
        bottomChipsIcons[2].setLayoutParams(params22);

        // The payload is read from the shared singleton. Any missing key or wrong type throws a
        // `JSONException`, which jumps straight to the catch and leaves the rest of the filling
        // undone.
        String data = settings.country;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // When "flag" is false, no slot or player data is filled in, but the field is still
            // cleared below.
            if (jsonObject.getBoolean("flag")) {
                JSONObject object = jsonObject.getJSONObject("data");
                JSONArray array = object.getJSONArray("users");
                // The slot count follows the length of "users": with 1, slots 1 and 2 and both
                // dividers are hidden; with 2, only slot 2 and the second divider. Any other
                // length leaves all three slots as inflated, with no text set.
                if (array.length() == 1) {
                    userLayouts[1].setVisibility(View.GONE);
                    userLayouts[2].setVisibility(View.GONE);
                    lines[0].setVisibility(View.GONE);
                    lines[1].setVisibility(View.GONE);

                    // Each entry's "un" value is passed through `GameConfig.firstWord`. Its "wc"
                    // value is read as a long and formatted by `formatNumber`; a non-numeric "wc"
                    // throws here.
                    userNames[0].setText("" + GameConfig.firstWord(array.getJSONObject(0).getString("un")));
                    chipsTexts[0].setText(" " + settings.formatNumber(array.getJSONObject(0).getLong("wc")));

                    String pic = array.getJSONObject(0).getString("pp");
                    // A picture path containing "uploads" gets `settings.baseUrl` put in front of
                    // it; any other value goes to the loader unchanged.
                    if (pic.contains("uploads")) {
                        pic = settings.baseUrl + pic;
                    }
                    ImageLoader.getInstance().displayImage(pic, userImages[0], doptions);
                } else if (array.length() == 2) {
                    // Same filling as the one-user case, repeated for index 1 after hiding the
                    // third slot and its divider.
                    userLayouts[2].setVisibility(View.GONE);
                    lines[1].setVisibility(View.GONE);

                    userNames[0].setText("" + GameConfig.firstWord(array.getJSONObject(0).getString("un")));
                    chipsTexts[0].setText(" " + settings.formatNumber(array.getJSONObject(0).getLong("wc")));

                    String pic = array.getJSONObject(0).getString("pp");
                    if (pic.contains("uploads")) {
                        pic = settings.baseUrl + pic;
                    }
                    ImageLoader.getInstance().displayImage(pic, userImages[0], doptions);

                    userNames[1].setText("" + GameConfig.firstWord(array.getJSONObject(1).getString("un")));
                    chipsTexts[1].setText(" " + settings.formatNumber(array.getJSONObject(1).getLong("wc")));

                    String pic1 = array.getJSONObject(1).getString("pp");
                    if (pic1.contains("uploads")) {
                        pic1 = settings.baseUrl + pic1;
                    }
                    ImageLoader.getInstance().displayImage(pic1, userImages[1], doptions);
                } else if (array.length() == 3) {
                    // With three users nothing is hidden, and indexes 0 to 2 are filled in order,
                    // each with the same "uploads" rule.
                    userNames[0].setText("" + GameConfig.firstWord(array.getJSONObject(0).getString("un")));
                    chipsTexts[0].setText(" " + settings.formatNumber(array.getJSONObject(0).getLong("wc")));

                    String pic = array.getJSONObject(0).getString("pp");
                    if (pic.contains("uploads")) {
                        pic = settings.baseUrl + pic;
                    }
                    ImageLoader.getInstance().displayImage(pic, userImages[0], doptions);

                    userNames[1].setText("" + GameConfig.firstWord(array.getJSONObject(1).getString("un")));
                    chipsTexts[1].setText(" " + settings.formatNumber(array.getJSONObject(1).getLong("wc")));

                    String pic1 = array.getJSONObject(1).getString("pp");
                    if (pic1.contains("uploads")) {
                        pic1 = settings.baseUrl + pic1;
                    }
                    ImageLoader.getInstance().displayImage(pic1, userImages[1], doptions);

                    userNames[2].setText("" + GameConfig.firstWord(array.getJSONObject(2).getString("un")));
                    chipsTexts[2].setText(" " + settings.formatNumber(array.getJSONObject(2).getLong("wc")));

                    String pic2 = array.getJSONObject(2).getString("pp");
                    if (pic2.contains("uploads")) {
                        pic2 = settings.baseUrl + pic2;
                    }
                    ImageLoader.getInstance().displayImage(pic2, userImages[2], doptions);
                }

                // The player's own picture comes from settings.myAvatar and follows the same
                // "uploads" rule. Both branches load into userImage.
                String pic = settings.myAvatar;
                if (pic.contains("uploads")) {
                    pic = settings.baseUrl + pic;
                    ImageLoader.getInstance().displayImage(pic, userImage, doptions);
                } else {
                    ImageLoader.getInstance().displayImage(pic, userImage, doptions);
                }

                // The player's chips come from settings.chips, and the name comes from the
                // cached player id.
                chipsText.setText("" + settings.formatNumber(settings.chips));
                nameText.setText("" + GameConfig.firstWord(PreferenceManager.getPlayerName()));
            }

            // The field is reset only when parsing reaches this line, whether or not "flag" was
            // true. An exception above skips it and leaves the payload in place.
            settings.country = "";
        } catch (Exception e) {
            // Failures are only printed, so the screen still opens with whatever had been set
            // before the exception.
            e.printStackTrace();
        }

    }

    /**
     * Only the close button is registered with this listener, and the identity check keeps any
     * other view from closing the screen.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // The click animation is started, then `finish` is called straight away, and the exit
            // transition replaces the default one.
            closeButton.startAnimation(clickAnimation);
            this.finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }
    }

    /**
     * Back uses the same exit transition as the close button, so both ways out look alike.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    // clears backgrounds and images of every view below the given group
    private void recycleViews(ViewGroup layout) {
        // A null group, for example from a failed lookup, simply stops the walk.
        if (layout == null)
            return;
        try {
            layout.setBackgroundResource(0);
        } catch (Exception e) {
        }

        // Children are walked from last to first; nested groups recurse, and their own background
        // is cleared at the start of that call.
        for (int i = layout.getChildCount() - 1; i >= 0; --i) {
            View view = layout.getChildAt(i);
            if (view instanceof ViewGroup) {
                recycleViews((ViewGroup) view);
            } else {

                // Each leaf is wrapped in its own try, so a failure on one view does not stop the
                // clean-up of its siblings.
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
        try {
            // Failures are swallowed, so a missing `main_frame` does not block the explicit
            // background resets below.
            recycleViews((FrameLayout) findViewById(R.id.main_frame));
        } catch (Exception e) {
        }
        try {
            // These resets repeat the tree walk for views held in fields, and any exception stops
            // the remaining resets in this block.
            backFrame.setBackgroundResource(0);
            closeButton.setBackgroundResource(0);
            progressBar1.setBackgroundResource(0);
            progressBar2.setBackgroundResource(0);
            progressBar3.setBackgroundResource(0);
            progressBar4.setBackgroundResource(0);

            closeButton.setBackgroundResource(0);
            statisticsPatti.setBackgroundResource(0);
            userImage.setBackgroundResource(0);
            chipsIcon.setBackgroundResource(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
