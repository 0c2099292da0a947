/*
 * Runs imageResize with native graphics so real pixels are encoded and decoded. Each test writes a
 * solid red source, resizes it into a box, and checks the output's format bytes, size and sample
 * pixels.
 */
package com.prirolia.waochi.lib.devicebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.prirolia.waochi.GameTestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** imageResize with real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageResizeTest extends GameTestBase {
	/**
	 * Writes a solid red bitmap of the given size at quality 100 and returns its path.
	 */
	private String image(String name, int width, int height, Bitmap.CompressFormat format) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void wideImageFitsTheBoxCentredAndStaysPng() throws Exception {
		String dst = new File(activity.getCacheDir(), "out.png").getPath();
		// 400x200 scaled into 100x100 gives 100x50, centred in rows 25 to 74; so row 20 and row 80
		// are transparent padding, while rows 30 and 70 are red.
		assertTrue(DeviceBridge.imageResize(image("wide.png", 400, 200, Bitmap.CompressFormat.PNG), dst, 100, 100));
		byte[] bytes = Files.readAllBytes(new File(dst).toPath());
		// 0x89 is the first byte of the PNG signature.
		assertEquals((byte) 0x89, bytes[0]);
		Bitmap out = BitmapFactory.decodeFile(dst);
		assertEquals(100, out.getWidth());
		assertEquals(100, out.getHeight());
		assertEquals(Color.TRANSPARENT, out.getPixel(50, 20));
		assertEquals(Color.RED, out.getPixel(50, 30));
		assertEquals(Color.RED, out.getPixel(50, 70));
		assertEquals(Color.TRANSPARENT, out.getPixel(50, 80));
	}

	@Test
	public void tallImageFitsTheBoxCentredAsJpeg() throws Exception {
		String dst = new File(activity.getCacheDir(), "out.jpg").getPath();
		// 200x400 scaled into 120x100 gives 50x100, centred in columns 35 to 84; column 60 is red,
		// while columns 20 and 100 lie in the padding.
		assertTrue(DeviceBridge.imageResize(image("tall.jpg", 200, 400, Bitmap.CompressFormat.JPEG), dst, 120, 100));
		byte[] bytes = Files.readAllBytes(new File(dst).toPath());
		// FF D8 is the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, bytes[0]);
		assertEquals((byte) 0xD8, bytes[1]);
		Bitmap out = BitmapFactory.decodeFile(dst);
		assertEquals(120, out.getWidth());
		assertEquals(100, out.getHeight());
		// The thresholds leave room for JPEG compression loss instead of requiring exact colours.
		assertTrue(Color.red(out.getPixel(60, 50)) > 240);
		assertTrue(Color.red(out.getPixel(20, 50)) < 16);
		assertTrue(Color.red(out.getPixel(100, 50)) < 16);
		// A missing source file makes imageResize return false.
		assertFalse(DeviceBridge.imageResize(new File(activity.getCacheDir(), "none.jpg").getPath(), dst, 120, 100));
	}
}
