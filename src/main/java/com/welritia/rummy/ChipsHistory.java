/*
 * Shows a scrollable history of chip records fetched from the game server, with every size scaled
 * from a 1280 by 720 reference using the shared GameConfig screen dimensions. onCreate sizes the
 * views, shows a wait dialog, registers the handler with ConnectionManager and sends one request
 * of type MessageTypes.ghCode. The handler's 1152 branch parses the reply's "data" array into the
 * entries list and attaches a HistoryAdapter, or shows the no-data text when the array is empty.
 * The adapter reads entries by position, so the handler and the list share that list. onDestroy
 * strips backgrounds and images and releases the dialog.
 */
package com.welritia.rummy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.ConnectionManager;
import utils.GameConfig;
import utils.MessageSender;
import utils.MessageTypes;
import utils.ProgressDialog2;

public class ChipsHistory extends Activity implements View.OnClickListener {
    TextView title, text1, text2, text3, text4, text5, noDataText;
    ImageView closeButton, topDivider, bottomDivider;
    ListView listView;
    FrameLayout backFrame;
    ProgressDialog2 progressDialog;
    GameConfig settings = GameConfig.getInstance();
    LinearLayout headerLayout;
    /**
     * Rows from the latest 1152 reply, each a map with the keys C, TP, PC and TC holding strings;
     * the handler rewrites it and HistoryAdapter reads it live on the same main thread.
     */
    ArrayList<HashMap<String, String>> entries = new ArrayList<>();
    /**
     * Registered with ConnectionManager in both onCreate and onResume.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chips_history);

        progressDialog = new ProgressDialog2(this);
        backFrame = (FrameLayout) findViewById(R.id.back_frame);
        closeButton = (ImageView) findViewById(R.id.close);
        title = (TextView) findViewById(R.id.title);
        topDivider = (ImageView) findViewById(R.id.line1);
        headerLayout = (LinearLayout) findViewById(R.id.header_layout);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
        bottomDivider = (ImageView) findViewById(R.id.line2);
        listView = (ListView) findViewById(R.id.listView);
        noDataText = (TextView) findViewById(R.id.nodata);

        closeButton.setOnClickListener(this);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so sizes are raw pixels; with screenHeight 1920,
        // scaleWidth(50) gives 1920*50/1280 = 75 px.
        title.setTextSize(0, scaleWidth(50));
        text1.setTextSize(0, scaleWidth(25));
        text2.setTextSize(0, scaleWidth(25));
        text3.setTextSize(0, scaleWidth(25));
        text4.setTextSize(0, scaleWidth(25));
        text5.setTextSize(0, scaleWidth(25));
        noDataText.setTextSize(0, scaleWidth(40));

        title.setTypeface(settings.boldTypeface);
        text1.setTypeface(settings.boldTypeface);
        text2.setTypeface(settings.boldTypeface);
        text3.setTypeface(settings.boldTypeface);
        text4.setTypeface(settings.boldTypeface);
        text5.setTypeface(settings.boldTypeface);
        noDataText.setTypeface(settings.boldTypeface);

        // Horizontal sizes use screenHeight over 1280 and vertical ones screenWidth over 720; with
        // screenHeight 1920 the square close button is 1920*81/1280 = 121 px after integer
        // division.
        int closeWidth = settings.screenHeight * 81 / 1280;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(closeWidth, closeWidth, Gravity.TOP | Gravity.RIGHT);
        frameParams.rightMargin = settings.screenHeight * 20 / 1280;
        frameParams.topMargin = settings.screenWidth * 20 / 720;
        closeButton.setLayoutParams(frameParams);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = settings.screenWidth * 24 / 720;
        title.setLayoutParams(linearParams);

        int divWidth = settings.screenHeight * 250 / 1280;
        // Height keeps the 250:6 ratio of the width, so a 1280 reference gives a 250 by 6 divider.
        int divHeight = divWidth * 6 / 250;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        topDivider.setLayoutParams(linearParams);

        divWidth = settings.screenHeight * 1070 / 1280;
        divHeight = divWidth * 2 / 850;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        bottomDivider.setLayoutParams(linearParams);

        // divWidth still holds the 1070-based width from the bottom divider, so the header row
        // lines up with it; only the height changes here.
        divHeight = settings.screenWidth * 45 / 720;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        linearParams.topMargin = settings.screenWidth * 15 / 720;
        headerLayout.setLayoutParams(linearParams);

        // text4 and text5 share one params object, so both get the same width and right margin;
        // text1 keeps the params from the layout file.
        divWidth = settings.screenHeight * 203 / 1280;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        linearParams.rightMargin = settings.screenHeight * 15 / 1280;
        text4.setLayoutParams(linearParams);
        text5.setLayoutParams(linearParams);

        divWidth = settings.screenHeight * 152 / 1280;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        text3.setLayoutParams(linearParams);

        divWidth = settings.screenHeight * 130 / 1280;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        text2.setLayoutParams(linearParams);

        // The list and the no-data text get one shared params object because they fill the same
        // slot and only one is visible at a time.
        divWidth = settings.screenHeight * 1070 / 1280;
        divHeight = settings.screenWidth * 545 / 720;
        linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
        listView.setLayoutParams(linearParams);
        noDataText.setLayoutParams(linearParams);

        // The root frame is sized to the full screen, screenHeight wide and screenWidth tall.
        frameParams = new FrameLayout.LayoutParams(settings.screenHeight, settings.screenWidth);
        ((FrameLayout) findViewById(R.id.back_frame)).setLayoutParams(frameParams);

        // Built without a Looper argument, the Handler binds to the main thread's looper, so every
        // branch below can touch views directly.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // connection lost, reconnecting
                if (msg.what == 70) {
                    try {
                        progressDialog.showMessage(String.valueOf(ChipsHistory.this.getString(R.string.Re_establishing_lost_connection)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // connection restored
                if (msg.what == 71) {
                    try {
                        progressDialog.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // chips history response
                if (msg.what == 1152) {
                    // The dialog is hidden before parsing, so it is dismissed even when the reply
                    // cannot be parsed.
                    try {
                        progressDialog.hide();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {

                        // Expects {"data":[{"c":..,"tp":..,"pc":..,"tc":..},...]}; a row missing
                        // any of these keys throws JSONException, which stops parsing at that row
                        // and skips the visibility and adapter updates below.
                        JSONArray jArr = new JSONObject(msg.obj.toString()).getJSONArray("data");
                        // Clearing first makes each reply replace the rows rather than append to
                        // them.
                        entries.clear();
                        if (jArr.length() > 0) {
                            for (int i = 0; i < jArr.length(); i++) {
                                JSONObject jobj = jArr.getJSONObject(i);
                                HashMap<String, String> map = new HashMap<>();

                                map.put("C", jobj.getString("c"));
                                map.put("TP", jobj.getString("tp"));
                                map.put("PC", jobj.getString("pc"));
                                map.put("TC", jobj.getString("tc"));
                                entries.add(map);

                            }
                            listView.setVisibility(View.VISIBLE);
                            noDataText.setVisibility(View.GONE);
                            // A fresh adapter is attached on every non-empty reply; it holds no
                            // copy and reads entries directly.
                            listView.setAdapter(new HistoryAdapter());

                        } else {
                            // An empty "data" array hides the list and shows the no-data text
                            // instead.
                            listView.setVisibility(View.GONE);
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning false lets the Handler's own handleMessage run too; the default one
                // does nothing.
                return false;
            }
        });

        try {
            // The wait dialog stays up until the 1152 reply hides it.
            progressDialog.showMessage(getResources().getString(R.string.PleaseWait));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The request body is an empty JSON object. The handler is registered first, so a reply
        // that comes before onResume still reaches this screen.
        ConnectionManager.setMessageHandler(handler);
        MessageSender.send(new JSONObject(), MessageTypes.ghCode);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, pointing the shared gameServer's context and
        // activity fields at this screen and registering this handler again.
        settings.gameServer.context = this;
        settings.gameServer.activity = this;
        ConnectionManager.setMessageHandler(handler);
    }

    /**
     * Scales a size from the 1280 reference: scaleWidth(25) with screenHeight 1920 gives 37.5. A
     * zero screenHeight is replaced by 1280 in the shared settings, which makes the scale 1:1 here
     * and for any other reader of settings.
     */
    private float scaleWidth(float size) {
        if (settings.screenHeight == 0) {
            settings.screenHeight = 1280;
        }
        return settings.screenHeight * size / 1280;
    }

