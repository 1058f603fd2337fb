package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.zalsarix.blackjackfever.BlackjackfeverView.BlackjackfeverThread;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * Starts the real activity with a device's surface: surfaceCreated, then surfaceChanged at
 * 800x480, so the game's own thread runs and draws. Input goes to the view as a device sends it.
 */
@Config(shadows = ShadowDeviceSurface.class)
public abstract class TableTestBase {

	/**
	 * This is the points value of an ace in the card arrays; rank turns it into 13.
	 */
	static final int ACE = 11;

	ActivityController<Blackjackfever> controller;
	Blackjackfever activity;
	BlackjackfeverView view;
	BlackjackfeverThread thread;
	SurfaceHolder holder;
	RecordingFont font;

	@Before
	public void startActivity() {
		controller = Robolectric.buildActivity(Blackjackfever.class).setup();
		attach(controller.get());
	}

	void attach(Blackjackfever started) {
		activity = started;
		view = (BlackjackfeverView) activity.findViewById(R.id.blackjackfever);
		thread = view.getThread();
		holder = view.getHolder();
		// setup gives the view no surface of its own. These two calls start the loop at 800x480,
		// as a device would.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		// The swap happens under the lock the loop draws with, so no frame sees it half done.
		synchronized (holder) {
			font = new RecordingFont(thread.emmett);
			thread.emmett = font;
		}
		// This runs what the main looper queued during startup.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopThread() {
		// surfaceDestroyed waits for the loop to end.
		view.surfaceDestroyed(holder);
	}

	@SuppressWarnings("unchecked")
	<T> T privateField(String name) {
		try {
			Field field = BlackjackfeverThread.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(thread);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int gamestate() {
		// It is read under the loop's lock, so a frame is never mid-change when the state is read.
		synchronized (holder) {
			return this.<Integer>privateField("gamestate");
		}
	}

	void tap(int x, int y) {
		long now = SystemClock.uptimeMillis();
		// A tap is a lone ACTION_DOWN; no ACTION_UP follows.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	void tap(Rect button) {
		tap(button.centerX(), button.centerY());
	}

	/** Rows 1 to 4 of the main and pause menus. */
	void tapMenuRow(int row) {
		// Rows sit 80 apart, from y 120 for row 1 to y 360 for row 4.
		tap(400, 40 + 80 * row);
	}

	/** Whether the view used the key. */
	boolean key(int keyCode) {
		return view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	/** From the title, New Game in the main menu: the betting table. */
	void newGame() {
		tap(400, 240);
		tapMenuRow(1);
	}

	/**
	 * Bets 10 where nothing is bet, taps Deal and fixes both hands by their points (ACE for an
	 * ace): the dealer's up card, hole card and draws, and the player's two cards and hits. Then
	 * waits for the player's decision.
	 */
	void dealHand(int[] dealer, int[] player) {
		// Coin 3 bets 10.
		if (thread.creditsBet == 0) tap(thread.rectButtonCoin3);
		tap(thread.rectButtonDeal);
		// The cards are set under the lock right after Deal, so they are fixed before any card
		// lands.
		synchronized (holder) {
			for (int i = 0; i < dealer.length; i++) thread.cardBoard[0][i].y = rank(dealer[i]);
			for (int i = 0; i < player.length; i++) thread.cardBoard[1][i].y = rank(player[i]);
		}
		waitFor(() -> gamestate() == 3);
	}

	/** The rank getPoints takes: 1..8 for 2..9, 9 for a ten, 13 for an ace. */
	static int rank(int points) {
		return points == ACE ? 13 : points - 1;
	}

	/** Lets game time pass in steps of 50 ms until the condition holds, for 30 s of game time at most. */
	void waitFor(BooleanSupplier condition) {
		// 600 steps of 50 ms make the 30 s limit.
		for (int step = 0; step < 600 && !holds(condition); step++) letTimePass(50);
		assertTrue("condition not reached", holds(condition));
	}

	/** Game time passes in steps of 50 ms, each giving the game thread a frame or so. */
	void letTimePass(int millis) {
		for (int passed = 0; passed < millis; passed += 50) {
			// This moves the main looper's clock by 50 ms. The 20 ms real sleep gives the game
			// thread time to draw.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private boolean holds(BooleanSupplier condition) {
		// Conditions read game fields, so they are checked under the loop's lock.
		synchronized (holder) {
			return condition.getAsBoolean();
		}
	}

	static class Drawn {
		final String text;
		final float x;
		final float y;
		final float scale;

		Drawn(String text, float x, float y, float scale) {
			this.text = text;
			this.x = x;
			this.y = y;
			this.scale = scale;
		}
	}

	/** The view's own font, with each line it draws noted, so a test can read the table's text. */
	static class RecordingFont extends bitmapFont {
		final bitmapFont font;
		/**
		 * The game thread adds lines while the test thread reads and clears them.
		 */
		final Queue<Drawn> drawn = new ConcurrentLinkedQueue<Drawn>();

		/**
		 * Only the wrapped font has a bitmap and glyphs. This object's own glyph map stays empty,
		 * so drawing and measuring must go to the wrapped font.
		 */
		RecordingFont(bitmapFont font) {
			this.font = font;
		}

		@Override
		public void drawText(Canvas canvas, String text, float x, float y, float scale, int align, Paint paint) {
			drawn.add(new Drawn(text, x, y, scale));
			font.drawText(canvas, text, x, y, scale, align, paint);
		}

		@Override
		public int textLength(String text, float scale) {
			return font.textLength(text, scale);
		}

		/** The first line drawn with this text since the record was cleared, or null. */
		Drawn find(String text) {
			// The first match wins, so clear the record before looking for text that is redrawn.
			for (Drawn line : drawn) {
				if (line.text.equals(text)) return line;
			}
			return null;
		}

		boolean shows(String text) {
			return find(text) != null;
		}
	}
}
