package com.prirolia.shingakusha.suujimusubi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: launches MainActivity in Robolectric and prints that it is up (README). */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivity {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("MainActivity is up: resumed=" + !activity.isFinishing()
				+ ", GL view=" + activity.getCurrentFocus().getClass().getSimpleName()
				+ ", version=" + activity.getClientVersion());
	}
}
