package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.zalsarix.blackjackfever.BlackjackfeverView.BlackjackfeverThread;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the real activity with a device's surface: surfaceCreated, then surfaceChanged at
 * 800x480, so the game's own thread runs and draws.
 */
@Config(shadows = ShadowDeviceSurface.class)
public abstract class TableTestBase {

	ActivityController<Blackjackfever> controller;
	Blackjackfever activity;
	BlackjackfeverView view;
	BlackjackfeverThread thread;
	SurfaceHolder holder;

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
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 480);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopThread() throws InterruptedException {
		view.surfaceDestroyed(holder);
		thread.join(5000);
	}

	int gamestate() {
		try {
			Field field = BlackjackfeverThread.class.getDeclaredField("gamestate");
			field.setAccessible(true);
			return field.getInt(thread);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets game time pass in steps of 50 ms until the condition holds, for 30 s of game time at most. */
	void waitFor(BooleanSupplier condition) {
		for (int step = 0; step < 600 && !condition.getAsBoolean(); step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("condition not reached", condition.getAsBoolean());
	}
}
