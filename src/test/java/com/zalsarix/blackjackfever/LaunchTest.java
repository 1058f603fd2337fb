/*
 * Checks the launched activity: the title state, a live game thread, and which banner is shown.
 */
package com.zalsarix.blackjackfever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TableTestBase {

	@Test
	public void startsOnTitleScreenWithGameThreadAndBackupBanner() {
		assertEquals(0, gamestate());
		assertTrue(thread.isAlive());
		// The banner view shows while the ad view stays gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_adview).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ad).getVisibility());
	}
}
