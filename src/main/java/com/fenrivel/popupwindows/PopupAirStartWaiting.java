/*
 * Full-screen waiting popup that shows the progress of a start or stop command sent to an
 * air-conditioning device. Callers push step codes into setProcessStep, and the popup begins at
 * step 0. Terminal codes schedule a dismissal 5000 ms later through a Timer that sends message 0
 * to MyHandler. MyHandler then dismisses the popup through a weak reference.
 */
package com.fenrivel.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivel.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 空调设备启动等待窗
 */
public class PopupAirStartWaiting extends PopupWindow {

	private Activity mContext;
	private View mView;
	private LinearLayout mPopLinearLayout;
	private TextView mStepText;

	/**
	 * Created during construction, so delayed dismiss messages are delivered on the constructing
	 * thread's looper.
	 */
	private Handler mFreshHandler = new MyHandler(PopupAirStartWaiting.this);

	/**
	 * Static and holding only a weak reference, so a pending message does not keep the popup
	 * alive, and message 0 does nothing once the popup has been collected.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<PopupAirStartWaiting> mPop;
		
		public MyHandler(PopupAirStartWaiting pop)
	    {
			mPop = new WeakReference<PopupAirStartWaiting>(pop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mPop.get()!=null)
				{
					mPop.get().doDissmiss();
				}
				break;
			}

			super.handleMessage(msg);
		}
	}

	public PopupAirStartWaiting(Activity context) {
		super(context);
		this.mContext = context;
		LayoutInflater inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_airstartwaiting, null);
		int h = mContext.getWindowManager().getDefaultDisplay().getHeight();
		int w = mContext.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(mView);
		setWidth(w);
		setHeight(h);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(dw);
		initView();
	}

	private void initView() {
		

		Animation air_out_Animation = AnimationUtils.loadAnimation(mContext, R.anim.air_head_in);
		mPopLinearLayout =(LinearLayout)mView.findViewById(R.id.popup_airstartwaiting_ll);
		mStepText = (TextView)mView.findViewById(R.id.popup_airstartwaiting_msg);
		
		setProcessStep(0);
	}

    /**
     * Codes 0 and 1 show a start or stop command being sent, and 11 and 12 show a sent command
     * awaiting the device. Codes 10 (send failed), 20 (timeout), 21 and 22 (executed) show their
     * text and schedule dismissal. Any other code leaves the text unchanged.
     */
    public void setProcessStep(int step)
    {
		switch (step){
			case 1:
				mStepText.setText("停机命令下发中...");
				break;

			case 0:
				mStepText.setText("启动命令下发中...");
				break;

			case 10:
				mStepText.setText("命令下发失败");
				popDissmiss();
				break;

			case 11:
				mStepText.setText("启动命令下发成功，等待设备启动...");
				break;

			case 12:
				mStepText.setText("停机命令下发成功，等待设备停止...");
				break;

			case 20:
				mStepText.setText("命令执行超时,请稍后重试...");
				popDissmiss();
				break;

			case 21:
				mStepText.setText("启动命令执行成功");
				popDissmiss();
				break;

			case 22:
				mStepText.setText("停机命令执行成功");
				popDissmiss();

				break;
		}
    }

	private void  popDissmiss()
	{
		// Each call creates its own Timer, so two terminal codes in a row schedule two separate
		// dismissals.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {

				Message msg = new Message();
				msg.what = 0;
				mFreshHandler.sendMessage(msg);
				timer.cancel();
			}
		};

		// Dismiss 5000 ms later; the timer thread posts message 0 and then ends, so dismiss runs on
		// the handler's thread.
		timer.schedule(task, 5000);
	}

	private void doDissmiss()
	{
		dismiss();
	}
}