    @Override
    public void onClick(View v) {

        // The close button and the back key both finish with the same exit animation.
        if (v == closeButton) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.activity_gone);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.none, R.anim.activity_gone);
    }

    // Recursively clears backgrounds and images of the view tree
    private void clearBackgrounds(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        try {
            // Resource id 0 removes the background drawable.
            viewGroup.setBackgroundResource(0);
        } catch (Exception e) {
        }
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearBackgrounds((ViewGroup) child);
            } else if (child != null) {
                try {
                    if (child instanceof ImageView) {
                        try {
                            ((ImageView) child).setImageResource(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    child.setBackgroundResource(0);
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
            // Cleans the tree under FrameLayout1 after super.onDestroy; any error here is
            // swallowed so the release steps below still run.
            clearBackgrounds((FrameLayout) findViewById(R.id.FrameLayout1));
        } catch (Exception e) {
        }
        try {
            // The null check and the reset to null keep release from running twice.
            if (progressDialog != null) {
                progressDialog.release();
                progressDialog = null;
            }
            backFrame.setBackgroundResource(0);
            closeButton.setBackgroundResource(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds no data of its own; the row count and every row's values come from the activity's
     * entries list at the time of each call.
     */
    final class HistoryAdapter extends BaseAdapter {

        private HistoryAdapter() {

        }

        @Override
        public final View getView(int position, View convertMemberView, ViewGroup parent) {

            View itemView = convertMemberView;

            ViewHolder holder;

            // Rows are inflated and sized only when the list has no recycled view to offer; the
            // holder is stored in the view's tag so reuse skips the findViewById calls.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.chips_history_list_item, parent, false);
                holder = new ViewHolder();
                holder.headerLayout = (LinearLayout) itemView.findViewById(R.id.header_layout);
                holder.text1 = (TextView) itemView.findViewById(R.id.text1);
                holder.text2 = (TextView) itemView.findViewById(R.id.text2);
                holder.text3 = (TextView) itemView.findViewById(R.id.text3);
                holder.text4 = (TextView) itemView.findViewById(R.id.text4);
                holder.chipLayout = (LinearLayout) itemView.findViewById(R.id.chip_linear);
                holder.chipIcon = (ImageView) itemView.findViewById(R.id.chip_icon);
                holder.text41 = (TextView) itemView.findViewById(R.id.text41);
                holder.chipLayout1 = (LinearLayout) itemView.findViewById(R.id.chip_linear1);
                holder.chipIcon1 = (ImageView) itemView.findViewById(R.id.chip_icon1);

                holder.text1.setTextSize(0, scaleWidth(25));
                holder.text2.setTextSize(0, scaleWidth(25));
                holder.text3.setTextSize(0, scaleWidth(25));
                holder.text4.setTextSize(0, scaleWidth(25));
                holder.text41.setTextSize(0, scaleWidth(25));

                holder.text1.setTypeface(settings.boldTypeface);
                holder.text2.setTypeface(settings.boldTypeface);
                holder.text3.setTypeface(settings.boldTypeface);
                holder.text4.setTypeface(settings.boldTypeface);
                holder.text41.setTypeface(settings.boldTypeface);

                int divHeight = settings.screenWidth * 70 / 720;
                // -1 is MATCH_PARENT; row height is 70/720 of screenWidth, so 1080 gives 105 px.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, divHeight);
                holder.headerLayout.setLayoutParams(linearParams);

                int divWidth = settings.screenHeight * 203 / 1280;
                linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
                linearParams.rightMargin = settings.screenHeight * 15 / 1280;
                // Both chip layouts share one params object with a 203-based width and a 15-based
                // right margin, the same as header columns text4 and text5.
                holder.chipLayout.setLayoutParams(linearParams);
                holder.chipLayout1.setLayoutParams(linearParams);


                divWidth = settings.screenHeight * 152 / 1280;
                linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
                holder.text3.setLayoutParams(linearParams);

                divWidth = settings.screenHeight * 130 / 1280;
                linearParams = new LinearLayout.LayoutParams(divWidth, divHeight);
                holder.text2.setLayoutParams(linearParams);

                divWidth = settings.screenHeight * 20 / 1280;
                // Square chip icons, 20/1280 of screenHeight on each side, with a small right
                // margin.
                linearParams = new LinearLayout.LayoutParams(divWidth, divWidth);
                linearParams.rightMargin = settings.screenHeight * 5 / 1280;
                holder.chipIcon.setLayoutParams(linearParams);
                holder.chipIcon1.setLayoutParams(linearParams);

                itemView.setTag(holder);

            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            // Text is set on every call because a recycled view still shows the previous row's
            // values.
            holder.text1.setText("" + entries.get(position).get("TP"));
            // TC and PC must be whole-number strings, as Long.parseLong throws on anything else,
            // and this method catches nothing.
            holder.text4.setText("" + settings.formatNumber(Long.parseLong(entries.get(position).get("TC"))));
            holder.text41.setText("" + settings.formatNumber(Long.parseLong(entries.get(position).get("PC"))));
            // The sign of C picks the column: "-500" puts "-" in text2 and the formatted -500 in
            // text3, while "500" puts the formatted 500 in text2 and "-" in text3.
            if (entries.get(position).get("C").contains("-")) {
                holder.text2.setText("-");
                holder.text3.setText("" + settings.formatNumber(Long.parseLong(entries.get(position).get("C"))));
            } else {
                holder.text2.setText("" + settings.formatNumber(Long.parseLong(entries.get(position).get("C"))));
                holder.text3.setText("-");
            }
            return itemView;
        }

        @Override
        public final long getItemId(int idx) {
            // Row ids are just positions, since the data has no stable key.
            return idx;
        }

        @Override
        public final Object getItem(int idx) {
            // Returns the boxed position, not the row's map.
            return idx;
        }

        @Override
        public final int getCount() {
            return entries.size();
        }

        /**
         * Caches the row's child views so recycled rows are rebound without searching the view
         * tree again.
         */
        final class ViewHolder {
            LinearLayout headerLayout;
            LinearLayout chipLayout, chipLayout1;
            TextView text1, text2, text3, text4, text41;
            ImageView chipIcon, chipIcon1;
        }

    }
}
