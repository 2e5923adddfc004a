/*
 * Binds AvatarItem entries to grid cells inflated from adapter_avatar, loading each picture
 * through the shared ImageLoader and filling the price label. The mine and purchased flags are
 * fixed at construction and decide what that label shows for every cell. The list is read
 * directly, so changes to it appear only after the owner calls notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welritia.rummy.R;

import java.util.ArrayList;

import app.config.AvatarItem;
import utils.GameConfig;

/**
 * Avatar grid of Activity_AvtarSelection. A store avatar shows its price in chips; among the
 * player's own avatars the one in use is marked. A picture path containing "uploads" is on the
 * game server (baseUrl), any other is a full URL.
 */
public final class AvatarAdapter extends BaseAdapter {
	final ArrayList<AvatarItem> avatars;
	final boolean mine, purchased;
	final LayoutInflater inflater;
	final GameConfig settings = GameConfig.getInstance();
	/**
	 * Loading, empty-URI and failed loads all show the default profile picture, and loaded images
	 * are kept in memory.
	 */
	final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photo_profile)
			.showImageForEmptyUri(R.drawable.photo_profile).showImageOnFail(R.drawable.photo_profile).cacheInMemory(true).build();

	public AvatarAdapter(Context context, ArrayList<AvatarItem> avatars, boolean mine, boolean purchased) {
		this.avatars = avatars;
		this.mine = mine;
		this.purchased = purchased;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return avatars.size();
	}

	@Override
	public Object getItem(int position) {
		return avatars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = inflater.inflate(R.layout.adapter_avatar, parent, false);
		AvatarItem avatar = avatars.get(position);
		// A path containing "uploads" anywhere, e.g. "uploads/a.png", becomes baseUrl +
		// "uploads/a.png"; any other path is used unchanged.
		String image = avatar.image.contains("uploads") ? settings.baseUrl + avatar.image : avatar.image;
		ImageLoader.getInstance().displayImage(image, (ImageView) convertView.findViewById(R.id.avatar_image), imageOptions);
		TextView price = (TextView) convertView.findViewById(R.id.avatar_price);
		// When purchased is true, the label holds the mark only for the selected avatar in the
		// player's own list and is emptied otherwise, so recycled cells lose old text; when false,
		// price must parse as a long or this throws NumberFormatException.
		price.setText(purchased ? (mine && avatar.selected ? "\u2713" : "") : settings.formatNumber(Long.parseLong(avatar.price)));
		return convertView;
	}
}
