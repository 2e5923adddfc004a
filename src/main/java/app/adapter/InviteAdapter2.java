/*
 * Binds a list of players to invite rows, each showing a round photo, the player's first name and
 * an Invite or Invited button. The constructor copies five parallel arrays and prepares image
 * options shared by every row. It also tells the invite screen's static handler whether every
 * player is already invited. getView reads the arrays by list position and forwards button taps to
 * that same handler with the row position, so the invite screen acts on them. This class never
 * updates its copy of the invited flags after construction. Sizes are scaled from a 1280 by 720
 * reference using screen metrics captured when a row is first inflated.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.Invite_playscreen;
import com.welritia.rummy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import utils.GameConfig;

public final class InviteAdapter2 extends BaseAdapter {
    /**
     * Parallel arrays indexed by list position; getCount uses the length of names, so the other
     * arrays must be at least that long.
     */
    String[] names;
    String[] photos;
    String[] userIds;
    String[] userRanks;
    boolean[] invited;

    Activity activity;

    /**
     * Pixel size of the screen, zero until getView inflates its first row; scaleWidth and
     * scaleHeight depend on these being set first.
     */
    int screenWidth;
    int screenHeight;

    LayoutInflater inflater = null;
    GameConfig appUtils = GameConfig.getInstance();

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
     * the arrays are cloned, so later changes to the caller's arrays do not show up in the list.
     */
    public InviteAdapter2(Context context, String[] names, String[] userIds,
                          String[] userRanks, boolean[] invited, String[] photos) {
        this.activity = (Activity) context;
        this.names = new String[names.length];
        this.userIds = new String[userIds.length];
        this.photos = new String[photos.length];
        this.userRanks = new String[userRanks.length];
        this.invited = new boolean[invited.length];
        this.names = names.clone();
        this.userIds = userIds.clone();
        this.photos = photos.clone();
        this.userRanks = userRanks.clone();
        this.invited = invited.clone();
        // Tell the invite screen whether every player has already been invited
        boolean status = true;
        // Stops at the first uninvited player, so {true, false, true} gives false at index 1; an
        // empty array never enters the loop and reports true.
        for (int i = 0; i < this.invited.length; i++) {
            if (!this.invited[i]) {
                status = false;
                break;
            } else
                status = true;
        }
        // Sent with what 2222 and the Boolean status as obj; if the invite screen has no handler
        // yet, the status is dropped without retry.
        Message message = new Message();
        message.what = 2222;
        message.obj = status;
        if (Invite_playscreen.handler != null)
            Invite_playscreen.handler.sendMessage(message);
        // Circle-cropped display with the profile placeholder for loading, empty URIs and failed
        // loads, cached in memory; one instance is reused for every row.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder b = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        b.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
        b.showImageOnLoading(R.drawable.photo_profile);
        b.showImageForEmptyUri(R.drawable.photo_profile);
        b.showImageOnFail(R.drawable.photo_profile);
        b.cacheInMemory(true);
        displayOptions = b.build();
        inflater = (LayoutInflater) this.activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public final class InviteViewHolder {
        ImageView photo;
        TextView userName;
        TextView selectCheck;
    }

    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public int getCount() {
        return names.length;
    }

    public Object getItem(int arg0) {
        return names[arg0];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;

        // Only newly inflated rows are measured and sized; a recycled row keeps the sizes it got
        // when it was created.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_in_playsreen, parent, false);
            // Metrics are read before any scale call, because scaleWidth and scaleHeight return 0
            // while the screen size is still 0.
            screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
            screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;

            holder = new InviteViewHolder();
            holder.photo = (ImageView) convertView.findViewById(R.id.photo);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name_text);
            holder.userName.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
            holder.userName.setTypeface(appUtils.boldTypeface);
            holder.selectCheck = (TextView) convertView.findViewById(R.id.select_check);
            holder.selectCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
            holder.selectCheck.setTypeface(appUtils.boldTypeface);

            LinearLayout.LayoutParams photoParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.photo).getLayoutParams();
            photoParams.height = scaleWidth(70);
            photoParams.width = scaleWidth(70);
            photoParams.leftMargin = scaleWidth(6);

            LinearLayout.LayoutParams chkParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.select_check).getLayoutParams();
            chkParams.height = scaleHeight(56);
            chkParams.width = scaleWidth(120);
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.user_name_text).getLayoutParams();
            nameParams.leftMargin = scaleWidth(20);

            LinearLayout.LayoutParams chkParams1 = (LinearLayout.LayoutParams) convertView.findViewById(R.id.select_check).getLayoutParams();
            chkParams1.width = scaleWidth(120);
            chkParams1.height = scaleHeight(56);

            LinearLayout.LayoutParams chip1Params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_invite_iconchip).getLayoutParams();
            chip1Params.width = scaleWidth(31);
            chip1Params.height = scaleWidth(31);

            LinearLayout.LayoutParams line2Params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.play_invt_line2).getLayoutParams();
            line2Params.width = scaleWidth(425);
            line2Params.height = scaleHeight(2);
            line2Params.topMargin = scaleHeight(10);

            LinearLayout.LayoutParams iconchipParams = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_invite_iconchip).getLayoutParams();
            iconchipParams.width = scaleWidth(30);
            iconchipParams.height = scaleWidth(30);
            LinearLayout.LayoutParams ad_invite_params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_invite_chip).getLayoutParams();
            ad_invite_params.leftMargin = scaleWidth(4);

            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }

        // Photo paths containing "uploads" are prefixed with appUtils.baseUrl. Any other value is
        // passed to the image loader unchanged as a full URI.
        if (photos[position].contains("uploads")) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(appUtils.baseUrl + photos[position], holder.photo, displayOptions);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(photos[position], holder.photo, displayOptions);
        }

        try {
            String name = names[position].toString();
            // Only the first word of the stored name is shown, via GameConfig.firstWord.
            holder.userName.setText("" + GameConfig.firstWord(name));

            // The listener is replaced on every bind, so a recycled row reports its current
            // position; the message uses what 67 with the position in arg1.
            holder.selectCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Invite_playscreen.handler != null) {
                        if (Invite_playscreen.handler != null) {
                            Message message = new Message();
                            message.what = 67;
                            message.arg1 = position;
                            Invite_playscreen.handler.sendMessage(message);
                        }
                    }
                }
            });
            // Both branches set enabled state, alpha and label, so a recycled row never keeps the
            // previous player's invited look; invited rows are disabled and drawn at 0.6 alpha.
            if (invited[position]) {
                holder.selectCheck.setEnabled(false);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.selectCheck, (float) 0.6);
                holder.selectCheck.setText(this.activity.getResources().getString(R.string.Invited));
            } else {
                holder.selectCheck.setEnabled(true);
                com.nineoldandroids.view.ViewHelper.setAlpha(holder.selectCheck, (float) 1);
                holder.selectCheck.setText(this.activity.getResources().getString(R.string.Invite));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Scales a value designed for a 720-pixel-high screen: at 1080 pixels high, scaleHeight(56) =
     * 1080*56/720 = 84; integer division truncates.
     */
    private int scaleHeight(int i) {
        return ((screenHeight * i) / 720);
    }

    /**
     * Scales a value designed for a 1280-pixel-wide screen: at 1920 wide, scaleWidth(24) =
     * 1920*24/1280 = 36 pixels of text.
     */
    private int scaleWidth(int i) {
        return ((screenWidth * i) / 1280);
    }
}
