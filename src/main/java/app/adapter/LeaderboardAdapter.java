/*
 * Fills leaderboard rows from parallel arrays of chips, names, ids, photos, online flags, levels
 * and platforms, all indexed by list position. The constructor copies the arrays and builds the
 * image options. getView sizes each newly inflated row against a 1280 by 720 reference. Then, on
 * every bind, it sets the you-tag, platform icon, action-button visibility, photo, rank, level and
 * chip count. The chat, info and gift buttons forward taps as messages to
 * Leaderboard.messageHandler, so the leaderboard screen performs the actual actions. Button
 * visibility depends on the online flag, the readOnly and showAds switches, whether the row is the
 * local player, and whether PreferenceManager.getFacebookId returns a non-empty value.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritia.rummy.Leaderboard;
import com.welritia.rummy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;
import utils.PreferenceManager;

public final class LeaderboardAdapter extends BaseAdapter implements View.OnTouchListener {
    String[] names;
    String[] userIds;
    String[] photos;
    /**
     * "0" marks a player as offline; any other value counts as online, and only exactly "1" also
     * allows the gift button.
     */
    String[] onlineFlags;
    String[] levels;
    String[] chips;
    /**
     * Changes the chip text size and margin and shows the ad layout; it must also be true for
     * chat, info or gift buttons to appear.
     */
    boolean showAds;
    /**
     * When true, every action button is hidden, even for online players.
     */
    boolean readOnly;
    String[] platforms;

    Activity activity;

    int screenWidth;
    int screenHeight;

    LayoutInflater inflater = null;
    GameConfig appUtils = GameConfig.getInstance();

    /**
     * The context must be an Activity because of the cast below. getCount uses userIds, so every
     * other array must be at least as long as userIds or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    public LeaderboardAdapter(String[] chipNo, String[]_names,
                              String[] _userIds, String[] _photos, String[] _online,
                              String[] _levels, boolean showAds, Context context,
                              boolean readOnly, String[] _platforms) {

        names = new String[_names.length];
        userIds = new String[_userIds.length];
        photos = new String[_photos.length];
        onlineFlags = new String[_online.length];
        chips = new String[chipNo.length];
        levels = new String[_levels.length];
        platforms = new String[_platforms.length];

        this.showAds = showAds;
        this.readOnly = readOnly;

        chips = chipNo.clone();
        names = _names.clone();
        userIds = _userIds.clone();
        photos = _photos.clone();
        onlineFlags = _online.clone();
        levels = _levels.clone();
        platforms = _platforms.clone();

        activity = (Activity) context;
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.displayer(new SimpleBitmapDisplayer());
        b.showImageOnLoading(R.drawable.photo_profile);
        b.showImageForEmptyUri(R.drawable.photo_profile);
        b.showImageOnFail(R.drawable.photo_profile);
        b.cacheInMemory(true);
        displayOptions = b.build();
    }

    /**
     * Holds one row's views; it is stored as the row's tag so recycled rows can be rebound without
     * new lookups.
     */
    final class LeaderboardViewHolder {
        ImageView youTag;
        TextView username, level;
        ImageView onlineDot;
        ImageView pic;
        TextView rank;
        TextView totalChips;
        Button chatButton, infoButton, giftButton;
        RelativeLayout adLayout;
    }

    DisplayImageOptions displayOptions;

    /**
     * The row count comes from userIds, and getItem returns the user id, not the name.
     */
    public int getCount() {
        return userIds.length;
    }

    public Object getItem(int position) {
        return userIds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A single field shared by all getView calls and overwritten on each one; the click listeners
     * capture position, not this holder.
     */
    LeaderboardViewHolder holder;

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is created on every call; for recycled rows it is immediately replaced by
        // the one stored in the tag.
        holder = new LeaderboardViewHolder();
        if (convertView == null) {
            // Inflated with no parent, so the row's root view gets no parent-specific layout
            // params from its XML attributes.
            convertView = inflater.inflate(R.layout.adapter_leaderboard,
                    null);
            screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
            screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;
            holder.youTag = (ImageView) convertView.findViewById(R.id.youtag);
            holder.username = (TextView) convertView
                    .findViewById(R.id.username);
            holder.pic = (ImageView) convertView.findViewById(R.id.pic);
            holder.onlineDot = (ImageView) convertView
                    .findViewById(R.id.online_dot);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.level = (TextView) convertView.findViewById(R.id.level);
            holder.totalChips = (TextView) convertView
                    .findViewById(R.id.totle_chips);
            holder.adLayout = (RelativeLayout) convertView
                    .findViewById(R.id.leader_ad_re1);
            holder.chatButton = (Button) convertView.findViewById(R.id.chat_btn);
            holder.infoButton = (Button) convertView.findViewById(R.id.info_btn);
            holder.giftButton = (Button) convertView.findViewById(R.id.gift_btn);
            holder.rank.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
            holder.username.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(36));
            holder.level.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
            holder.level.setTypeface(appUtils.boldTypeface);
            holder.username.setTypeface(appUtils.boldTypeface);
            holder.rank.setTypeface(appUtils.boldTypeface);
            holder.totalChips.setTypeface(appUtils.boldTypeface);
            // With ads the chip count uses the smaller size: at 1920 pixels wide that is 33 pixels
            // instead of 42.
            if (showAds) {
                holder.totalChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(22));
            } else {
                holder.totalChips.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        scaleWidth(28));
            }
            // A local copy of the field with the same value, used by the branch below.
            boolean showAds = this.showAds;

            LinearLayout.LayoutParams imParam = (LinearLayout.LayoutParams) convertView.findViewById(R.id.online_dot).getLayoutParams();
            imParam.width = scaleWidth(35);
            imParam.height = scaleHeight(49);

            LinearLayout.LayoutParams rankParam = (LinearLayout.LayoutParams) convertView.findViewById(R.id.rank).getLayoutParams();
            rankParam.width = scaleWidth(80);

            FrameLayout.LayoutParams picparams = (FrameLayout.LayoutParams) convertView.findViewById(R.id.pic).getLayoutParams();
            picparams.width = scaleWidth(80);
            picparams.height = scaleWidth(80);
            FrameLayout.LayoutParams lt = (FrameLayout.LayoutParams) convertView.findViewById(R.id.youtag).getLayoutParams();
            lt.height = scaleWidth(62);
            lt.width = scaleWidth(62);
            LinearLayout.LayoutParams adapter_leaderboard = (LinearLayout.LayoutParams) convertView.findViewById(R.id.leader_adapter_lin1).getLayoutParams();
            adapter_leaderboard.leftMargin = scaleWidth(10);

            // The ad layout is shown or removed, and the chip count's left margin changes: at a
            // width of 1280 it is 10 pixels with ads and 130 without.
            if (showAds) {
                holder.adLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams chipsParam = (LinearLayout.LayoutParams) convertView.findViewById(R.id.totle_chips).getLayoutParams();
                chipsParam.leftMargin = scaleWidth(10);
            } else {
                holder.adLayout.setVisibility(View.GONE);
                LinearLayout.LayoutParams chipsParam = ((LinearLayout.LayoutParams) convertView
                        .findViewById(R.id.totle_chips).getLayoutParams());
                chipsParam.leftMargin = scaleWidth(130);
            }

            RelativeLayout.LayoutParams chatparam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.chat_btn).getLayoutParams();
            chatparam.width = scaleWidth(70);
            chatparam.height = scaleHeight(70);

            RelativeLayout.LayoutParams infoparam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.info_btn).getLayoutParams();
            infoparam.width = scaleWidth(70);
            infoparam.height = scaleHeight(70);

            RelativeLayout.LayoutParams giftparam = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.gift_btn).getLayoutParams();
            giftparam.width = scaleWidth(70);
            giftparam.height = scaleHeight(70);
            convertView.setTag(holder);
        } else {
            holder = (LeaderboardViewHolder) convertView.getTag();
        }
        // Marks the local player's row by comparing its user id with the stored player id; the
        // else branch clears the tag on recycled rows.
        if (userIds[position].equals(PreferenceManager.getPlayerId())) {
            holder.youTag.setVisibility(View.VISIBLE);
        } else {
            holder.youTag.setVisibility(View.GONE);

        }
        // Offline rows get the second icon set and no action buttons. Platform "android" and
        // "flash" have their own icons, and any other value, including an empty one, falls back to
        // the apple icon.
        if (onlineFlags[position].equals("0")) {
            if (platforms[position].equals("android")) {
                holder.onlineDot.setImageResource(R.drawable.le_android2);
            } else if (platforms[position].equals("flash")) {
                holder.onlineDot.setImageResource(R.drawable.le_flash2);
            } else {
                holder.onlineDot.setImageResource(R.drawable.le_apple2);
            }
            holder.chatButton.setVisibility(View.GONE);
            holder.infoButton.setVisibility(View.GONE);
            holder.giftButton.setVisibility(View.GONE);
        } else {
            if (platforms[position].equals("android")) {
                holder.onlineDot.setImageResource(R.drawable.le_android);
            } else if (platforms[position].equals("flash")) {
                holder.onlineDot.setImageResource(R.drawable.le_flash);
            } else {
                holder.onlineDot.setImageResource(R.drawable.le_apple);
            }
            // Buttons appear only if the list is not read-only, showAds is on and the row is not
            // the local player; every other path sets all three to GONE.
            if (!readOnly) {

                if (showAds) {
                    if (!userIds[position].equals(PreferenceManager.getPlayerId())) {
                        holder.chatButton.setVisibility(View.VISIBLE);
                        holder.infoButton.setVisibility(View.VISIBLE);
                        // An online flag other than "0" or "1" shows chat and info but no gift.
                        if (onlineFlags[position].equals("1")) {
                            holder.giftButton.setVisibility(View.VISIBLE);
                        } else {
                            holder.giftButton.setVisibility(View.GONE);
                        }
                    } else {
                        holder.chatButton.setVisibility(View.GONE);
                        holder.infoButton.setVisibility(View.GONE);
                        holder.giftButton.setVisibility(View.GONE);
                    }
                } else {

                    holder.chatButton.setVisibility(View.GONE);
                    holder.infoButton.setVisibility(View.GONE);
                    holder.giftButton.setVisibility(View.GONE);
                }
            } else {
                holder.chatButton.setVisibility(View.GONE);
                holder.infoButton.setVisibility(View.GONE);
                holder.giftButton.setVisibility(View.GONE);
            }
        }
        // Same photo rule as the invite list: values containing "uploads" are prefixed with
        // appUtils.baseUrl, and others are used as they are.
        if (photos[position].contains("uploads")) {
            ImageLoader.getInstance().displayImage(
                    appUtils.baseUrl + photos[position], holder.pic,
                    displayOptions);
        } else {
            ImageLoader.getInstance().displayImage(photos[position], holder.pic,
                    displayOptions);
        }

        // Rank comes from list order, so position 0 shows "#1"; the arrays must already be sorted
        // by rank.
        holder.rank.setText("#" + (position + 1));
        holder.username.setText(names[position]);
        String level = activity.getResources().getString(R.string.Level) + " : "
                + levels[position];
        holder.level.setText(level);
        // Keeps only the part before the first dot and writes it back into chips, so "1500.75"
        // becomes "1500" before Long.parseLong. The part before the dot must be a plain integer,
        // or parsing throws.
        chips[position] = chips[position].split("\\.", 2)[0];
        holder.totalChips.setText("" + appUtils.formatNumber(Long.parseLong(chips[position])));
        // This runs after the visibility rules above and overrides them: with an empty id the gift
        // button is made INVISIBLE. That still reserves its space, even when the rules had set it
        // GONE.
        if (PreferenceManager.getFacebookId().length() <= 0) {
            holder.giftButton.setVisibility(View.INVISIBLE);
        }

        // Acts only while the button is visible. The message has what 501 and a JSON object with
        // the row's user id and name as obj.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arg0.getVisibility() == View.VISIBLE) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put(JsonKeys.userId,
                                userIds[position]);
                        info.put(JsonKeys.userName,
                                names[position]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 501;
                    message.obj = info;
                    Leaderboard.messageHandler.sendMessage(message);
                }
            }
        });

        // Sends what 509 with the row position in arg1 and no obj, so the receiver must look up
        // the player by index in its own data.
        holder.giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arg0.getVisibility() == View.VISIBLE) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put(JsonKeys.userId,
                                userIds[position]);
                        info.put(JsonKeys.giftKey,
                                JsonKeys.giftValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 509;
                    message.arg1 = position;
                    Leaderboard.messageHandler.sendMessage(message);
                }
            }
        });

        // The recipient id is stored under the literal key "ToUserId" beside the name, and the
        // message is sent with what 500.
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (arg0.getVisibility() == View.VISIBLE) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put("ToUserId", userIds[position]);
                        info.put(JsonKeys.userName,
                                names[position]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 500;
                    message.obj = info;
                    Leaderboard.messageHandler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    /**
     * Converts a height designed for 720 pixels: at 1080 pixels high, scaleHeight(70) = 105; the
     * result stays 0 until screenHeight is set.
     */
    private int scaleHeight(int i) {
        return ((screenHeight * i) / 720);
    }

    /**
     * Converts a width designed for 1280 pixels: at 1920 pixels wide, scaleWidth(80) = 120 pixels
     * for the photo.
     */
    private int scaleWidth(int i) {
        return ((screenWidth * i) / 1280);
    }

    /**
     * Returning false means the touch is not consumed, so normal click and scroll handling goes
     * on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
