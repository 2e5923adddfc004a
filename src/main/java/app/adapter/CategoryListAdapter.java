/*
 * Renders the GiftCategory list as text rows and turns a tap on a row's label into a handler
 * message. The handler's owner decides what a tap changes, and each item's expanded flag drives
 * the glow and colour on the next redraw.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welritia.rummy.R;

import app.config.GiftCategory;
import utils.GameConfig;

import java.util.ArrayList;

/**
 * Lists the gift categories of the gift shop, the expanded one highlighted. A tap is taken by the
 * row itself and posted to the handler as what=100 with the row in arg1.
 */
public final class CategoryListAdapter extends ArrayAdapter<GiftCategory> {

	ArrayList<GiftCategory> items;
	Handler handler;
	GameConfig settings = GameConfig.getInstance();

	public CategoryListAdapter(Context context, ArrayList<GiftCategory> items, Handler handler) {
		super(context, R.layout.adapter_giftcategory, items);
		this.items = items;
		this.handler = handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.adapter_giftcategory, parent, false);
			TextView label = (TextView) convertView.findViewById(R.id.giftshop_category);
			// Size scales with screen height in integer pixels, e.g. a height of 1920 gives
			// 1920*28/1280 = 42 px; it is set only when a row is first inflated because recycled
			// rows keep it.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.screenHeight*28/1280);
			label.setTypeface(settings.boldTypeface);
		}
		TextView label = (TextView) convertView.findViewById(R.id.giftshop_category);
		label.setText(items.get(position).name);
		// Resource 0 removes the glow from a recycled row that was expanded before.
		label.setBackgroundResource(items.get(position).expanded ? R.drawable.glow : 0);
		label.setTextColor(Color.parseColor(items.get(position).expanded ? "#FFFFFF" : "#ffff00"));
		// A new listener is set on each bind so the captured position matches the row now shown,
		// not the one the view was first built for.
		label.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Message ms = new Message();
				ms.what = 100;
				ms.arg1 = position;
				handler.sendMessage(ms);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
