/*
 * Plays hands on the running game through taps on the view and checks stakes, deal order, settling
 * and insurance. dealHand fixes the card ranks right after Deal under the holder's lock, and
 * waitFor lets game time pass until the thread reaches the state a test needs.
 */
package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandTest extends TableTestBase {

	@Before
	public void startBetting() {
		newGame();
	}

	@Test
	public void coinsBetOnlyWhatTheCreditsCoverAndClearEmptiesTheBet() {
		tap(thread.rectButtonCoin1);
		tap(thread.rectButtonCoin2);
		tap(thread.rectButtonCoin3);
		assertEquals(16, thread.creditsBet);
		tap(thread.rectButtonCoin4);
		assertEquals(0, thread.creditsBet);

		thread.credits = 12;
		tap(thread.rectButtonCoin3);
		tap(thread.rectButtonCoin2);
		assertEquals(10, thread.creditsBet);
		tap(thread.rectButtonCoin1);
		assertEquals(11, thread.creditsBet);
	}

	@Test
	public void dealTakesTheStakeAndDealsPlayerDealerPlayerAndHoleCardFaceDown() {
		tap(thread.rectButtonCoin3);
		tap(thread.rectButtonDeal);
		assertEquals(90, thread.credits);
		assertEquals(1, thread.cardStatus[1][0]);
		// Each card waits for the one before it: player, dealer, player, then the hole card.
		waitFor(() -> thread.cardStatus[0][0] != 0);
		assertEquals(0, thread.cardStatus[1][1]);
		waitFor(() -> thread.cardStatus[1][1] != 0);
		assertEquals(0, thread.cardStatus[0][1]);
		waitFor(() -> gamestate() == 3);
		// Status 4 is the hole card face down; Stand turns it to 3.
		assertEquals(4, thread.cardStatus[0][1]);
		assertEquals(2, thread.cardsPlayer);
		assertEquals(0, thread.cardStatus[0][2]);
		assertNull(thread.labelWin);
	}

	@Test
	public void hitToBustLosesTheStakeWithTheTableTextInsideItsFrames() {
		dealHand(new int[] {10, 7}, new int[] {10, 6, 10});
		font.drawn.clear();
		waitFor(() -> font.shows("16") && font.shows("10"));
		assertInside(thread.rectCreditsFrameWide, "Credits:$90");
		assertInside(thread.rectCreditsFrameWide, "You bet:$10");
		assertInside(thread.rectCreditsFramePlayer, "16");
		assertInside(thread.rectCreditsFrameDealer, "10");

		// A third 10 makes 26 and busts. The stake taken at Deal stays lost, which leaves 90.
		tap(thread.rectButtonHit);
		waitFor(() -> gamestate() == 1);
		assertEquals("You lose!", thread.labelWin);
		assertEquals(90, thread.credits);
		waitFor(() -> font.shows("You lose!"));
		assertInside(new Rect(220, 165, 580, 235), "You lose!");
	}

	private void assertInside(Rect frame, String text) {
		TableTestBase.Drawn line = font.find(text);
		assertNotNull(text + " not drawn", line);
		float halfWidth = font.textLength(text, line.scale) / 2f;
		// Uses the same factor, scale × 800 / 400, that bitmapFont applies on the 800-wide canvas.
		float halfHeight = 61 * line.scale * 800 / 400f / 2;
		assertTrue(text + " outside its frame", frame.left <= line.x - halfWidth && line.x + halfWidth <= frame.right
				&& frame.top <= line.y - halfHeight && line.y + halfHeight <= frame.bottom);
	}

	@Test
	public void standTurnsHoleCardDealerDrawsToSeventeenAndHandIsSettled() {
		// The dealer's 16 draws the 2 and reaches 18 against 19, which pays the stake plus 10. The
		// bet stays at 10 between hands, so later deals add no coin: a tie returns 10, a two-card
		// 21 against 17 pays 30, and the dealer's ace-ten against 19 pays nothing.
		dealHand(new int[] {10, 6, 2}, new int[] {10, 9});
		assertStandPays(20, "You win $10!");
		assertEquals(3, thread.cardsDealer);
		assertEquals(18, thread.pointsDealer);

		dealHand(new int[] {10, 9}, new int[] {10, 9});
		assertStandPays(10, "Tie!");

		dealHand(new int[] {10, 7}, new int[] {ACE, 10});
		assertStandPays(30, "You win $20!");

		dealHand(new int[] {10, ACE}, new int[] {10, 9});
		assertStandPays(0, "You lose!");
	}

	private void assertStandPays(long paid, String label) {
		long credits = thread.credits;
		tap(thread.rectButtonStand);
		waitFor(() -> gamestate() == 1);
		assertEquals(3, thread.cardStatus[0][1]);
		assertEquals(label, thread.labelWin);
		assertEquals(credits + paid, thread.credits);
	}

	@Test
	public void doubleTakesSecondStakeDealsOneCardAndPaysBoth() {
		dealHand(new int[] {10, 7}, new int[] {5, 6, 10});
		// The player's 11 doubles: a second 10 is taken, one card makes 21, the dealer's 17
		// stands, and 40 comes back.
		tap(thread.rectButtonDouble);
		assertEquals(80, thread.credits);
		waitFor(() -> gamestate() == 1);
		assertEquals(3, thread.cardsPlayer);
		assertEquals("You win $20!", thread.labelWin);
		assertEquals(120, thread.credits);
	}

	@Test
	public void insuranceAgainstAnAceCostsABetAndShowsATenHoleCardAtOnce() {
		dealHand(new int[] {ACE, 10}, new int[] {10, 9});
		waitFor(() -> "Insurance?".equals(thread.labelWin));
		// Hit takes the insurance, so a second 10 is taken and the hole card leaves status 4 at
		// once. The dealer's 21 beats 19, yet credits still go from 80 to 100.
		tap(thread.rectButtonHit);
		assertEquals(80, thread.credits);
		assertEquals(2, thread.cardStatus[0][1]);
		waitFor(() -> gamestate() == 1);
		assertEquals(21, thread.pointsDealer);
		assertEquals(100, thread.credits);
	}

	@Test
	public void insuranceIsAskedOnceAHandAndAnInsuredBustStillLoses() {
		dealHand(new int[] {ACE, 7}, new int[] {2, 3, 4});
		waitFor(() -> "Insurance?".equals(thread.labelWin));
		tap(thread.rectButtonStand);
		// Stand declines the offer, Hit then plays on, and 200 ms later no offer has come back. In
		// the next hand insurance is taken and the bust loses both: 100 − 10 − 10 − 10 = 70.
		tap(thread.rectButtonHit);
		waitFor(() -> gamestate() == 3 && thread.cardsPlayer == 3);
		letTimePass(200);
		assertNull(thread.labelWin);
		tap(thread.rectButtonStand);
		waitFor(() -> gamestate() == 1);
		assertEquals("You lose!", thread.labelWin);

		dealHand(new int[] {ACE, 7}, new int[] {10, 6, 10});
		waitFor(() -> "Insurance?".equals(thread.labelWin));
		tap(thread.rectButtonHit);
		tap(thread.rectButtonHit);
		waitFor(() -> gamestate() == 1);
		assertEquals("You lose!", thread.labelWin);
		assertEquals(70, thread.credits);
	}
}
