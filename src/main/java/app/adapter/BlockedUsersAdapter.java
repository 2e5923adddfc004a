/*
 * Fills a list with blocked users: each row shows a circular profile picture, the first word of
 * the display name and a button. The button posts message 852 to Activity_Buddies.uiHandler, then
 * sends the row's user id through MessageSender under MessageTypes.ubuCode, then posts message
 * 2511. Rows are recycled through a BlockedUserHolder kept in the view tag. Sizes are scaled from
 * the screen's pixel size against a 1280 by 720 reference.
 */
package app.adapter;

import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.Activity_Buddies;
import com.welritia.rummy.R;

import app.config.BlockedUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import utils.GameConfig;
import utils.JsonKeys;
import utils.MessageSender;
import utils.MessageTypes;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BlockedUsersAdapter extends BaseAdapter
{

	Activity_Buddies activity;
	int screenWidth;
	int screenHeight;
	
	/**
	 * items is replaced by the constructor argument, but filteredItems is a separate list filled
	 * once in the constructor. getCount, getItem and getView all read filteredItems, so later
	 * changes to the caller's list only show once filteredItems is updated.
	 */
	ArrayList<BlockedUser> items = new ArrayList<BlockedUser>();
	ArrayList<BlockedUser> filteredItems = new ArrayList<BlockedUser>();
	GameConfig settings = GameConfig.getInstance();
	
	int layoutId = R.layout.listofblockuser;
	
	public BlockedUsersAdapter(Activity_Buddies activity, ArrayList<BlockedUser> items)
	{	
		this.activity = activity;
		this.items = items;
		filteredItems.addAll(this.items);
	}

	@Override
	public int getCount()
	{
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (BlockedUser) filteredItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so it does not follow an item if the list is reordered.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		// Declare Variables
		BlockedUserHolder holder;
		
        if (convertView == null)
        {
    		LayoutInflater inflater = activity.getLayoutInflater();
    		convertView = inflater.inflate(layoutId, parent,false);
            
            // The screen size is read only when a new row is inflated, and it must be stored
            // before the scaleWidth and scaleHeight calls below. Until then both fields are 0 and
            // every scaled value would be 0.
            screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
    		screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;
    		
            holder = new BlockedUserHolder();
            
            holder.imageView = (ImageView) convertView.findViewById(R.id.block_image);
            holder.usernameText = (TextView) convertView.findViewById(R.id.block_username);
            // On a 1920 pixel wide screen, scaleWidth(24) gives 1920*24/1280 = 36 px.
            holder.usernameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
            holder.usernameText.setTypeface(settings.boldTypeface);
            
            holder.blockButton = (Button) convertView.findViewById(R.id.block_btn);
            holder.blockButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
            holder.blockButton.setTypeface(settings.boldTypeface);
            
            convertView.setTag(holder);
            
            // The image is sized 100 by 100 on the reference screen; on 1920 by 1080 that becomes
            // 1080*100/720 = 150 high and 1920*100/1280 = 150 wide.
            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.block_image).getLayoutParams();
            pm.height = scaleHeight(100);
        	pm.width  = scaleWidth(100);
        	pm.topMargin = scaleHeight(10);
        	pm.leftMargin = scaleHeight(10);

        	pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.buddies_block_lin1).getLayoutParams();
        	pm.leftMargin = scaleHeight(10);
        	
        	pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.block_btn).getLayoutParams();
        	pm.width = scaleWidth(157);
            pm.height = scaleHeight(65);
        	pm.rightMargin = scaleWidth(10);
            
    	  }
        else
            holder = (BlockedUserHolder) convertView.getTag();
       
        // Load the user's profile image
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.displayer(new com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer());
        builder.showImageOnLoading(R.drawable.photo_profile);
        builder.showImageForEmptyUri(R.drawable.photo_profile);
        builder.showImageOnFail(R.drawable.photo_profile);
        builder.cacheInMemory(true);
        com.nostra13.universalimageloader.core.DisplayImageOptions options = builder.build();
        
        // URLs containing "uploads" are treated as relative and prefixed with settings.baseUrl;
        // any other URL is loaded as given.
        if(filteredItems.get(position).imageUrl.contains("uploads"))
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(settings.baseUrl + filteredItems.get(position).imageUrl ,holder.imageView, options);
        else
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(filteredItems.get(position).imageUrl ,holder.imageView, options);
        
        
        // Only the text before the first space is shown, so "Ann Lee" shows "Ann"; a name without
        // spaces is shown whole.
        String[] displayName = filteredItems.get(position).displayName.split(" ");
        holder.usernameText.setText(""+displayName[0]);
        
        // The listener is set again on every bind, so a recycled button acts on the row it now
        // shows.
        holder.blockButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Message 852 goes to the UI handler before the request is sent, and message 2511
				// after it.
				Message ms = new Message();
		        ms.what = 852;
		        Activity_Buddies.uiHandler.sendMessage(ms);
				
		        // The user id is looked up when the button is clicked, not when the row was bound.
		        String userId = filteredItems.get(position).userId;
		        
		        try 
		        {
		        	JSONObject ubuBean = new JSONObject();
		            ubuBean.put(JsonKeys.blockedUserId, userId);
		            
		            MessageSender.send(ubuBean, MessageTypes.ubuCode);
				} 
		        catch (JSONException e)
				{
					// A JSON failure is only logged; message 2511 is still posted afterwards.
					e.printStackTrace();
				}
		        
		        ms = new Message();
		        ms.what = 2511;
		        Activity_Buddies.uiHandler.sendMessage(ms);
			}
		});

		return convertView;
	}
	
	/**
	 * Multiplies before dividing so integer division loses less; for example, screenHeight 1080
	 * with value 10 gives 10800/720 = 15.
	 */
	private int scaleHeight(int pixelValue)
    {
        return (screenHeight * pixelValue/720);
    }

    /**
     * Same as scaleHeight but against a 1280 pixel reference width, e.g. 1920*157/1280 = 235 for
     * the button width.
     */
    private int scaleWidth(int pixelValue)
    {
        return (screenWidth * pixelValue/1280);
    }
	
	/*
	 * Holder class for a row in List
	 */
	public final class BlockedUserHolder
	{
		ImageView imageView;
		TextView usernameText;
		Button blockButton;
	}
}
