/*
 * Robolectric tests that log in a stored player, open the game rules and the tutorial from the
 * lobby, and page their ViewPagers by setting the current item. For each page they check the
 * pager's page count, the rule dots or the tutorial's views, and the button that closes the
 * screen. dots() reads which rule dot is lit from the drawable resource its background was created
 * from.
 */
package com.welritia.rummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.welritia.rummy.gamerules.GameRules;
import com.welritia.rummy.tutorial.TutorialScreen;

import org.junit.Test;

public class RulesTutorialTest extends AppTestBase {

	/** The dot lit (help_dot_blue) for each of the three rule dots. */
	static String dots(GameRules rules) {
		// Builds one character per dot, "o" for the dot lit with help_dot_blue and "." for the
		// others; the first page gives "o..".
		String s = "";
		for (int id : new int[] { R.id.dot_1, R.id.dot_2, R.id.dot_3 })
			s += shadowOf(rules.findViewById(id).getBackground()).getCreatedFromResId() == R.drawable.help_dot_blue ? "o" : ".";
		return s;
	}

	@Test
	public void rulesPageThroughThreePagesWithTheDotAndClose() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_game_rules);
		GameRules rules = started(GameRules.class);
		ViewPager pager = (ViewPager) rules.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("o..", dots(rules));
		pager.setCurrentItem(1);
		// Waits for a view that this page holds before the dots are checked.
		waitUntil("page 2", () -> rules.findViewById(R.id.singleDeckTitle) != null);
		assertEquals(".o.", dots(rules));
		pager.setCurrentItem(2);
		waitUntil("page 3", () -> rules.findViewById(R.id.image_valid) != null);
		assertEquals("..o", dots(rules));
		click(rules, R.id.close_btn);
		assertTrue(rules.isFinishing());
	}

	@Test
	public void tutorialPagesThroughSevenPagesWithTheirDemosAndTheLastButtonEndsIt() throws Exception {
		LoginTest.storePlayer("p1001");
		launch();
		click(started(Dashboard.class), R.id.dashboard_tutorial);
		TutorialScreen tutorial = started(TutorialScreen.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		assertEquals(7, pager.getAdapter().getCount());
		// The first tutorial page's note begins with "Goal : ".
		assertTrue(((TextView) tutorial.findViewById(R.id.topNote)).getText().toString().startsWith("Goal : "));
		// The second page's demo moves its two end cards to the board and back, over and over.
		pager.setCurrentItem(1);
		waitUntil("page 2", () -> tutorial.findViewById(R.id.handAnim21) != null);
		// The second page's demo hand becomes visible only after its animation has started, so the
		// test waits for it.
		waitUntil("the demo's hand shows", () -> tutorial.findViewById(R.id.handAnim21).getVisibility() == View.VISIBLE);
		// Steps through pages 3 to 7, idling the main looper after each so the page change is
		// handled before the next.
		for (int page = 2; page < 7; page++) {
			pager.setCurrentItem(page);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		waitUntil("page 7", () -> tutorial.findViewById(R.id.tut7txt4) != null && tutorial.findViewById(R.id.tut7txt4).isShown());
		// On the last page, tut7txt4 is the view whose click ends the tutorial.
		click(tutorial, R.id.tut7txt4);
		waitUntil("the tutorial ends", tutorial::isFinishing);
	}
}
