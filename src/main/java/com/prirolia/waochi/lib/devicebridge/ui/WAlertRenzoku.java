/*
 * Queues alerts that may arrive in quick succession and shows them one at a time, each with an OK
 * button. show() adds the alert to a static ring buffer and, if no alert is up, posts startUI() to
 * the UI thread, which dequeues one alert and shows it. _endUI(), reached by OK or by a Back
 * cancel, starts the next alert if the queue is not empty. _isAlertNow, changed under the class
 * lock, records whether an alert is showing.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

// 連続して呼ばれたアラートをキューに溜めて順番に表示する
public class WAlertRenzoku extends DeviceBridgeSubViewAbstract
{
    private static class DataBean
	{
	    public String title;
	    public String msg;
	};
	private static WBeanQueue _s_Queue = null;
	/**
	 * True from the moment a display is posted until _endUI() finds the queue empty.
	 */
	private static boolean _isAlertNow = false;
	
	public static synchronized int show(String title, String msg)
	{
		DataBean bean = new DataBean();
		bean.title = title;
		bean.msg = msg;
		
		if (_s_Queue == null) 
		{
			_s_Queue = new WBeanQueue();
			_isAlertNow = false;
		}
		
		LogD("enqueue title:" + bean.title + " msg:" + bean.msg);
		 
		if (_isAlertNow == false)
		{
			// Enqueued before the UI is posted, so startUI() finds this alert in the queue.
			_s_Queue.enqueue(bean);
			_isAlertNow = true;
			DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable()
			{ @Override public void run()
			{
				WAlertRenzoku ui = new WAlertRenzoku();
				ui.startUI();
			} });
		}
		else
		{
			// Shown later, when the current alert closes; if the queue already holds 50 entries,
			// enqueue returns false and this alert is not queued.
			_s_Queue.enqueue(bean);
		}
		
		// 常に0を返す
		return 0;
	}
	
	@Override
	public void startUI() 
	{
		// アラート順番待ちキューが空でなければ・・・キューから取り出してアラートを表示
		if (_s_Queue.isEmpty() == false)
		{
			DataBean bean = _s_Queue.dequeue();
			LogD("dequeue title:" + bean.title + " msg:" + bean.msg);
			final AlertDialog alert = new AlertDialog.Builder(_activity)
			.setTitle(bean.title)
			.setMessage(bean.msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					_endUI();
				}
			})			
			.create();

			alert.setCanceledOnTouchOutside(false);
			// Back still closes the alert, and its cancel listener moves the queue on just as OK
			// does.
			alert.setCancelable(true);
			alert.setOnCancelListener(new DialogInterface.OnCancelListener()
			{ @Override public void onCancel(DialogInterface dialog)
				{
					_endUI();
				} });
			alert.show();
		}
	}

	protected void _endUI() 
	{
		// Under show()'s lock, so a show() on the game thread cannot slip between the flag and the
		// queue check. Cleared first, so if the queue is empty the next show() starts the UI itself.
		synchronized (WAlertRenzoku.class)
		{
			_isAlertNow = false;

			if (_s_Queue.isEmpty() == true) return;
			
			_isAlertNow = true;
			_activity.runOnUiThread(new Runnable()
			{ @Override public void run()
			{
				WAlertRenzoku ui = new WAlertRenzoku();
				ui.startUI();
			} });
		}
	}
	
	//------------------------------------------------------
	// DataBean用のリングバッファキュー
	//------------------------------------------------------
	static class WBeanQueue
	{

		/**
		 * The array has SIZE + 1 slots and one is always left empty, so full and empty can be told
		 * apart: with head 0 and tail 50, (50+1) % 51 == 0, so the queue counts as full at 50
		 * items.
		 */
		final	int	SIZE = 50;
		private DataBean[]	values;
		private int head;
		private int tail;

		WBeanQueue()
		{
			values = new DataBean[SIZE + 1];
			head = 0;
			tail = 0;
		}

		/**
		 * キューに値を設定
		 * @param data
		 * @return 満杯の場合false
		 */
		synchronized boolean enqueue(DataBean data)
		{
			// 満杯の場合
			if(((tail+1)%values.length)==head) return false;

			// キューに設定
			values[tail++] = data;
			tail = tail % values.length;
			
			return true;
		}

		/**
		 * キューから値を取得(値はキューから抜き取ります)
		 * @return null キューが空の場合
		 */
		synchronized DataBean dequeue()
		{
			// 空の場合
			DataBean ret=null;
			if(tail==head) return ret;

			ret = values[head++];
			head = head % values.length;

			return ret;
		}
		
		/**
		 * キューが空かどうか
		 */
		synchronized boolean isEmpty()
		{
			return tail == head;
		}

	}		
}
