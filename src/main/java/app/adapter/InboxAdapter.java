/*
 * Binds RequestState entries to adapter_inbox rows, reading each thread's fields from the entry's
 * extra JSON and its section title from text. firstOfSection runs parallel to items and decides
 * which rows show that title. The two buttons do no work of their own: they post messages to the
 * handler supplied by Activity_Inbox, which acts on them.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritia.rummy.Activity_Inbox;
import com.welritia.rummy.R;

import app.config.RequestState;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;

/**
 * Inbox threads (Activity_Inbox): the section title (unread or read) above the first row of each
 * section, the sender, picture and last message. A tap asks the handler to open the thread (500,
 * arg1 the position); Delete hands it the DCM request for the thread (508, obj).
 */
public final class InboxAdapter extends BaseAdapter {

	Activity_Inbox activity;
	ArrayList<RequestState> items;
	Handler handler;
	boolean[] firstOfSection;
	GameConfig settings = GameConfig.getInstance();

	public InboxAdapter(Activity_Inbox activity, ArrayList<RequestState> items, Handler handler, boolean[] firstOfSection) {
		this.activity = activity;
		this.items = items;
		this.handler = handler;
		this.firstOfSection = firstOfSection;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.adapter_inbox, parent, false);
		final JSONObject thread = items.get(position).extra;
		TextView section = (TextView) row.findViewById(R.id.inbox_section);
		section.setText(items.get(position).text);
		// Positions past the end of firstOfSection hide the title instead of failing, so a shorter
		// array just shows fewer titles.
		section.setVisibility(position < firstOfSection.length && firstOfSection[position] ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.name)).setText(thread.optString(JsonKeys.itemName));
		((TextView) row.findViewById(R.id.message)).setText(thread.optString(JsonKeys.messageKey));
		// optString gives "" for a missing key, so name, message and picture stay empty instead of
		// throwing; an empty picture path goes to the loader unchanged.
		String picture = thread.optString(JsonKeys.picKey);
		ImageLoader.getInstance().displayImage(picture.contains("uploads") ? settings.baseUrl + picture : picture, (ImageView) row.findViewById(R.id.image));
		// Listeners are set on every bind so each button captures this row's position and thread.
		row.findViewById(R.id.inbox_open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 500, position, 0));
			}
		});
		row.findViewById(R.id.inbox_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// obj carries a JSON string holding friendIdKey set to the thread's sender id;
					// if the thread has no sender id, getString throws, the catch logs it and
					// nothing is posted.
					handler.sendMessage(Message.obtain(handler, 508, new JSONObject().put(JsonKeys.friendIdKey, thread.getString(JsonKeys.senderIdKey)).toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return row;
	}
}
