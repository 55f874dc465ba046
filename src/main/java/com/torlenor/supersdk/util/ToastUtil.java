/*
 * Shows toasts from any thread by sending a message to a Handler on the main looper, which builds
 * the `Toast` with the `SdkGlobals` app context. `what` 1 marks a toast request, and `arg1`
 * carries its duration.
 */
package com.torlenor.supersdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.torlenor.supersdk.startup.SdkGlobals;

public class ToastUtil {

	private static Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			final Context context = SdkGlobals.getAppContext();
			switch (msg.what) {
			case 1:
				// A null text is not a `String` instance, so it is dropped without showing a
				// toast.
				if (msg.obj instanceof String) {
					Toast.makeText(context, (String)msg.obj, msg.arg1).show();
				}
				break;
			}
		}
	};

	/** 显示toast */
	public static void showToast(String text) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = Toast.LENGTH_SHORT;
		msg.obj = text;
		msg.sendToTarget();
	}

	/** 显示长toast */
	public static void showLongToast(String text) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.arg1 = Toast.LENGTH_LONG;
		msg.obj = text;
		msg.sendToTarget();
	}
}
