package com.welritia.rummy;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start: launches the launcher screen (Login) under Robolectric, which is the host, against
 * the stand-in game server, takes the guest path a new player takes, and prints each screen it
 * reaches with the texts it shows.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Login login = launch();
		print(login);
		click(login, R.id.guest_btn);
		GotoFacebook choice = started(GotoFacebook.class);
		print(choice);
		click(choice, R.id.no_btn);
		print(started(Dashboard.class));
		print(started(DailyRewards.class));
	}

	static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("SCREEN " + screen.getClass().getSimpleName() + ":" + texts);
	}

	static void collect(View view, StringBuilder texts) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			texts.append(" [").append(((TextView) view).getText()).append("]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
