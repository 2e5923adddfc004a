package utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up work done once by the launcher: gives PreferenceManager its context and sets up the
 * image loader (a later call only logs a warning there).
 */
public final class AppInitializer {

	public static void initialize(Context context) {
		PreferenceManager.context = context;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}
}
