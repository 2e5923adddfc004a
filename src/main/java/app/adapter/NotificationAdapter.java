/*
 * Binds each request object of a JSONArray to an adapter_notification row, choosing the section
 * title and the action label from its type field. firstOfType is indexed by position alongside
 * requests, so it needs an entry for every request. The buttons only post the row index to the
 * handler, whose owner resolves it against the same array.
 */
package app.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welritia.rummy.Activity_Notification;
import com.welritia.rummy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.JsonKeys;

/**
 * Requests of Activity_Notification: a section title above the first row of each type, the
 * request's text, its action button (Join, Accept, Send chips, OK) and Decline. The action posts
 * 1056 and Decline 510 to the handler, with the row's index in arg1.
 */
public final class NotificationAdapter extends BaseAdapter {

	Activity_Notification activity;
	JSONArray requests;
	boolean[] firstOfType;
	Handler handler;

	public NotificationAdapter(Activity_Notification activity, JSONArray requests, boolean[] firstOfType, Handler handler) {
		this.activity = activity;
		this.requests = requests;
		this.firstOfType = firstOfType;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return requests.length();
	}

	@Override
	public Object getItem(int position) {
		return requests.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.adapter_notification, parent, false);
		JSONObject request = requests.optJSONObject(position);
		// optString yields "" when type is missing, which, like any type not listed below, falls
		// through to the declined title and the OK label.
		String type = request.optString(JsonKeys.type);
		TextView section = (TextView) row.findViewById(R.id.notification_section);
		section.setText(type.equals(JsonKeys.typeJoin) ? "Table invitations" : type.equals(JsonKeys.typeAccept) ? "Buddy requests"
				: type.equals(JsonKeys.typeChip) ? "Chips requests" : "Declined requests");
		section.setVisibility(firstOfType[position] ? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.message)).setText(request.optString(JsonKeys.messageKey));
		TextView go = (TextView) row.findViewById(R.id.notification_go);
		// For example, a chips request shows "Send" under "Chips requests". The label is the only
		// per-type difference here, since both handler messages carry just the position.
		go.setText(type.equals(JsonKeys.typeJoin) ? "Join" : type.equals(JsonKeys.typeAccept) ? "Accept" : type.equals(JsonKeys.typeChip) ? "Send" : "OK");
		// Rebound on every call so a recycled row posts its current position.
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 1056, position, 0));
			}
		});
		row.findViewById(R.id.notification_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 510, position, 0));
			}
		});
		return row;
	}
}
