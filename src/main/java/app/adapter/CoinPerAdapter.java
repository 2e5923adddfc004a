/*
 * Fills a coin store list: each row shows a coin amount, a dollar price and a pack image chosen by
 * row position. When a row's flag is true, tapping its price posts message 44 with the position to
 * Coin_per.handler. Clicks are throttled to one per second across the whole list. The constructor
 * clones the three arrays, and prices.length sets the row count, so coins and flags must be at
 * least as long as prices.
 */
package app.adapter;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.Coin_per;
import com.welritia.rummy.R;

import utils.GameConfig;

public final class CoinPerAdapter extends BaseAdapter
{
	
	/**
	 * Shared by every row's listener, so the one-second throttle covers the whole list rather than
	 * each row.
	 */
	private long lastClickTime = 0;
	String[] prices;
	int  coins[];
	boolean flags[];
	LayoutInflater inflater = null;
	GameConfig settings = GameConfig.getInstance();
	
	Context context;
	
	public CoinPerAdapter(final Coin_per context, String[] arrayList,int items[],boolean []flag)
	{
		// These arrays are replaced straight away by clones, so later changes to the caller's
		// arrays do not reach the adapter.
		prices = new String[arrayList.length];
		coins = new int[items.length];
		flags = new boolean[flag.length];
		
		this.prices = arrayList.clone();
		this.coins = items.clone();
		this.context = context;
		this.flags = flag.clone();
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount()
	{
		// Only prices sets the count; getView also indexes coins and flags by the same position
		// and would throw ArrayIndexOutOfBoundsException if either were shorter.
		return prices.length;
	}

	@Override
	public Object getItem(int position)
	{
		return prices[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position,View convertView,ViewGroup parent)
	{
		// Declare Variables
		CoinPerHolder holder;
		
        if (convertView == null)
        {
        	convertView = inflater.inflate(R.layout.adapter_coinper, parent, false);
            holder = new CoinPerHolder();
            
            holder.coinsText = (TextView) convertView.findViewById(R.id.ad_co_coins);
            holder.perText = (TextView) convertView.findViewById(R.id.ad_co_per);
            holder.coinImage = (ImageView) convertView.findViewById(R.id.ad_coin_store_image);
            
            holder.coinsText.setTypeface(settings.boldTypeface);
            holder.perText.setTypeface(settings.boldTypeface);
            
            // Text sizes and margins come from the shared GameConfig scaling helpers rather than
            // per-adapter screen fields.
            holder.coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(36));
            holder.perText.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(36));
            
            convertView.setTag(holder);
            
            LinearLayout.LayoutParams pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_coinper_lin).getLayoutParams();
            pm.topMargin = settings.scaleWidth(20);
            
            pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_coin_store_image).getLayoutParams();
            pm.width = settings.scaleHeight(130);
            pm.height =  settings.scaleWidth(76);
            
            pm = (LinearLayout.LayoutParams) convertView.findViewById(R.id.ad_co_coins).getLayoutParams();
            pm.leftMargin = settings.scaleHeight(10);
            
            FrameLayout.LayoutParams pf = (FrameLayout.LayoutParams) convertView.findViewById(R.id.ad_co_per).getLayoutParams();
            pf.width = settings.scaleHeight(253);
            pf.height = settings.scaleWidth(81);
            pf.bottomMargin = settings.scaleWidth(4);
            
    	  }
        else
            holder = (CoinPerHolder) convertView.getTag();
       
        // The count is formatted through settings.plainFormat and followed by " Coins"; the price
        // string is shown after "$ " unchanged.
        holder.coinsText.setText(""+ settings.plainFormat.format(coins[position])+" Coins");
        holder.perText.setText("$ "+prices[position]);
        // Positions 0 to 4 get images s1 to s5, and every position from 5 on shares s6.
        if(position==0){
        	holder.coinImage.setBackgroundResource(R.drawable.s1);
		}else if(position==1){
			holder.coinImage.setBackgroundResource(R.drawable.s2);
		}else if(position==2){
			holder.coinImage.setBackgroundResource(R.drawable.s3);
		}else if(position==3){
			holder.coinImage.setBackgroundResource(R.drawable.s4);
		}else if(position==4){
			holder.coinImage.setBackgroundResource(R.drawable.s5);
		}else{
			holder.coinImage.setBackgroundResource(R.drawable.s6);
		}
        // Only rows whose flag is true get a listener in this step.
        if(flags[position])
        {
        	holder.perText.setOnClickListener(new OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					// ignore clicks that come within a second of the last one
					if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
					    lastClickTime = SystemClock.elapsedRealtime();
					Message msg = new Message();
					// arg1 carries the row position so the handler can tell which pack was tapped.
					msg.arg1 = position;
					msg.what = 44;
					Coin_per.handler.sendMessage(msg);
					}
				}
			});
          }
        
		return convertView;
	}
	
	/*
	 * Holder class for a row in List
	 */
	public final class CoinPerHolder
	{
		TextView coinsText;
		TextView perText;
		ImageView coinImage;
	}
}
