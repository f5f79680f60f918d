/*
 * Plays a sine tone at a frequency picked with a slider, two arrow buttons and four preset
 * buttons, for as long as the whistle image is held down. Slider progress runs from 0 to 20000 and
 * stands for progress plus 100 Hz. That progress is saved under "FREQ" in the default shared
 * preferences and shown as text. Pressing the image calls start, which runs a background task that
 * writes 1024-sample buffers to a 44100 Hz streaming track until isPlaying is cleared. Releasing
 * the image, or onStop, calls stop. A wake lock is held from onResume to onPause.
 */
package com.syvanor.dogwhistle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.syvanor.dogwhistle.util.IConstants;

public class WhistleActivity extends Activity implements OnClickListener,
		OnSeekBarChangeListener, OnTouchListener {
	private SharedPreferences prefs = null;
	private Button fiveKHZ, tenKHZ, fifteenKHZ, twentyKHZ, moreAppsBtn;
	private ImageView rightArrow, leftArrow, whistleImage;
	private SeekBar slider;
	private TextView display;
	private boolean isPlaying = false;
	private AsyncTask<Void, Void, Void> task;
	private AudioTrack track;
	private WakeLock wl;
	private AdView adView;
	private RelativeLayout adbannerRelative;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// used to avoid screen dimming
		PowerManager powerManager = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
				"DoNotDimScreen");

		adbannerRelative = (RelativeLayout) findViewById(R.id.addbanner);

		rightArrow = (ImageView) findViewById(R.id.rightArrow);
		leftArrow = (ImageView) findViewById(R.id.leftArrow);
		prefs = PreferenceManager.getDefaultSharedPreferences(this
				.getApplicationContext());

		display = (TextView) findViewById(R.id.frequencyText);
		// The default of 9900 shows "10000 Hz" and matches the slider start set below, so text and
		// slider agree on first run.
		int frequencyData = prefs.getInt("FREQ", 9900) + 100;
		display.setText(frequencyData + " Hz");
		moreAppsBtn = (Button) findViewById(R.id.moreAppsBtn);
		moreAppsBtn.setOnClickListener(this);
		fiveKHZ = (Button) findViewById(R.id.fiveKHZBtn);
		tenKHZ = (Button) findViewById(R.id.tenKHZBtn);
		fifteenKHZ = (Button) findViewById(R.id.fifteenKHZBtn);
		twentyKHZ = (Button) findViewById(R.id.twentyKHZBtn);
		slider = (SeekBar) findViewById(R.id.seekBar);
		// The top position gives 20100 Hz, which stays below half of the 44100 Hz sample rate the
		// track uses.
		slider.setMax(20000);
		slider.setProgress(prefs.getInt("FREQ", 9900));

		slider.setOnSeekBarChangeListener(this);
		// Click Listeners
		fiveKHZ.setOnClickListener(this);
		tenKHZ.setOnClickListener(this);
		fifteenKHZ.setOnClickListener(this);
		twentyKHZ.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		whistleImage = (ImageView) findViewById(R.id.whistleImg);
		whistleImage.setOnClickListener(this);
		whistleImage.setOnTouchListener(this);
		showAdmobAdvertisement();

		
		try {
			// Uses the minimum buffer for 44100 Hz mono 16-bit. If creating the track throws,
			// track stays null, which stop and onDestroy check for.
			int bufsize = AudioTrack.getMinBufferSize(44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufsize,
					AudioTrack.MODE_STREAM);
		} catch (Exception ex) {
		}
	}

	@Override
	public void onProgressChanged(SeekBar pSeekBar, int progress,
			boolean fromUser) {
		// Runs for every change of the progress, including setProgress calls from the buttons, so
		// FREQ follows the slider. SeekBar clamps to 0..20000: at progress 50, the left arrow asks
		// for -50, gets 0, and the text reads "100 Hz".
		prefs.edit().putInt("FREQ", progress).commit();
		display.setText(progress + 100 + " Hz");
	}

	@Override
	public void onClick(View pView) {

		if (pView == leftArrow) {
			slider.setProgress(slider.getProgress() - 100);
			// Reads back the value onProgressChanged stored for the new position. If the slider
			// was already at an end, this is the unchanged stored value.
			int frequencyData = prefs.getInt("FREQ", 9900) + 100;
			display.setText(frequencyData + " Hz");

		} else if (pView == rightArrow) {
			slider.setProgress(slider.getProgress() + 100);
			int frequencyData = prefs.getInt("FREQ", 9900) + 100;
			display.setText(frequencyData + " Hz");

			
		} else if (pView == fiveKHZ) {
			slider.setProgress(4900);
			// Slider position 4900 is 5000 Hz; the text and FREQ are set here too, since
			// onProgressChanged does not run when the slider is already there.
			display.setText("5000 Hz");

			prefs.edit().putInt("FREQ", 4900).commit();

		} else if (pView == tenKHZ) {
			slider.setProgress(9900);
			display.setText("10000 Hz");

			prefs.edit().putInt("FREQ", 9900).commit();
		} else if (pView == fifteenKHZ) {
			slider.setProgress(14900);
			display.setText("15000 Hz");

			prefs.edit().putInt("FREQ", 14900).commit();

		} else if (pView == twentyKHZ) {
			slider.setProgress(19900);
			display.setText("20000 Hz");

			prefs.edit().putInt("FREQ", 19900).commit();

		} else if (pView == moreAppsBtn) {
			tryOtherApps();
		}

	}

	/**
	 * The track is paused and flushed only when a task existed. Flushing drops queued samples so
	 * the tone ends at once, and clearing isPlaying ends the write loop.
	 */
	public void stop() {
		isPlaying = false;
		if (task != null) {
			task.cancel(true);
			task = null;
			if (track != null) {
				track.pause();
				track.flush();
			}
		}
	}

	/**
	 * A new task is made on each press because an AsyncTask instance can be executed only once.
	 */
	public void start() {
		isPlaying = true;
		task = new playSoundTask();
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wl.release();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the tone when the activity is no longer visible.
		stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (track != null) {
			// Frees the track's native resources; the track cannot be played after this.
			track.release();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar pSeekBar) {
		// Nothing to do
	}

	@Override
	public void onStopTrackingTouch(SeekBar pSeekBar) {
		// Nothing to do
	}

	/* Generates the tone and writes it to the track off the main thread */
	private class playSoundTask extends AsyncTask<Void, Void, Void> {
		// Sine tone at the slider's frequency plus 100 Hz
		float increment;
		/**
		 * The phase carries over between buffers, so the wave has no jump at buffer boundaries.
		 */
		float angle = 0;
		float frequency;
		short samples[] = new short[1024];

		/**
		 * Runs on the UI thread before doInBackground, so the track is playing before the first
		 * write.
		 */
		protected void onPreExecute() {
			try {
				track.play();
			} catch (Exception e) {
				// A track that cannot play ends the write loop before it starts.
				isPlaying = false;
			}
		}

		protected Void doInBackground(Void... v) {
			try {
				while (isPlaying) {
					for (int i = 0; i < samples.length; i++) {
						// The frequency is read again for every sample, so moving the slider
						// during play changes the pitch at once. Progress 9900 gives 10000 Hz and
						// an increment of 2π·10000/44100, about 1.4248 rad per sample.
						frequency = slider.getProgress() + 100;
						increment = (float) (2 * Math.PI) * frequency / 44100;
						samples[i] = (short) (Math.sin(angle) * Short.MAX_VALUE);
						angle += increment;
						// Wrapping at 2π keeps the float angle small, so its precision does not
						// fall off during long play.
						angle%=(2*Math.PI);
					}
					// In stream mode, write blocks until the track has room, which paces the loop
					// to the playback rate.
					track.write(samples, 0, samples.length);
				}
				return null;
			} catch (Exception e) {

			}
			return null;
		}
	}

	private void tryOtherApps() {

		try {

			// Opens the catalog address from IConstants in whatever app handles ACTION_VIEW.
			// Exceptions such as having no such app are ignored, so the activity stays open.
			Intent intentToOtherApps = new Intent(Intent.ACTION_VIEW,

			Uri.parse(IConstants.OPERA_URL));
			startActivity(intentToOtherApps);
		} catch (Exception ex) {

		}
	}

	private void showAdmobAdvertisement() {
		adView = new AdView(this, AdSize.SMART_BANNER,
				getString(R.string.admobpublisherID));

		// Clearing the container first leaves exactly one banner in it.
		adbannerRelative.removeAllViews();

		adbannerRelative.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);

	}

	@Override
	public boolean onTouch(View pView, MotionEvent event) {
		if (pView == whistleImage) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stop();
				break;

			}
		}
		// Returning true claims the whole touch sequence, so the ACTION_UP or ACTION_CANCEL that
		// stops the tone reaches this method.
		return true;
	}

}
