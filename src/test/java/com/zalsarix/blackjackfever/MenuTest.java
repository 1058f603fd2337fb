/*
 * Drives the title and main menu by taps and keys, and checks menu states, opened pages, saved
 * sound and what a recreated activity reads back. State 0 is the title, 10 the main menu, 1 the
 * table and 5 the pause menu.
 */
package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends TableTestBase {

	@Test
	public void titleTapOrMenuKeyOpensMainMenuAndBackClosesIt() throws InterruptedException {
		// A tap while the game thread draws a frame waits for the frame to end.
		Thread tapping = new Thread(() -> tap(400, 240));
		// The test holds the holder's lock as the game thread does while drawing. gamestate() can
		// still enter it because Java monitors are reentrant, and the tap stays blocked until the
		// lock is released.
		synchronized (holder) {
			tapping.start();
			tapping.join(500);
			assertEquals(0, gamestate());
		}
		tapping.join();
		assertEquals(10, gamestate());
		assertTrue(key(KeyEvent.KEYCODE_BACK));
		assertEquals(0, gamestate());
		assertTrue(key(KeyEvent.KEYCODE_MENU));
		assertEquals(10, gamestate());
	}

	@Test
	public void volumeKeysAndBackOnTheTitleGoToTheActivity() {
		// An unused key returns false, so the activity gets it; Back on the title also reaches the
		// activity and finishes it.
		assertFalse(key(KeyEvent.KEYCODE_VOLUME_UP));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newGameOpensBettingTableWithHundredCreditsAndNoBet() {
		newGame();
		assertEquals(1, gamestate());
		assertEquals(100, thread.credits);
		assertEquals(0, thread.creditsBet);
	}

	@Test
	public void bannersAndOtherGamesOpenTheirPages() {
		// The top corners open store pages without leaving the title, the bottom corners open
		// social pages, and row 3 of the main menu opens the other games page.
		tap(80, 50);
		assertOpened("market://details?id=com.example.slotfever");
		assertEquals(0, gamestate());
		tap(720, 50);
		assertOpened("market://details?id=com.example.pokerfever");
		tap(60, 456);
		assertOpened("http://www.facebook.com/examplegames");
		tap(740, 456);
		assertOpened("https://twitter.com/ExampleGames");
		tap(400, 240);
		tapMenuRow(3);
		assertOpened("http://www.games.example/apps/android.php?ref=016");
	}

	private void assertOpened(String uri) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(uri, intent.getDataString());
	}

	@Test
	public void quitGameFinishesActivity() {
		tap(400, 240);
		tapMenuRow(4);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundFlipsInMainAndPauseMenusAndIsSaved() {
		SharedPreferences preferences = activity.getSharedPreferences("Highscore", Context.MODE_PRIVATE);
		tap(400, 240);
		tapMenuRow(2);
		// Row 2 of the main menu flips sound and writes it at once. Each read here defaults to the
		// opposite value, so only a written value passes.
		assertFalse(preferences.getBoolean("Sound", true));
		font.drawn.clear();
		waitFor(() -> font.shows("Sound: off"));

		tapMenuRow(1);
		// Row 1 starts a game, Menu pauses it, and row 2 of the pause menu flips sound back.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(5, gamestate());
		tapMenuRow(2);
		assertTrue(preferences.getBoolean("Sound", false));
		font.drawn.clear();
		waitFor(() -> font.shows("Sound: on"));
	}

	@Test
	public void recreatedActivityShowsTitleWithHiscoresAndSoundFromPreferences() throws InterruptedException {
		newGame();
		activity.getSharedPreferences("Highscore", Context.MODE_PRIVATE).edit()
				.putString("nameeasy0", "Ann").putLong("scoreeasy0", 500).putBoolean("Sound", false).commit();
		// These are written after the game began, so the recreated activity must read them back to
		// pass.
		recreate();
		assertEquals(0, gamestate());
		assertEquals("Ann", this.<String[]>privateField("hiscorelisteasy_name")[0]);
		assertEquals(500, this.<int[]>privateField("hiscorelisteasy_score")[0]);
		assertFalse(this.<Boolean>privateField("mSound"));
	}

	@Test
	public void recreatedActivityKeepsSoundOnForAFreshInstall() throws InterruptedException {
		recreate();
		key(KeyEvent.KEYCODE_MENU);
		waitFor(() -> font.shows("Sound: on"));
		assertTrue(this.<Boolean>privateField("mSound"));
	}

	private void recreate() throws InterruptedException {
		// The old loop must end before recreate; attach then wires up the new activity's view and
		// surface.
		stopThread();
		controller.recreate();
		attach(controller.get());
	}
}
