/*
 * Runs one step of the activity's repeating work. It carries out a pending finish and steps the
 * ad-click countdown. During play it counts time, drains the time bar and shows hint toasts; on
 * the main menu it updates the countdown display and menu animations. Once elapsedOffsetMs reaches
 * elapseLimitMs, it picks the next received ad slot and shows only that slot's layout. Nearly all
 * state lives in static fields of ng1A2B, with the layouts read from the activity instance.
 * Because it changes views, each run must happen on the UI thread.
 */
package com.telbevik;

import android.view.View;
import android.widget.Toast;

import java.util.Random;

class TickRunnable implements Runnable {
	final ng1A2B activity;

	TickRunnable(ng1A2B activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The flag is cleared before finish() so later runs do not finish again. The rest of this
		// run still executes after finish().
		if (ng1A2B.activityFinishing) {
			ng1A2B.activityFinishing = false;
			this.activity.finish();
		}
		ng1A2B.orientation = 0;
		// While positive, the countdown is recomputed from the wall clock as 5 minus whole seconds
		// since startTimeMillis, and clamped at 0. For example, 2300 ms gives 5 - 2 = 3. From 0 it
		// drops by one per run and stops at -4, because -4 fails the > -4 test.
		if (ng1A2B.adCountdownSeconds > -4) {
			if (ng1A2B.adCountdownSeconds > 0) {
				ng1A2B.adCountdownSeconds = (int) (5 - (System.currentTimeMillis() - ng1A2B.startTimeMillis) / 1000);
				if (ng1A2B.adCountdownSeconds < 0)
					ng1A2B.adCountdownSeconds = 0;
			}
			else
				ng1A2B.adCountdownSeconds--;
		}
		// isShown is false if the menu or any ancestor is hidden; that case is treated as being in
		// a game.
		if (!ng1A2B.mainMenuLayout.isShown()) {
			ng1A2B.elapsedSeconds++;
			// The bar is floored at 0, so it never goes negative however long the game runs.
			if (this.activity.elapsedTimeBar.getProgress() > 0) {
				this.activity.elapsedTimeBar.setProgress(this.activity.elapsedTimeBar.getProgress() - 1);
			}
			// A toast shows at three fifths of maxTimeSeconds (integer division) and at each
			// multiple of it. For example, with 100 it shows at 60, 100, 200. maxTimeSeconds must
			// be non-zero for the modulo.
			if (ng1A2B.elapsedSeconds == 3 * ng1A2B.maxTimeSeconds / 5 || (ng1A2B.elapsedSeconds % ng1A2B.maxTimeSeconds == 0) ) {
				Toast.makeText(this.activity.getApplicationContext(), this.activity.getText(R.string.ClickAdForHint), Toast.LENGTH_LONG).show();
			}
		} else {
			// The countdown display is updated only here on the menu. If the menu is hidden when
			// the counter passes 0 or -3, that step's change is skipped. Otherwise the hint stays
			// visible from 0 until -3, which is three further runs.
			if (ng1A2B.adCountdownSeconds > 0)
				ng1A2B.adsClickableCountText.setText(Integer.toString(ng1A2B.adCountdownSeconds));
			else if (ng1A2B.adCountdownSeconds == 0) {
				ng1A2B.adsClickableCountText.setText("");
				ng1A2B.adsClickableImage.setImageResource(R.drawable.adclickable);
				ng1A2B.adsClickableHintText.setVisibility(View.VISIBLE);
			} else if (ng1A2B.adCountdownSeconds == -3) {
				ng1A2B.adsClickableHintText.setVisibility(View.INVISIBLE);
			}

			// This acts as a one-shot flag: the player-two views are hidden once, and the flag is
			// cleared so later runs leave them alone.
			if (ng1A2B.menuVisible) {
				ng1A2B.menuVisible = false;
				this.activity.setP2ViewsVisibility(View.INVISIBLE);
			}

			// appNameSpinCounter is not advanced here. Once it reaches 6666 it is reset and the app
			// name image spins.
			if (ng1A2B.appNameSpinCounter >= 6666) {
				ng1A2B.appNameSpinCounter = 0;
				this.activity.playExitAnimation(true, 0, 360, null, ng1A2B.appNameImage);
			}

			// While visible, grbLayout hides after grbLayoutShownMs reaches 10000 in steps of 1000,
			// which is ten runs from 0. The counter is not reset here.
			if (ng1A2B.grbLayout.getVisibility() == View.VISIBLE) {
				ng1A2B.grbLayoutShownMs += 1000;
				if (ng1A2B.grbLayoutShownMs >= 10000)
					ng1A2B.grbLayout.setVisibility(View.INVISIBLE);
			}
		}

		// The About button is looked up again on each run and its text replaced with the bit view.
		if (ng1A2B.logEnabled) {
			// Nine leading zeros plus taking the last 10 characters give a fixed 10-digit binary
			// view of the low bits of receivedAdSlots. For example, 5 becomes "0000000101".
			String bits = "000000000" + Integer.toBinaryString(ng1A2B.receivedAdSlots);
			ng1A2B.aboutButton = this.activity.findViewById(R.id.AboutButton);
			ng1A2B.aboutButton.setText("[ " + bits.substring(bits.length() - 10, bits.length()) + " ]");
		}

		// Nothing below runs until the offset reaches the limit. A successful rotation resets the
		// offset to 0, or to two thirds of the limit for slot 256.
		if (ng1A2B.elapsedOffsetMs >= ng1A2B.elapseLimitMs) {
			
			// Bit 0x200 of receivedAdSlots follows whether ixmebexBanner is taller than 20 px.
			if(((ng1A2B.adFeatureMask & 0x200) != 0) && ng1A2B.ixmebexBanner!=null){
				// The same 20 px threshold is used for the total height check below.
				if(ng1A2B.ixmebexBanner.getHeight()>20){
					ng1A2B.receivedAdSlots |= 0x200;
				}else{
					ng1A2B.receivedAdSlots &= ~0x200;
				}
			}
			
			if(((ng1A2B.adFeatureMask & 2) != 0)){
				ng1A2B.vpadnBanner.getHeight();
			}

			// h adds up the heights of the banners whose feature bits are set. Bit 0x100 adds a
			// fixed 60 only when that slot has been received, and bit 0x20 adds nothing. For
			// example, mask 0x5 with heights 50 and 0 gives h = 50.
			int h = 0;

			if ((ng1A2B.adFeatureMask & 1) != 0) {
				h += ng1A2B.adMobBanner.getHeight();
			}

			if((ng1A2B.adFeatureMask & 2) != 0){
				h += ng1A2B.vpadnBanner.getHeight();
			}

			if ((ng1A2B.adFeatureMask & 4) != 0) {
				h += ng1A2B.wsAdBanner.getHeight();
			}
			if ((ng1A2B.adFeatureMask & 8) != 0) {
				h += ng1A2B.youmiBanner.getHeight();
			}

			if ((ng1A2B.adFeatureMask & 0x10) != 0) {
				h += ng1A2B.cynoMexLayout.getHeight();
			}
			
			if((ng1A2B.adFeatureMask & 0x40) != 0){
				h += ng1A2B.mobile159Container.getHeight();
			}
			
			if((ng1A2B.adFeatureMask & 0x80) != 0){
				h += ng1A2B.hodoAdView.getHeight();
			}
			
			if ((ng1A2B.adFeatureMask & 0x100) != 0) {
				if (((ng1A2B.receivedAdSlots & 0x100) != 0))
					h += 60; // hack
			}

			if ((ng1A2B.adFeatureMask & 0x200) != 0 && ng1A2B.ixmebexBanner != null) {
				h += ng1A2B.ixmebexBanner.getHeight();
			}

			
			// Rotation needs at least one received slot and more than 20 px of banner height. If
			// either fails, the offset is left as it is, so the check repeats on the next run.
			if (ng1A2B.receivedAdSlots != 0 && h > 20) {
				ng1A2B.elapsedOffsetMs = 0;
				if (!ng1A2B.logEnabled)
					ng1A2B.elapseLimitMs = 20000;
				else
					ng1A2B.elapseLimitMs = 10000;
				// rotate to the next slot that is set in receivedAdSlots
				if (ng1A2B.currentAdSlot != 0) {
					// Steps through the single bits 1 to 512, wrapping to 1, until it lands on one
					// set in receivedAdSlots. receivedAdSlots must hold one of these bits or the loop
					// never ends.
					if (ng1A2B.currentAdSlot < 512)
						ng1A2B.currentAdSlot *= 2;
					else
						ng1A2B.currentAdSlot = 1;
					// For example, with receivedAdSlots 0x14 and currentAdSlot 4, the doubling
					// above gives 8, which is not set. The loop then gives 16, which is set, and
					// stops.
					while ((ng1A2B.receivedAdSlots & ng1A2B.currentAdSlot) == 0) {
						if (ng1A2B.currentAdSlot < 512)
							ng1A2B.currentAdSlot *= 2;
						else
							ng1A2B.currentAdSlot = 1;
					}
					// A non-zero webViewFlags overrides the rotation once. It picks the first
					// received slot in the order 512, 4, 64, 2. If none of these is received, the
					// rotated slot stays. The flags are cleared first, so the override does not
					// repeat.
					if (ng1A2B.webViewFlags != 0) {
						ng1A2B.webViewFlags = 0;
						if ((ng1A2B.receivedAdSlots & 0x200) != 0 ) ng1A2B.currentAdSlot = 512;
						else if ((ng1A2B.receivedAdSlots & 4) != 0) ng1A2B.currentAdSlot = 4;
						else if ((ng1A2B.receivedAdSlots & 0x40) != 0) ng1A2B.currentAdSlot = 64;
						else if ((ng1A2B.receivedAdSlots & 2) != 0) ng1A2B.currentAdSlot = 2;
					}
				} else {
					// On the first rotation, currentAdSlot is 0 and is taken from webViewFlags. If
					// that value is 0 or matches no case, the switch changes nothing and the slot
					// stays 0 for the next rotation.
					ng1A2B.currentAdSlot = ng1A2B.webViewFlags;
				}

				ng1A2B.gameFlagG = false;
				// Each case shows one of the nine layouts and hides the other eight, then calls
				// bringToFront so the shown one draws on top. Most cases act only when their
				// feature bit is set, and otherwise leave the layouts unchanged. Case 32 hides all
				// nine without showing one. Case 256 does not check the mask.
				switch (ng1A2B.currentAdSlot) {
					case 1:
						if ((ng1A2B.adFeatureMask & 1) != 0) {
							this.activity.adMobLayout.setVisibility(View.VISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							this.activity.adMobLayout.invalidate();
							this.activity.adMobLayout.bringToFront();
						}
						break;
					
					case 2:
						if ((ng1A2B.adFeatureMask & 2) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.VISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.invalidate();
							this.activity.vpadnLayout.bringToFront();
						}
						break;
					
					case 4:
						if ((ng1A2B.adFeatureMask & 4) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.VISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.invalidate();
							this.activity.wsAdLayout.bringToFront();
						}
						break;
					case 8:
						if ((ng1A2B.adFeatureMask & 8) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.VISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.invalidate();
							this.activity.youmiLayout.bringToFront();
						}
						break;
					case 16:
						if ((ng1A2B.adFeatureMask & 0x10) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.VISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.invalidate();
							this.activity.cynoMexLayoutHolder.bringToFront();
						}
						break;

					case 32:
						if ((ng1A2B.adFeatureMask & 0x20) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
						}
						break;
					case 64:
						if ((ng1A2B.adFeatureMask & 0x40) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.VISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);

							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);

							this.activity.mobile159Layout.invalidate();
							this.activity.mobile159Layout.bringToFront();
						}
						break;
					case 128:
						if ((ng1A2B.adFeatureMask & 0x80) != 0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);							
							this.activity.hodoLayout.setVisibility(View.VISIBLE);
							this.activity.webViewLayout.setVisibility(View.INVISIBLE);							
							this.activity.adBannerLayout.setVisibility(View.INVISIBLE);
							
							this.activity.hodoLayout.invalidate();
							this.activity.hodoLayout.bringToFront();
						}
						break;		

					case 256:
						this.activity.adMobLayout.setVisibility(View.INVISIBLE);
						this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
						this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
						this.activity.youmiLayout.setVisibility(View.INVISIBLE);
						this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
						this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
						this.activity.hodoLayout.setVisibility(View.INVISIBLE);

						this.activity.webViewLayout.setVisibility(View.VISIBLE);
						this.activity.adBannerLayout.setVisibility(View.INVISIBLE);

						this.activity.webViewLayout.invalidate();
						this.activity.webViewLayout.bringToFront();

						// the web view slot is shown for a third of the usual time
						ng1A2B.elapsedOffsetMs = ng1A2B.elapseLimitMs * 2 / 3;
						break;

					case 512:
						if ((ng1A2B.adFeatureMask & 0x200)!=0) {
							this.activity.adMobLayout.setVisibility(View.INVISIBLE);
							this.activity.vpadnLayout.setVisibility(View.INVISIBLE);
							this.activity.wsAdLayout.setVisibility(View.INVISIBLE);
							this.activity.youmiLayout.setVisibility(View.INVISIBLE);
							this.activity.cynoMexLayoutHolder.setVisibility(View.INVISIBLE);
							this.activity.mobile159Layout.setVisibility(View.INVISIBLE);
							this.activity.hodoLayout.setVisibility(View.INVISIBLE);

							this.activity.webViewLayout.setVisibility(View.INVISIBLE);
							this.activity.adBannerLayout.setVisibility(View.VISIBLE);

							this.activity.adBannerLayout.invalidate();
							this.activity.adBannerLayout.bringToFront();
						}
						break;

					default:
						break;
				}

				// Each successful rotation plays the gesture-overlay animation with its first
				// argument true or false, each with equal chance.
				Random random = new Random();
				int i = random.nextInt(2);
				if (i >= 1)
					this.activity.playExitAnimation(true, 0, 360, ng1A2B.gestureOverlay, null);
				else
					this.activity.playExitAnimation(false, 0, 360, ng1A2B.gestureOverlay, null);
			}
		}
	}
}
