package com.syvanor.dogwhistle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhistleActivityTest {

	@Test
	public void opensShowingTheStoredFrequencyWithTheAdInItsContainer() {
		WhistleActivity activity = Robolectric.setupActivity(WhistleActivity.class);

		assertEquals("10000 Hz", ((TextView) activity.findViewById(R.id.frequencyText)).getText().toString());
		assertEquals(9900, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());
		RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.addbanner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}
}
