/*
 * Binds ChatMessage entries to buddies_hub_message_screen_list_item rows, reusing a recycled row
 * when one is given. Every field is set on each call, so no text from an earlier message stays on
 * a reused row.
 */
package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritia.rummy.R;

import app.config.ChatMessage;

import java.util.ArrayList;

import utils.GameConfig;

/**
 * Rows of the table chat (Chat_screen): sender ("Me" for one's own, side 0), text, time and picture.
 */
public final class ChatListAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<ChatMessage> items;
	GameConfig settings = GameConfig.getInstance();

	public ChatListAdapter(Activity activity, ArrayList<ChatMessage> items) {
		this.activity = activity;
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
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.buddies_hub_message_screen_list_item, parent, false);
		// Any side other than 0 shows the sender's userName instead of "Me".
		ChatMessage item = items.get(position);
		((TextView) row.findViewById(R.id.name)).setText(item.side == 0 ? "Me" : item.userName);
		((TextView) row.findViewById(R.id.message)).setText(item.message);
		((TextView) row.findViewById(R.id.time)).setText(item.time);
		((TextView) row.findViewById(R.id.name)).setTypeface(settings.boldTypeface);
		// No display options are passed, so the loader's configured defaults apply to these
		// pictures.
		ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) row.findViewById(R.id.image));
		return row;
	}
}
