/*
 * Lays fixed hands straight into the thread's fields and calls calculatePoints and checkWin
 * directly, checking ace values, hole card counting and each payout.
 */
package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The counting and settling rules, run on the game's thread object with its loop stopped. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends TableTestBase {

	@Before
	public void stopLoop() throws InterruptedException {
		// With the loop stopped nothing else touches the fields, so no lock is taken.
		stopThread();
	}

	private void lay(int[] dealer, int[] player, int dealerPlaying) {
		thread.startGame();
		for (int i = 0; i < dealer.length; i++) {
			thread.cardBoard[0][i].y = rank(dealer[i]);
			// The hole card stays face down (4) until the dealer plays; otherwise every dealer
			// card is face up (3).
			thread.cardStatus[0][i] = i == 1 && dealerPlaying == 0 ? 4 : 3;
		}
		for (int i = 0; i < player.length; i++) thread.cardBoard[1][i].y = rank(player[i]);
		thread.cardsDealer = dealer.length;
		thread.cardsPlayer = player.length;
		thread.dealerPlaying = dealerPlaying;
		thread.calculatePoints();
	}

	@Test
	public void acesCountElevenThenOneAndTheHoleCardOnlyOnceTurned() {
		// The player's ace, ace, 9 counts 11 + 1 + 9 = 21. The dealer's unturned 9 adds nothing,
		// leaving 11, and counts once turned, giving 20.
		lay(new int[] {ACE, 9}, new int[] {ACE, ACE, 9}, 0);
		assertEquals(21, thread.pointsPlayer);
		assertEquals(11, thread.pointsDealer);
		lay(new int[] {ACE, 9}, new int[] {ACE, ACE}, 1);
		assertEquals(12, thread.pointsPlayer);
		assertEquals(20, thread.pointsDealer);
	}

	/** Settles a hand with a bet of 10 and no credits left, and gives what it paid. */
	private long settle(int[] dealer, int[] player) {
		thread.creditsBet = 10;
		thread.credits = 0;
		lay(dealer, player, 1);
		thread.checkWin();
		return thread.credits;
	}

	@Test
	public void checkWinSettlesEachOutcomeOnce() {
		// The dealer busts at 26 against 18: 20. 19 beats 17: 0. Two blackjacks tie: 10. Blackjack
		// beats the dealer's three-card 21: 30.
		assertEquals(20, settle(new int[] {10, 6, 10}, new int[] {10, 8}));
		assertEquals("You win $10!", thread.labelWin);

		assertEquals(0, settle(new int[] {10, 9}, new int[] {10, 7}));
		assertEquals("You lose!", thread.labelWin);

		assertEquals(10, settle(new int[] {ACE, 10}, new int[] {10, ACE}));
		assertEquals("Tie!", thread.labelWin);

		assertEquals(30, settle(new int[] {5, 6, 10}, new int[] {ACE, 10}));

		// A second checkWin on the same hand pays nothing more.
		thread.checkWin();
		assertEquals(30, thread.credits);
	}

	@Test
	public void checkWinSettlesNothingWhilePaused() {
		newGame();
		tap(thread.rectButtonMenu);
		assertEquals(5, gamestate());
		// While paused, checkWin leaves the credits, the label and the state untouched.
		assertEquals(0, settle(new int[] {10, 6, 10}, new int[] {10, 8}));
		assertNull(thread.labelWin);
		assertEquals(5, gamestate());
	}
}
