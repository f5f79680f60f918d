/*
 * Robolectric tests drive WhistleActivity through its views and check that presets, arrows and the
 * slider keep three things in step: the shown text, the slider progress and the stored "FREQ"
 * preference. In each, progress sits 100 below the shown hertz. They also check that holding the
 * whistle image writes a tone of the shown frequency until release or pause, that the more-apps
 * button launches a view intent, and that the wake lock follows the foreground. HeardAudioTrack
 * replaces AudioTrack's native short write, so samples from the activity's background writer land
 * in static fields the tests read. Those fields outlive each test, so the tone test zeroes the
 * counter first.
 */
package com.syvanor.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;
import com.syvanor.dogwhistle.util.IConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WhistleActivityTest.HeardAudioTrack.class)
public class WhistleActivityTest {

	/** Keeps the first second of the samples written to the track, and counts them all. */
	@Implements(AudioTrack.class)
	public static class HeardAudioTrack extends ShadowAudioTrack {
		/**
		 * Exactly one second of samples at 44100 Hz; samples past that are counted but not kept.
		 */
		static final short[] heard = new short[44100];
		/**
		 * Incremented on the writing thread while the test thread polls it; volatile makes each
		 * poll see the latest count.
		 */
		static volatile int written;
		/**
		 * The last track written to, so the test can check its sample rate, channel count and
		 * encoding.
		 */
		static AudioTrack track;
		@RealObject AudioTrack realTrack;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
			track = realTrack;
			for (int i = 0; i < size; i++, written++) {
				if (written < heard.length) heard[written] = data[offset + i];
			}
			return size;
		}
	}

	private static String shown(WhistleActivity activity) {
		return ((TextView) activity.findViewById(R.id.frequencyText)).getText().toString();
	}

	private static int slider(WhistleActivity activity) {
		return ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress();
	}

	private static int stored(WhistleActivity activity) {
		// -1 marks a missing key, so a test fails rather than matching a default.
		return PreferenceManager.getDefaultSharedPreferences(activity).getInt("FREQ", -1);
	}

	private static void touchWhistle(WhistleActivity activity, int action) {
		// One event at (10, 10) with down and event time 0, sent straight to the image's touch
		// handling.
		activity.findViewById(R.id.whistleImg).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	/** Waits a little for the background task, then tells whether it is still writing. */
	private static boolean writing() throws InterruptedException {
		// The first sleep lets the writer react to the last event; true only if the counter moved
		// during the second 300 ms window.
		Thread.sleep(300);
		int before = HeardAudioTrack.written;
		Thread.sleep(300);
		return HeardAudioTrack.written != before;
	}

	@Test
	public void opensShowingTheStoredFrequencyWithTheAdInItsContainer() {
		WhistleActivity activity = Robolectric.setupActivity(WhistleActivity.class);

		assertEquals("10000 Hz", shown(activity));
		// Progress is hertz minus 100, so 10000 Hz shows as 9900.
		assertEquals(9900, slider(activity));
		RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.addbanner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void sliderShowsAndStoresItsFrequencyAcrossARestart() {
		ActivityController<WhistleActivity> controller = Robolectric.buildActivity(WhistleActivity.class).setup();
		((SeekBar) controller.get().findViewById(R.id.seekBar)).setProgress(12345);
		// 12345 + 100 = 12445.
		assertEquals("12445 Hz", shown(controller.get()));
		assertEquals(12345, stored(controller.get()));

		controller.pause().stop().destroy();
		// A fresh activity must read 12345 back from preferences after the first is destroyed.
		WhistleActivity restarted = Robolectric.setupActivity(WhistleActivity.class);
		assertEquals("12445 Hz", shown(restarted));
		assertEquals(12345, slider(restarted));
	}

	@Test
	public void presetsAgreeInTextSliderAndStoredFrequency() {
		WhistleActivity activity = Robolectric.setupActivity(WhistleActivity.class);
		int[] buttons = { R.id.fiveKHZBtn, R.id.tenKHZBtn, R.id.fifteenKHZBtn, R.id.twentyKHZBtn };
		for (int i = 0; i < buttons.length; i++) {
			// i = 0..3 gives 5000, 10000, 15000 and 20000 Hz.
			int hertz = 5000 * (i + 1);
			activity.findViewById(buttons[i]).performClick();
			assertEquals(hertz + " Hz", shown(activity));
			assertEquals(hertz - 100, slider(activity));
			assertEquals(hertz - 100, stored(activity));
		}
	}

	@Test
	public void arrowsStepTextSliderAndStoredFrequencyTogether() {
		WhistleActivity activity = Robolectric.setupActivity(WhistleActivity.class);
		activity.findViewById(R.id.tenKHZBtn).performClick();
		for (int hertz = 10100; hertz <= 10300; hertz += 100) {
			activity.findViewById(R.id.rightArrow).performClick();
			assertEquals(hertz + " Hz", shown(activity));
			assertEquals(hertz - 100, slider(activity));
			assertEquals(hertz - 100, stored(activity));
		}
		// One left step takes the text from 10300 to 10200 and the preference to 10100.
		activity.findViewById(R.id.leftArrow).performClick();
		assertEquals("10200 Hz", shown(activity));
		assertEquals(10100, stored(activity));

		// At the top end the text stays with the slider.
		activity.findViewById(R.id.twentyKHZBtn).performClick();
		// From 20000 (progress 19900), the first step brings progress to 20000 and the second
		// raises only the text, to 20100.
		activity.findViewById(R.id.rightArrow).performClick();
		activity.findViewById(R.id.rightArrow).performClick();
		assertEquals("20100 Hz", shown(activity));
		assertEquals(20000, slider(activity));
		assertEquals(20000, stored(activity));
	}

	@Test
	public void holdingTheWhistleWritesTheShownToneUntilReleasedOrLeft() throws Exception {
		HeardAudioTrack.written = 0;
		ActivityController<WhistleActivity> controller = Robolectric.buildActivity(WhistleActivity.class).setup();
		WhistleActivity activity = controller.get();
		activity.findViewById(R.id.fiveKHZBtn).performClick();

		touchWhistle(activity, MotionEvent.ACTION_DOWN);
		// Polls up to 100 × 50 ms, about five seconds, until a full second is written.
		for (int wait = 0; HeardAudioTrack.written < 44100 && wait < 100; wait++) {
			Thread.sleep(50);
		}
		assertEquals(44100, HeardAudioTrack.track.getSampleRate());
		assertEquals(1, HeardAudioTrack.track.getChannelCount());
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, HeardAudioTrack.track.getAudioFormat());
		// Each sine cycle crosses upward from negative to non-negative once, so 5000 Hz gives
		// about 5000 crossings in 44100 samples (tolerance 10); a peak above 32000 means near full
		// 16-bit scale.
		int upwardCrossings = 0, peak = 0;
		for (int i = 1; i < 44100; i++) {
			if (HeardAudioTrack.heard[i - 1] < 0 && HeardAudioTrack.heard[i] >= 0) upwardCrossings++;
			peak = Math.max(peak, HeardAudioTrack.heard[i]);
		}
		assertEquals(5000, upwardCrossings, 10);
		assertTrue(peak > 32000);

		touchWhistle(activity, MotionEvent.ACTION_UP);
		assertFalse(writing());

		touchWhistle(activity, MotionEvent.ACTION_DOWN);
		assertTrue(writing());
		// Leaving the screen must stop writing even while the whistle is still held.
		controller.pause().stop();
		assertFalse(writing());
	}

	@Test
	public void moreAppsOpensTheCatalogueAndStaysWhenNothingCanOpenIt() {
		WhistleActivity activity = Robolectric.setupActivity(WhistleActivity.class);
		activity.findViewById(R.id.moreAppsBtn).performClick();
		// Robolectric records the started intent instead of launching it.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(IConstants.OPERA_URL, opened.getDataString());

		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, which the activity must survive.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.moreAppsBtn).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wakeLockIsHeldOnlyWhileTheScreenIsInFront() {
		ActivityController<WhistleActivity> controller = Robolectric.buildActivity(WhistleActivity.class).setup();
		// The most recently created wake lock, taken to be the one the activity acquired during
		// setup.
		WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
	}
}
