/*
 * Shows theme categories as tappable labels. The item whose owned flag is set gets a glow
 * background and white text; the others have no background and yellow text. Tapping a label clears
 * owned on every item, sets it on the tapped one, posts message 101 with the position to the
 * caller's handler and redraws the list. Taps within a second of the last accepted one are
 * ignored.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.R;

import app.config.ThemeItem;
import utils.GameConfig;

import java.util.ArrayList;

public final class GiftCategoryAdapter extends ArrayAdapter<ThemeItem> {

	Context context;
	Handler handler;
	ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
	GameConfig settings = GameConfig.getInstance();
	private long lastClickTime = 0;

	int layoutId = R.layout.adapter_giftcategory;

	public GiftCategoryAdapter(final Context context,
			ArrayList<ThemeItem> items,Handler handler) {
		// The superclass gets the same list object as items, so its count and this adapter's
		// lookups see the same entries.
		super(context, R.layout.adapter_giftcategory, items);

		this.context = context;
		this.items = items;
		this.handler = handler;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GiftCategoryHolder holder;

		if (convertView == null) {

			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new GiftCategoryHolder();
			LinearLayout.LayoutParams pm1;

			holder.label = ((TextView) convertView
					.findViewById(R.id.giftshop_category));
			// Sizes use settings.screenHeight and screenWidth directly; for example, a
			// screenHeight of 1080 gives 1080*28/1280 = 23 px after integer truncation.
			holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight*28/1280);
			holder.label.setTypeface(settings.boldTypeface);
			pm1 = (LinearLayout.LayoutParams) convertView.findViewById(R.id.giftshop_category).getLayoutParams();
			pm1.bottomMargin = settings.screenWidth*5/720;
			// This fetches the same label's params again, so bottomMargin and height end up on one
			// object.
			pm1 = (LinearLayout.LayoutParams) holder.label.getLayoutParams();
			pm1.height = settings.screenWidth*60/720;

			convertView.setTag(holder);
		} else
			holder = (GiftCategoryHolder) convertView.getTag();

		ThemeItem bean = items.get(position);
		holder.label.setText(bean.name);
		// Both branches set the background and the colour, so a recycled label never keeps another
		// row's highlight.
		if (items.get(position).owned)
		{
			holder.label.setBackgroundResource(R.drawable.glow);
			holder.label.setTextColor(Color.parseColor("#FFFFFF"));
		}
		else
		{
			// Resource id 0 removes the background.
			holder.label.setBackgroundResource(0);
			holder.label.setTextColor(Color.parseColor("#ffff00"));
		}

		
		holder.label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// ignore clicks that come within a second of the last one
					if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
				        return ;
				    }
				    lastClickTime = SystemClock.elapsedRealtime();
					// Clearing every flag before setting one leaves exactly one owned item after a
					// tap.
					for (int i=0;i<items.size();i++)
						items.get(i).owned = false;
					items.get(position).owned = true;
					Message ms = new Message();
					ms.what = 101;
					ms.arg1 = position;
					handler.sendMessage(ms);
				
				// Redrawing rebinds every visible row so the highlight moves to the tapped label.
				notifyDataSetChanged();
				

			}
		});

		return convertView;
	}

	final class GiftCategoryHolder {
		TextView label;
	}
}
