/*
 * Provides session callbacks backed by Android services: entering opens the game website in a
 * browser, each update fires a short vibration, and exiting opens the open source licenses screen.
 */
package com.brararix.android.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import app.util.log.Log2;
import app.game.session.AbstractSessionCallback;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.brararix.android.GameActivity;

/**
 * Holds state for third party platform services.
 */
public class PlatformServices extends AbstractSessionCallback {
	private final GameActivity activity;
	private final Vibrator vibrator;
	private final boolean canVibrate;

	public PlatformServices(GameActivity activity) {
		this.activity = activity;

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration is enabled only on API 26 and later, and only when a vibrator with amplitude
		// control is present. Otherwise canVibrate stays false and onUpdate does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.canVibrate = vibrator != null && vibrator.hasVibrator() && vibrator.hasAmplitudeControl();
        } else {
			this.canVibrate = false;
        }
	}

	@Override
	public void onEnter() {
		final String url = "https://www.game-website.example";
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The site opens only if some activity can handle the view intent; otherwise a warning
			// is logged. Any exception is logged instead of thrown.
			if (i.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(i);
			} else {
				Log2.warnWith("Unable to launch web intents.", PlatformServices.this);
			}
		} catch (Exception e) {
			Log2.errorWithCause("Failure while trying to open website", PlatformServices.this, e);
		}
	}

	@Override
	public void onUpdate(int id, long timeMs) {
		if (!canVibrate)
			return;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        	// The id and time are ignored, and every update gives the same 150 ms one-shot at
        	// default amplitude.
        	vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
        }
	}

	@Override
	public void onExit() {
		OssLicensesMenuActivity.setActivityTitle("Used by Example Game");
        activity.startActivity(new Intent(activity, OssLicensesMenuActivity.class));
	}
}
