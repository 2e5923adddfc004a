/*
 * Fills adapter_table_listrow rows from PointsRule entries for one game variant fixed at
 * construction. Text sizes, typefaces and paddings are applied once when a row is inflated; the
 * per-row values are rewritten on every bind.
 */
package app.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welritia.rummy.R;

import app.config.PointsRule;
import utils.GameConfig;

import java.util.ArrayList;

/**
 * Rows of Activity_Tables on TableRowAdapter's row layout: title, the boot of the chosen variant
 * (pointsList[variant - 1]: 1 normal, 2 no-knock), twice the boot as max bet, and id as players.
 */
public final class TableListAdapter extends ArrayAdapter<PointsRule> {

	Activity activity;
	ArrayList<PointsRule> items;
	int variant;
	GameConfig settings = GameConfig.getInstance();

	public TableListAdapter(Activity activity, ArrayList<PointsRule> items, int variant) {
		super(activity, R.layout.adapter_table_listrow, items);
		this.activity = activity;
		this.items = items;
		this.variant = variant;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_table_listrow, parent, false);
			int[] ids = { R.id.adapter_table_name, R.id.adapter_table_bootvalue, R.id.adapter_table_betvalue, R.id.adapter_table_players };
			for (int id : ids) {
				TextView text = (TextView) convertView.findViewById(id);
				// Sizes and paddings go through GameConfig's scaleHeight and scaleWidth, so they
				// follow the screen size.
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(24));
				text.setTypeface(settings.boldTypeface);
			}
			convertView.findViewById(R.id.adapter_table_name).setPadding(settings.scaleHeight(60), 0, 0, 0);
			convertView.findViewById(R.id.table_ad_lin1).setPadding(0, settings.scaleWidth(20), 0, settings.scaleWidth(20));
		}
		PointsRule item = items.get(position);
		// variant is a one-based index, so it must be at least 1 and no more than pointsList's
		// length; e.g. variant 2 reads pointsList[1]. A boot of 500 shows 500 as boot and 1000 as
		// max bet, and the doubling is done on the long.
		long boot = item.pointsList[variant - 1];
		((TextView) convertView.findViewById(R.id.adapter_table_name)).setText(String.valueOf(item.title));
		((TextView) convertView.findViewById(R.id.adapter_table_bootvalue)).setText(settings.plainFormat.format(boot));
		((TextView) convertView.findViewById(R.id.adapter_table_betvalue)).setText(settings.plainFormat.format(boot * 2));
		((TextView) convertView.findViewById(R.id.adapter_table_players)).setText("" + item.id);
		return convertView;
	}
}
