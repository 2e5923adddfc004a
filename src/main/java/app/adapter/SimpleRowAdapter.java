/*
 * Shows a fixed array of strings in Chat_screen, one bold line per row, with text size and top
 * margin scaled to the screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welritia.rummy.Chat_screen;
import com.welritia.rummy.R;

import utils.GameConfig;

public final class SimpleRowAdapter extends BaseAdapter{
	
	Activity activity;
	String[] texts;
	GameConfig settings = GameConfig.getInstance();
	
	int layoutId;
	LayoutInflater inflater = null;
	
	public SimpleRowAdapter(final Chat_screen activity, String[] items)
	{
		texts = new String[items.length];

		this.activity = activity;
		this.layoutId = R.layout.adapter_simplerow;
		// The array is cloned, so later changes to the caller's array do not appear in the list.
		this.texts = items.clone();
		
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final class RowHolder
	{
		TextView text;

	}

	@Override
	public int getCount()
	{
		return texts.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the text at that position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		RowHolder holder = null;

		View vi = convertView;
		if (convertView == null)
		{
			holder = new RowHolder();
			vi = inflater.inflate(R.layout.adapter_simplerow, parent, false);

			holder.text = (TextView) vi.findViewById(R.id.rowTextView);
			
			vi.setTag(holder);
		}
		else
			holder = (RowHolder) vi.getTag();

		// New layout params are made on every bind; the top margin is screenWidth*20/720, e.g.
		// 1920*20/720 = 53 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = settings.screenWidth * 20 / 720;
		holder.text.setLayoutParams(params);

		// Concatenating with "" turns a null entry into the text "null" instead of failing.
		holder.text.setText(texts[position] + "");
		holder.text.setTypeface(settings.boldTypeface);
		holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(30));

		return vi;
	}

}
