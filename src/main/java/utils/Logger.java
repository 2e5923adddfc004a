/*
 * Builds a newline-terminated message line, optionally prefixed with a tag and a colon.
 */
package utils;

public final class Logger {

	private static String TAG = "_Rummy_R_1.7";

	public static void log(String msg) {
		new StringBuilder().append(msg).append("\n");
	}

	public static void log(String tag, String msg) {
		new StringBuilder().append(tag).append(": ").append(msg).append("\n");
	}

}
