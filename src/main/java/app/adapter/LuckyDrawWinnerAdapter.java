package app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.rummy.R;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.GameConfig;
import utils.JsonKeys;

/**
 * Rows of the lucky-draw winners (Activity_LuckyDraw's Winner tab, FirstTime_winner): each winner
 * {USER_NAME, card "L-5", chips} shows the card, the player's name and the chips won.
 */
public final class LuckyDrawWinnerAdapter extends BaseAdapter {

	JSONArray winners;
	Activity activity;
	GameConfig settings = GameConfig.getInstance();

	public LuckyDrawWinnerAdapter(JSONArray winners, Activity activity) {
		this.winners = winners;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return winners.length();
	}

	@Override
	public Object getItem(int position) {
		return winners.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = activity.getLayoutInflater().inflate(R.layout.adapter_luckydraw_winner, parent, false);
		JSONObject winner = winners.optJSONObject(position);
		// The card's name as the server writes it ("L-5") is the drawable's name without the hyphen.
		String card = winner.optString("card").toLowerCase().replace("-", "");
		((ImageView) convertView.findViewById(R.id.luckywinner_card)).setImageResource(activity.getResources().getIdentifier(card, "drawable", activity.getPackageName()));
		((TextView) convertView.findViewById(R.id.luckywinner_name)).setText(winner.optString(JsonKeys.USER_NAME));
		((TextView) convertView.findViewById(R.id.luckywinner_chips)).setText(settings.formatNumber(winner.optLong("chips")));
		return convertView;
	}
}
