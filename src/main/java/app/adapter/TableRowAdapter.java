/*
 * Fills a list of LevelConfig rows, showing each item's title, formatted level, formatted doubled
 * value and id in four bold text views. Screen size is captured when a row is first inflated and
 * feeds the scaled text sizes and paddings. Recycled rows reuse their holder from the view tag and
 * only have their texts reset.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.R;

import app.config.LevelConfig;
import utils.GameConfig;

import java.util.ArrayList;

public final class TableRowAdapter extends ArrayAdapter<LevelConfig>{
	
	// Declare Variables
	Context context;
	int screenWidth;
	int screenHeight;
	
	ArrayList<LevelConfig> items = new ArrayList<LevelConfig>();
	GameConfig settings = GameConfig.getInstance();
	
	int layoutId = R.layout.adapter_table_listrow;

	public TableRowAdapter(final Context context, ArrayList<LevelConfig> items) {
		// The superclass gets the same list object as items, so the row count matches the lookups
		// in getView.
		super(context,R.layout.adapter_table_listrow,items);
		
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// Declare Variables
		TableRowHolder holder;

		if (convertView == null) 
	    {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutId, parent,false);
			
			// These fields must be set before scaleWidth and verticalPadding are used below.
			screenHeight = convertView.getResources().getDisplayMetrics().heightPixels;
			screenWidth = convertView.getResources().getDisplayMetrics().widthPixels;
	        
	        holder = new TableRowHolder();
	        
	        holder.bootText = (TextView) convertView.findViewById(R.id.adapter_table_bootvalue);
			holder.betText = (TextView) convertView.findViewById(R.id.adapter_table_betvalue);
			holder.playersText = (TextView) convertView.findViewById(R.id.adapter_table_players);
			holder.nameText = (TextView) convertView.findViewById(R.id.adapter_table_name);
			
			LinearLayout lin1 = (LinearLayout) convertView.findViewById(R.id.table_ad_lin1);
			
			holder.bootText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			holder.betText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			holder.playersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleWidth(24));
			// The left padding is 60 px on the 1280 wide reference, e.g. 1920*60/1280 = 90 px.
			holder.nameText.setPadding(scaleWidth(60), 0, 0, 0);
			
			holder.nameText.setTypeface(settings.boldTypeface);
			holder.bootText.setTypeface(settings.boldTypeface);
			holder.betText.setTypeface(settings.boldTypeface);
			holder.playersText.setTypeface(settings.boldTypeface);
			
			// The same vertical padding is used above and below, e.g. 1080*20/720 = 30 px.
			lin1.setPadding(0, verticalPadding(), 0, verticalPadding());

	        convertView.setTag(holder);
	    }
	    else 
	    	holder = (TableRowHolder) convertView.getTag();
		
		LevelConfig item = items.get(position);
		
		
		// Set the results into TextViews
		holder.nameText.setText(String.valueOf(item.title));
		// Both numbers go through the shared plainFormat; the id on the last line is printed as a
		// plain string.
		holder.bootText.setText(""+GameConfig.getInstance().plainFormat.format(item.level));
		holder.betText.setText(""+GameConfig.getInstance().plainFormat.format(item.doubled));
		holder.playersText.setText(""+item.id);
		
		return convertView;
	}
	
    /**
     * Gives 20 px on the 720 high reference, scaled to the real screen height.
     */
    private int verticalPadding()
    {
        return (screenHeight*20/720);
    }

    
    private int scaleWidth(int pixelValue)
    {
        return (screenWidth*pixelValue/1280);
    }
	
	/**
	 * The static holder keeps no reference to the adapter; it is stored in each row's tag.
	 */
	static final class TableRowHolder
	{
		TextView bootText,betText,playersText,nameText;
	}
}
