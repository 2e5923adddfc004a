/*
 * Full-screen activity that shows three rule pages in a ViewPager, each page a fragment from
 * GameRulesFragment.newInstance, with a row of three dot images that marks the current page.
 * onCreate inflates the layout, sizes the views from GameConfig's screen dimensions and attaches
 * the adapter. It then highlights the first dot and updates the dots on each page change, and the
 * close button finishes the activity.
 */
package com.welritia.rummy.gamerules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritia.rummy.R;

import utils.GameConfig;

/**
 * As implied from the name, this class displays game rules. A view pager
 * displays rules one by one with fragments.
 *
 */
public class GameRules extends FragmentActivity {

	private ViewPager pager;
	/**
	 * Must not exceed dotViews.length, since highlightDot indexes the dots by page position.
	 */
	private int pageCount = 3;
	ImageView[] dotViews = new ImageView[3];
	GameConfig settings = GameConfig.getInstance();
	FrameLayout gameRulesRoot;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// layout view for rules view pager.
		setContentView(R.layout.game_rules);

		initViews();

		RulesPagerAdapter pagerAdapter = new RulesPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		gameRulesRoot = (FrameLayout)findViewById(R.id.gamerulesbk);
		// Width comes from screenHeight and height from screenWidth, matching initViews, which
		// scales horizontal sizes against 1280 and vertical ones against 720.
		FrameLayout.LayoutParams mainlayout = new FrameLayout.LayoutParams(settings.screenHeight, settings.screenWidth);
		gameRulesRoot.setLayoutParams(mainlayout);
		// highlight first dot when the rules activity get started
		highlightDot(0);

		// The second call looks up and resizes the same views again and reassigns pager to the
		// same view, so the listener below attaches to the pager that already has the adapter.
		initViews();
		// set page change listener to know the page number on scroll
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				highlightDot(position);
			}
		});

		
	}
	
	private void initViews() {
		pager = (ViewPager) findViewById(R.id.pager);
		
		final LinearLayout indicatorLinear = (LinearLayout)findViewById(R.id.indicatorLinear);

		dotViews[0] = (ImageView)findViewById(R.id.dot_1);
		dotViews[1] = (ImageView)findViewById(R.id.dot_2);
		dotViews[2] = (ImageView)findViewById(R.id.dot_3);

		TextView gameRules = (TextView)findViewById(R.id.activity_help_ctitle);
		ImageView helpTitleBack = (ImageView)findViewById(R.id.help_title_back);
		LinearLayout linearFrag = (LinearLayout)findViewById(R.id.fragmentLinear);

		LinearLayout.LayoutParams helpTextParams = (LinearLayout.LayoutParams) gameRules.getLayoutParams();
		helpTextParams.topMargin = settings.scaleWidth(20);
		gameRules.setTextSize(TypedValue.COMPLEX_UNIT_PX, settings.scaleHeight(40));
		gameRules.setTypeface(settings.boldTypeface);

		LinearLayout.LayoutParams helpTitleParams = (LinearLayout.LayoutParams) helpTitleBack.getLayoutParams();
		// Example: at screenHeight 1280 the title bar is 850 wide and 850 * 8 / 850 = 8 high,
		// keeping an 850:8 ratio; integer division truncates at other sizes.
		helpTitleParams.width = settings.screenHeight * 850 / 1280;
		helpTitleParams.height = helpTitleParams.width * 8 / 850;

		LinearLayout.LayoutParams fragLinearParams = (LinearLayout.LayoutParams)linearFrag.getLayoutParams();
		fragLinearParams.width = settings.scaleHeight(1050);

		LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
		pagerParams.topMargin = pagerParams.bottomMargin = settings.scaleWidth(10);

		LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicatorLinear.getLayoutParams();
		indicatorParams.height = settings.scaleWidth(40);
		
		
		// Example: screenHeight 1920 gives 1920 * 81 / 1280 = 121 pixels, with 121.5 truncated.
		int buttonSize = (settings.screenHeight *  81)/1280;
	
		ImageView closeBtn = (ImageView)findViewById(R.id.close_btn);
		FrameLayout.LayoutParams closeBtnParams = (FrameLayout.LayoutParams)closeBtn.getLayoutParams();
		closeBtnParams.height = buttonSize;
		closeBtnParams.width = buttonSize;
		// At screenWidth 720 the top margin is 20, and at screenHeight 1280 the right margin is
		// 20; both grow with the screen.
		closeBtnParams.topMargin = (settings.screenWidth * 20)/720;
		closeBtnParams.rightMargin = (settings.screenHeight * 20)/1280;
		
		
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	

	// method to highlight current position of viewpager
	private void highlightDot(int position) {
		// Gives the selected dot the blue background and every other dot the black one; a position
		// outside 0 to 2 leaves all dots black.
		for (int i = 0; i < dotViews.length; i++) {
			if (i == position)
				dotViews[position].setBackgroundResource(R.drawable.help_dot_blue);
			else
				dotViews[i].setBackgroundResource(R.drawable.help_dot_black);
		}
	}

	/**
	 * this class is the adapter of the ViewPager.
	 */
	final class RulesPagerAdapter extends FragmentPagerAdapter {

		public RulesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final int getCount() {
			return pageCount;
		}

		@Override
		public final Fragment getItem(final int arg0) {
			// FragmentPagerAdapter calls this only when the fragment manager does not already hold
			// that page's fragment, and the position arg0, from 0 to 2, picks the rule page.
			final Fragment fragment = GameRulesFragment.newInstance(arg0);
			return fragment;
		}
	}
}
