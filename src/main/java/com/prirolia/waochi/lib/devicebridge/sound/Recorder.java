/*
 * Waits until setRecording(true), then opens a 16-bit mono AudioRecord at
 * NoiseManager.recordsoundrate and reads it block by block until stop(). Each block's level is
 * compared with the threshold given to the constructor, and crossings drive the three NoiseHandler
 * callbacks. The setters are volatile flags that other threads flip while run() loops. On every
 * exit path it clears NoiseManager.recordflg. If the microphone was opened, it also releases it
 * and, when isWriteFile is set, writes the collected samples to a WAV file.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * NoiseManagerのマイク読み取り。自分のスレッドで動き、ブロックごとの音量(RMS×ブースト)を
 * NoiseHandlerに知らせる。isWriteFileなら停止時に聞こえた音をWAVで保存する。
 */
public class Recorder implements Runnable
{
	private static final String TAG=Recorder.class.getSimpleName();
	/** NoiseManager.setRecordFileNameが設定する */
	public static boolean isWriteFile=false;
	private final float level;
	private final NoiseHandler handler;
	private volatile float boostLevel=1.0f;
	private volatile boolean isRecording=false;
	private volatile boolean isPaused=false;
	private volatile boolean isRunning=true;

	public Recorder(float level, NoiseHandler handler)
	{
		this.level=level;
		this.handler=handler;
	}

	public void setBoostLevel(float boostLevel)
	{
		this.boostLevel=boostLevel;
	}

	public void setRecording(boolean isRecording)
	{
		this.isRecording=isRecording;
	}

	public void setPaused(boolean isPaused)
	{
		this.isPaused=isPaused;
	}

	public void stop()
	{
		isRunning=false;
	}

	@Override
	public void run()
	{
		NoiseManager manager=NoiseManager.sharedEngine();
		int rate=(int)manager.recordsoundrate;
		// The size is in bytes and is never below rate/5 bytes, which is 0.1 s of 16-bit samples;
		// at 8000 Hz that is 1600 bytes, so the buffer below holds 800 shorts.
		int bufferSize=Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2*rate/10);
		short[] buffer=new short[bufferSize/2];
		ByteArrayOutputStream heard=new ByteArrayOutputStream();
		boolean noising=false;
		AudioRecord record=null;
		try
		{
			// recordStartがsetRecording(true)を呼ぶまで待つ
			while(isRunning && !isRecording) Thread.sleep(10);
			// If stop() came before recording was switched on, no microphone is opened; the
			// finally block still clears recordflg and writes no file.
			if(!isRunning) return;
			record=new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			record.startRecording();
			// 前のRecorderの終了でrecordflgが下りていても、マイクが動き出したら立て直す
			manager.recordflg=true;
			manager.startflg=true;
			while(isRunning)
			{
				int read=record.read(buffer, 0, buffer.length);
				// A paused block is dropped entirely, so it is neither measured nor saved to the
				// file, but the loop keeps reading so the microphone does not back up.
				if(read<=0 || isPaused) continue;
				double sum=0;
				for(int i=0; i<read; i++)
				{
					sum+=(double)buffer[i]*buffer[i];
					// Samples are appended low byte first, which is the little-endian order the
					// WAV data chunk expects.
					if(!isWriteFile) continue;
					heard.write(buffer[i]&0xff);
					heard.write((buffer[i]>>8)&0xff);
				}
				// read is positive here, so the division is safe; samples alternating +2000 and
				// -2000 give an RMS of 2000, which is then multiplied by boostLevel.
				float blockLevel=(float)Math.sqrt(sum/read)*boostLevel;
				// The comparison is inclusive, so a level exactly equal to the threshold counts as
				// noise.
				if(blockLevel>=level)
				{
					if(noising) handler.onNoising(blockLevel);
					else handler.onStartNoise(blockLevel);
					noising=true;
				}
				else if(noising)
				{
					noising=false;
					// onEndNoise receives the level of the first quiet block, which is below the
					// threshold.
					handler.onEndNoise(blockLevel);
				}
			}
		}
		catch(InterruptedException e)
		{
			Log.d(TAG, "interrupted");
		}
		finally
		{
			if(record!=null)
			{
				record.stop();
				record.release();
				// The file is written only after the microphone has been released, and only if it
				// was opened at all.
				if(isWriteFile) writeWave(manager.recordfilename, rate, heard.toByteArray());
			}
			manager.recordflg=false;
		}
	}

	/** 16bitモノラルPCMのWAVファイルを書く */
	private static void writeWave(String path, int rate, byte[] pcm)
	{
		ByteBuffer header=ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// Standard 44-byte PCM header: RIFF size 36 plus data length, fmt chunk of 16 bytes,
		// format 1, 1 channel, the sample rate, byte rate rate*2, block align 2 and 16 bits per
		// sample.
		header.put("RIFF".getBytes()).putInt(36+pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
			.putShort((short)1).putShort((short)1).putInt(rate).putInt(rate*2).putShort((short)2).putShort((short)16)
			.put("data".getBytes()).putInt(pcm.length);
		try(FileOutputStream out=new FileOutputStream(path))
		{
			out.write(header.array());
			out.write(pcm);
		}
		catch(IOException e)
		{
			Log.d(TAG, "could not write "+path+": "+e.getMessage());
		}
	}
}
