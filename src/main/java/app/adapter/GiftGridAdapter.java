/*
 * Supplies each gift of one category as an ImageView built in code, sized from the screen
 * dimensions and filled by the shared ImageLoader.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritia.rummy.R;

import app.config.GiftItem;
import utils.GameConfig;

import java.util.ArrayList;

/**
 * The gifts of one category as images from the server's base URL; the selected gift (available)
 * is highlighted. Taps go to the grid's item listener.
 */
public final class GiftGridAdapter extends BaseAdapter {

	Context context;
	ArrayList<GiftItem> items;
	GameConfig settings = GameConfig.getInstance();

	public GiftGridAdapter(Context context, ArrayList<GiftItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(context);
			// Width comes from screen height and height from screen width, both integer-scaled: a
			// 1280-high, 720-wide screen gives 120 x 120 px. Set only on creation, since recycled
			// cells keep it.
			image.setLayoutParams(new AbsListView.LayoutParams(settings.screenHeight*120/1280, settings.screenWidth*120/720));
		}
		// Only available gifts get the glow; 0 clears it on a recycled cell.
		image.setBackgroundResource(items.get(position).available ? R.drawable.glow : 0);
		// Unlike the avatar and inbox adapters, the base URL is always prefixed, so image must be
		// a server-relative path.
		ImageLoader.getInstance().displayImage(settings.baseUrl + items.get(position).image, image);
		return image;
	}
}
