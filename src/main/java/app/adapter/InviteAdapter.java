/*
 * Lists AuthSession entries for inviting: each row has a circular photo, the first word of the
 * token and a button. The button reads Invite and is enabled when loggedIn is true, or reads
 * Invited and is dimmed otherwise. The constructor tells Invite.handler through message 2222
 * whether any entry is still invitable. Tapping a button posts message 1 with the position and the
 * entry's nickname. Sizes scale from the screen's pixel size against a 1280 by 720 reference.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.Invite;
import com.welritia.rummy.R;

import app.config.AuthSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nineoldandroids.view.ViewHelper;
import utils.GameConfig;

import java.util.ArrayList;

public final class InviteAdapter extends BaseAdapter
{
	// Declare Variables
	int screenWidth;
    int screenHeight;
    
	Activity activity;

	ArrayList<AuthSession> items = new ArrayList<AuthSession>();
	LayoutInflater inflater = null;
	GameConfig settings = GameConfig.getInstance();
	
	DisplayImageOptions imageOptions;

	public InviteAdapter(Context context, ArrayList<AuthSession> arraylist)
	{
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity)context;
		items = arraylist;
		
		// true when no user in the list can be invited any more
		boolean ok = true;
		// Stops at the first loggedIn entry; for example, [false, true, false] leaves ok false
		// after the second entry, and an empty list leaves ok true.
		for(int i = 0; i < items.size(); i++)
		{
			if(items.get(i).loggedIn)
			{
				ok= false;
				break;
			}
		}
		
		Message ms= new Message();
		ms.what = 2222;
		// The boolean is boxed into a Boolean as the message object.
		ms.obj = ok;
		
		// If the handler is not set yet, the message is dropped and construction carries on.
		if(Invite.handler!=null)
			Invite.handler.sendMessage(ms);
		
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Built once and shared by all rows, with the placeholder shown while loading, for an
        // empty URI and on failure.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.displayer(new CircleBitmapDisplayer());
        builder.showImageOnLoading(R.drawable.photo_profile);
        builder.showImageForEmptyUri(R.drawable.photo_profile);
        builder.showImageOnFail(R.drawable.photo_profile);
        builder.cacheInMemory(true);
        imageOptions = builder.build();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the token, not the AuthSession itself.
		return items.get(position).token;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		InviteHolder holder;
		
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_invite_playscreen, parent, false);
			
			// The screen size must be stored before the scale calls below, which read these
			// fields.
			screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
            screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;
			
			holder = new InviteHolder();
			
			holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name_text);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			holder.checkText = (TextView) convertView.findViewById(R.id.select_check);
			holder.checkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(30));
			holder.checkText.setTypeface(settings.boldTypeface);
			
			convertView.setTag(holder);
			
			LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.select_check).getLayoutParams();
			
			// On 1920 by 1080 this gives 1920*120/1280 = 180 px wide and 1080*56/720 = 84 px high.
			int width = scaleWidth(120);
			int height = scaleHeight(56);
			
			pm.height = height;
			pm.width = width;
			
			pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.photo).getLayoutParams();
			pm.width = scaleWidth(70);
			// Both photo sides use scaleWidth, so the photo stays square.
			pm.height = scaleWidth(70);
			pm.leftMargin = scaleWidth(6);
			
			pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.user_name_text).getLayoutParams();
			pm.leftMargin = scaleWidth(20);
			
			pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_invit_line).getLayoutParams();
			pm.width = scaleWidth(425);
			pm.topMargin = scaleHeight(10);
			pm.height = scaleHeight(2);
			
		}
		else
			holder  = (InviteHolder) convertView.getTag();
		
		// The entry's userId is passed to the image loader as the image URI.
		ImageLoader.getInstance().displayImage(items.get(position).userId, holder.photoView, imageOptions);

		// Only the token's first space-separated word is shown.
		String[] splitArray = items.get(position).token.toString().split(" ");

		holder.nameText.setText(splitArray[0]);
		holder.nameText.setTypeface(settings.boldTypeface);
		
		
		// Both branches set the text, enabled state and the value passed to ViewHelper.setAlpha, so a
		// recycled row never keeps another row's state.
		if(items.get(position).loggedIn)
		{
			holder.checkText.setText(activity.getResources().getString(R.string.Invite));
			holder.checkText.setEnabled(true);
			ViewHelper.setAlpha(holder.checkText, 1.0f);
		}
		else
		{
			holder.checkText.setText(activity.getResources().getString(R.string.Invited));
			holder.checkText.setEnabled(false);
			ViewHelper.setAlpha(holder.checkText, 0.6f);
		}
				
		holder.checkText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Message ms = new Message();
				ms.what = 1;
				ms.arg1 = position;
				// The message carries the nickname, which is a different field from the token
				// shown in the row.
				ms.obj = items.get(position).nickname;
				
				if(Invite.handler != null)
				{
					Invite.handler.sendMessage(ms);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Integer math with multiplication first, e.g. 1080*10/720 = 15.
	 */
	private int scaleHeight(int pixelValue)
    {
        return (screenHeight*pixelValue/720);
    }

    private int scaleWidth(int pixelValue)
    {
        return (screenWidth*pixelValue/1280);
    }
	
	
	/*
	 * Holder class for a row in List
	 */
	public final class InviteHolder
	{
		ImageView photoView;
		TextView nameText;
		TextView checkText;
	}
}
