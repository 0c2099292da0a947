/*
 * Keeps one shared NoiseManager that starts and stops a Recorder on its own thread. As the
 * Recorder's NoiseHandler, it turns the levels it receives into a current level and a talking
 * flag. Callers use the static methods: set soundLevel, the file name and the rate, then call
 * recordStart(), optionally recordPause(), and finally recordStop() or recordEnd(). The handler
 * methods write volatile fields that isTalking() and getRecordLevel() read from other threads.
 */
package com.prirolia.waochi.lib.devicebridge.sound;

import android.util.Log;

/** Monitors the microphone level through a Recorder and tracks whether someone is talking. */
public class NoiseManager implements NoiseHandler
{
	private static final String TAG=NoiseManager.class.getSimpleName();
	public static NoiseManager mainnoise=null;
	public float soundLevel;
	private Thread recorderThread;
	private Recorder recorderInstance;
	private int noiseSensitivity;
	/**
	 * Talk threshold, applied after a level is divided by 100, so a level must exceed 3000 to
	 * count as talking.
	 */
	public static final int STEP=30;
	private float noiseSensitivityRetio;
	private volatile float nowlevel;
	public volatile boolean recordflg;
	public volatile boolean startflg;
	public volatile boolean talkflg;
	public String recordfilename="";
	public float recordsoundrate;

	NoiseManager()
	{
		recordflg=true;
		startflg=false;
		soundLevel = 300;
		noiseSensitivity = 1000;
		noiseSensitivityRetio = 1.0f;
		talkflg=false;
		nowlevel=0.0f;
		recordsoundrate=8000.0f;
	}

	/** 共有エンジンを利用します */
	public static NoiseManager sharedEngine()
	{
		if (mainnoise == null)
		{
			 mainnoise =new NoiseManager();
		}
		return mainnoise;
	}

	public static void setSoundLevel(int value)
	{
		sharedEngine().soundLevel = value;
	}
	public static void recordStart()
	{
		sharedEngine().recordflg=true;
		sharedEngine().startflg=false;
		sharedEngine().talkflg=false;
		sharedEngine().nowlevel=0.0f;
		// Any recorder still present is stopped and joined first, so only one recorder thread
		// runs.
		if(sharedEngine().recorderThread!=null || sharedEngine().recorderInstance!=null)
		{
			Log.d(NoiseManager.TAG, "recorder alive");
			sharedEngine().recordStop();
		}

		// With the defaults soundLevel 300 and noiseSensitivity 1000, this gives 300*1000/50 =
		// 6000, and the boost ratio below is 1000/100 = 10.
		float level=sharedEngine().soundLevel*sharedEngine().noiseSensitivity/50.0f;
		sharedEngine().recorderInstance=new Recorder(level,sharedEngine());
		sharedEngine().noiseSensitivityRetio = sharedEngine().noiseSensitivity / 100.0f;
		sharedEngine().recorderInstance.setBoostLevel(sharedEngine().noiseSensitivityRetio);
		sharedEngine().recorderThread=new Thread(sharedEngine().recorderInstance);
		sharedEngine().recorderThread.start();
		// Recording is switched on only after the thread has started.
		sharedEngine().recorderInstance.setRecording(true);
		Log.d(NoiseManager.TAG, "record start!");
	}

	public static void recordPause(boolean flag)
	{
		if(sharedEngine().recorderInstance!=null)
		{
			// Pausing also forces recording on; resuming only clears the paused flag.
			if(flag==true)
			{
				sharedEngine().recorderInstance.setRecording(flag);
			}
			sharedEngine().recorderInstance.setPaused(flag);
		}
	}

	public static void recordStop()
	{
		if(sharedEngine().recorderInstance!=null)sharedEngine().recorderInstance.stop();
		try
		{
			// join() blocks the caller until the recorder thread ends. If it is interrupted, the
			// fields stay set, so the next recordStart() stops them again.
			if(sharedEngine().recorderThread!=null)sharedEngine().recorderThread.join();
			sharedEngine().recorderThread=null;
			sharedEngine().recorderInstance=null;
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		Log.d(NoiseManager.TAG, "record stop!");
	}
	public static void setRecordFileName(String recordfilename)
	{
		// isWriteFile is static, so an empty name turns file writing off for every Recorder. A
		// null name throws.
		Recorder.isWriteFile=!recordfilename.equals("");
		sharedEngine().recordfilename=recordfilename;
		Log.d(NoiseManager.TAG, "recording filename setting");
	}
	public static void setRecordSoundRate(float recordsoundrate)
	{
		sharedEngine().recordsoundrate=recordsoundrate;
		Log.d(NoiseManager.TAG, "recording sound rate setting");
	}
	public static void recordEnd()
	{
		NoiseManager.recordStop();
	}
	public static boolean isTalking()
	{
		return NoiseManager.sharedEngine().talkflg;
	}
	public static boolean isStart()
	{
		return NoiseManager.sharedEngine().startflg;
	}
	public static boolean isRecord()
	{
		return NoiseManager.sharedEngine().recordflg;
	}
	public static float getRecordLevel()
	{
		return NoiseManager.sharedEngine().nowlevel;
	}

	@Override
	public void onStartNoise(float level)
	{
		// A level of 3500 gives 35, which is above STEP, so talkflg becomes true; 3000 gives
		// exactly 30 and counts as silent.
		float trandlevel=level/100.0f;
		nowlevel=level;
		if(trandlevel>NoiseManager.STEP)talkflg=true;
		else talkflg=false;
		return;
	}

	@Override
	public void onNoising(float level)
	{
		float trandlevel=level/100.0f;
		nowlevel=level;
		if(trandlevel>NoiseManager.STEP)talkflg=true;
		else talkflg=false;
		return;
	}

	@Override
	public void onEndNoise(float level)
	{
		// The end of noise always clears talking but leaves the last level in nowlevel.
		talkflg=false;
		return;
	}
}
