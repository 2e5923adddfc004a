package utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/** The time of a chat line in the device's time format; an unreadable time (null) shows nothing. */
public final class TimeFormatter {
	private final java.text.DateFormat format;

	public TimeFormatter(Context context) {
		format = DateFormat.getTimeFormat(context);
	}

	public String format(Date date) {
		return date == null ? "" : format.format(date);
	}
}
