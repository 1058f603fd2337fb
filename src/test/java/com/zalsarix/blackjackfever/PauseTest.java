/*
 * Pauses and resumes hands through the Menu button, keys, lost focus and the activity leaving, and
 * checks that game time stops and the layout keeps its size. State 2 is a deal under way, 3 the
 * player's turn and 5 the pause menu.
 */
package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.PixelFormat;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PauseTest extends TableTestBase {

	@Test
	public void pausedHandStopsAndResumesRestartsOrCashesOut() {
		newGame();
		tap(thread.rectButtonCoin3);
		tap(thread.rectButtonDeal);
		tap(thread.rectButtonMenu);
		assertEquals(5, gamestate());
		letTimePass(100);
		// After 100 ms the pause has taken hold; the card timer then stays still for 2 s, and the
		// player's first card is still in play.
		long cardTimer = thread.cardTimer;
		letTimePass(2000);
		assertEquals(cardTimer, thread.cardTimer);
		assertEquals(1, thread.cardStatus[1][0]);

		tapMenuRow(1);
		assertEquals(2, gamestate());
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(5, gamestate());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(2, gamestate());

		tap(thread.rectButtonMenu);
		// Row 3 goes back to the betting table at 100 credits, not the 90 left after Deal.
		tapMenuRow(3);
		assertEquals(1, gamestate());
		assertEquals(100, thread.credits);

		key(KeyEvent.KEYCODE_MENU);
		tapMenuRow(4);
		assertEquals(0, gamestate());
	}

	@Test
	public void secondMenuPressKeepsThePausedHandToResume() {
		newGame();
		key(KeyEvent.KEYCODE_MENU);
		// A second Menu press keeps the pause, so Back still returns to the table.
		key(KeyEvent.KEYCODE_MENU);
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(1, gamestate());
	}

	@Test
	public void focusLostPausesAHandInPlayButNotTheTitle() {
		view.dispatchWindowFocusChanged(false);
		assertEquals(0, gamestate());
		newGame();
		dealHand(new int[] {10, 7}, new int[] {10, 6});
		view.dispatchWindowFocusChanged(false);
		assertEquals(5, gamestate());
		tapMenuRow(1);
		assertEquals(3, gamestate());
	}

	@Test
	public void comingBackAfterLeavingResumesThePausedHandAtTheSameSize() throws InterruptedException {
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
		newGame();
		dealHand(new int[] {10, 7}, new int[] {10, 6});
		int hitWidth = thread.rectButtonHit.width();

		// The loop ends with the surface. The new surface must come back paused in the hand, and
		// the layout built for 854 wide must not be scaled a second time.
		controller.pause().stop();
		view.surfaceDestroyed(holder);
		assertFalse(thread.isAlive());
		controller.restart().resume();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);

		assertEquals(5, gamestate());
		tapMenuRow(1);
		assertEquals(3, gamestate());
		tap(thread.rectButtonStand);
		waitFor(() -> gamestate() == 1 && thread.labelWin != null);
		assertEquals(hitWidth, thread.rectButtonHit.width());
		view.surfaceDestroyed(holder);
		assertFalse(Shadow.<ShadowDeviceSurface>extract(view).drawing.isAlive());
	}

	@Test
	public void aNewSurfaceSizeScalesTheTableFromTheArtAsLoaded() {
		int hitWidth = thread.rectButtonHit.width();
		// Buttons are sized from the art as loaded for each surface, so going to 854 and back to
		// 800 gives the first width again.
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 854, 480);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		assertEquals(hitWidth, thread.rectButtonHit.width());
	}
}
