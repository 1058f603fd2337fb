package com.zalsarix.blackjackfever;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a device's surface: lockCanvas() gives a Canvas over an 800x480 screen,
 * once a frame (about 60 a second), where Robolectric's own holder gives null. drawing is the
 * thread that locked it last, the game's loop.
 */
@Implements(SurfaceView.class)
public class ShadowDeviceSurface extends ShadowSurfaceView {

	final Bitmap screen = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
	volatile Thread drawing;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			// This is recorded every frame, so a test can check that the loop thread has ended.
			drawing = Thread.currentThread();
			try {
				// The 16 ms sleep paces the loop near 60 frames a second instead of letting it
				// spin.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// Every frame draws on the same bitmap.
			return new Canvas(screen);
		}
	};

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
