/*
 * Installs a ShadowAudioRecord source that fills each read with alternating +amplitude and
 * -amplitude samples, keeps their bytes in fed and counts blocks. Tests then change amplitude and
 * wait for NoiseManager state. After each test the static NoiseManager settings are reset, because
 * they outlive a single test.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;

import com.prirolia.waochi.GameTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;

/** NoiseManager as the game calls it, with the test feeding the microphone. */
public class NoiseManagerTest extends GameTestBase {
	private volatile short amplitude;
	private volatile int blocks;
	private volatile AudioRecord microphone;
	private final ByteArrayOutputStream fed = new ByteArrayOutputStream();

	@Before
	public void feedMicrophone() {
		ShadowAudioRecord.setSourceProvider(record -> {
			microphone = record;
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
					// Blocks are capped at 400 samples; alternating +a and -a give an RMS of
					// exactly a.
					size = Math.min(size, 400);
					synchronized (fed) {
						for (int i = 0; i < size; i++) {
							data[offset + i] = (short) (i % 2 == 0 ? amplitude : -amplitude);
							// Bytes are kept little-endian, as Recorder writes them, so the saved
							// WAV data can be compared byte for byte.
							fed.write(data[offset + i] & 0xff);
							fed.write((data[offset + i] >> 8) & 0xff);
						}
					}
					blocks++;
					try {
						// The 2 ms sleep paces the reads so that the polling in the tests can
						// observe state changes.
						Thread.sleep(2);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					return size;
				}
			};
		});
	}

	@After
	public void stopRecording() {
		// The recording is stopped and the static settings restored so that a following test
		// starts with the same threshold, no file name and 8000 Hz.
		NoiseManager.recordStop();
		NoiseManager.setSoundLevel(300);
		NoiseManager.setRecordFileName("");
		NoiseManager.setRecordSoundRate(8000f);
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Polls for up to 5 s, then asserts, so a condition that never comes true fails the test.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void awaitBlocks(int count) throws InterruptedException {
		// The target is counted from the current total, so it waits for that many new blocks.
		int target = blocks + count;
		await(() -> blocks >= target);
	}

	@Test
	public void talkingIsTrackedUntilTheRecorderStops() throws Exception {
		amplitude = 2000;
		NoiseManager.recordStart();
		await(NoiseManager::isStart);
		await(NoiseManager::isTalking);
		// An amplitude of 2000 is reported as 20000, ten times the RMS with these settings.
		assertEquals(20000f, NoiseManager.getRecordLevel(), 1f);
		amplitude = 10;
		await(() -> !NoiseManager.isTalking());
		assertTrue(NoiseManager.isRecord());
		NoiseManager.recordEnd();
		assertFalse(NoiseManager.isRecord());
		// After recordEnd the AudioRecord has been released, so its state is uninitialized.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, microphone.getState());
	}

	@Test
	public void soundLevelMovesTheThreshold() throws Exception {
		amplitude = 1500;
		// These assertions set out how setSoundLevel interacts with amplitude: at 1000, amplitude
		// 1500 never counts as talking and the level stays 0.
		NoiseManager.setSoundLevel(1000);
		NoiseManager.recordStart();
		awaitBlocks(10);
		assertFalse(NoiseManager.isTalking());
		assertEquals(0f, NoiseManager.getRecordLevel(), 0f);
		NoiseManager.setSoundLevel(100);
		amplitude = 250;
		// Calling recordStart again while recording restarts with the new settings; here the level
		// rises to 2500 but is still not talking.
		NoiseManager.recordStart();
		awaitBlocks(10);
		assertEquals(2500f, NoiseManager.getRecordLevel(), 1f);
		assertFalse(NoiseManager.isTalking());
		amplitude = 1500;
		NoiseManager.setSoundLevel(300);
		NoiseManager.recordStart();
		await(NoiseManager::isTalking);
		assertTrue(NoiseManager.isRecord());
	}

	@Test
	public void pauseStopsTheHandlingUntilResumed() throws Exception {
		NoiseManager.recordStart();
		await(NoiseManager::isStart);
		// While paused, blocks are still read (the count keeps rising) but none are handled, so
		// loud input changes nothing.
		NoiseManager.recordPause(true);
		amplitude = 2000;
		awaitBlocks(10);
		assertFalse(NoiseManager.isTalking());
		NoiseManager.recordPause(false);
		await(NoiseManager::isTalking);
	}

	@Test
	public void whatWasHeardIsSavedAsWaveOnlyWithAFileName() throws Exception {
		File wave = new File(activity.getCacheDir(), "voice.wav");
		// A non-empty file name switches on saving to WAV.
		NoiseManager.setRecordFileName(wave.getPath());
		NoiseManager.setRecordSoundRate(16000f);
		amplitude = 1234;
		NoiseManager.recordStart();
		awaitBlocks(5);
		NoiseManager.recordStop();
		byte[] bytes = Files.readAllBytes(wave.toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4));
		// Offset 22 holds the channel count (mono), 24 the sample rate, 34 the bits per sample and
		// 40 the data length.
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(24));
		assertEquals(16, header.getShort(34));
		assertEquals(bytes.length - 44, header.getInt(40));
		// Every byte fed to the microphone must appear in the data chunk, in order.
		assertTrue(Arrays.equals(fed.toByteArray(), Arrays.copyOfRange(bytes, 44, bytes.length)));

		assertTrue(wave.delete());
		// An empty name switches saving off, so stopping must leave no file.
		NoiseManager.setRecordFileName("");
		NoiseManager.recordStart();
		awaitBlocks(2);
		NoiseManager.recordStop();
		assertFalse(wave.exists());
	}
}
