package com.welritia.rummy.tutorial;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.welritia.rummy.R;

/**
 * The tutorial: pages through the seven TutorialFragment pages, starts the card demo of the second,
 * third and fifth page (codes 1, 2 and 4 to TutorialFragment.callbackHandler) when it is shown, and
 * ends when the last page's button sends 159.
 */
public class TutorialScreen extends FragmentActivity {
	public static Handler screenHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 7;
			}

			@Override
			public Fragment getItem(int position) {
				return TutorialFragment.create2(position);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if ((position == 1 || position == 2 || position == 4) && TutorialFragment.callbackHandler != null)
					TutorialFragment.callbackHandler.sendEmptyMessage(position);
			}
		});
		screenHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 159) finish();
				return false;
			}
		});
	}
}
