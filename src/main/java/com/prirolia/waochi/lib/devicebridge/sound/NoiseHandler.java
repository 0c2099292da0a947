/*
 * Callbacks for the first loud block, each following loud block, and the block that ends the loud
 * stretch.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

/** Recorderが音量の変化を知らせる */
public interface NoiseHandler
{
	public void onStartNoise(float level);
	public void onNoising(float level);
	public void onEndNoise(float level);
}
