package utils;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

/** Time of a chat line as the chat lists show it: how long ago ("5 minutes ago"). */
public final class TimeFormatter {

	Context context;

	public TimeFormatter(Context context) {
		this.context = context;
	}

	public String format(Date date) {
		return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
