package com.prirolia.waochi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.prirolia.shingakusha.suujimusubi.MainActivity;

import org.cocos2dx.cpp.NativeGame;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the app does and clears what the native stand-in recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		NativeGame.CALLS.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Runs what was posted to the main looper (the UI and the stand-in's GL thread). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String calls() {
		idle();
		String calls = NativeGame.CALLS.toString();
		NativeGame.CALLS.clear();
		return calls;
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T view(int id) {
		return (T) activity.findViewById(id);
	}
}
