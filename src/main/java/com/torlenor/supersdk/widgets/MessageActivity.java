/*
 * Shows a server-sent message (a notice, an optional update or a forced update) in the shared
 * dialog frame, chosen by the MessageInfo in the launching intent. A message key can be marked
 * dismissed through ChannelManager. A dismissed key suppresses later showings unless the message's
 * option is 2, and forced update messages are shown regardless. Level 1 is forced mode: the back
 * key is ignored, and the exit choice ends the app's process.
 */
package com.torlenor.supersdk.widgets;

import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.torlenor.supersdk.channel.ChannelManager;
import com.torlenor.supersdk.startup.MessageInfo;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;

public class MessageActivity extends AbsDialogActivity {
	private TextView messageView;
	private MessageInfo messageInfo;

	@Override
	protected View createContentView() {
		// This runs inside super.onCreate, so messageView is set before the type dispatch below
		// uses it.
		View v = getLayoutInflater().inflate(
				ResourceLookup.LayoutRes.dialogCommonText, null);
		messageView = (TextView) v
				.findViewById(ResourceLookup.IdRes.tvDialogMessage);
		messageView.setGravity(Gravity.LEFT);
		return v;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The "key_msginfo" extra picks the dialog. Types "1", "2" and "3" each have a handler,
		// and any other type closes the activity.
		messageInfo = (MessageInfo) this.getIntent().getSerializableExtra(
				"key_msginfo");

		// isFinishing() is true when the base class bailed out because the SDK was not ready. The
		// views are null in that case, so the handlers must not run.
		if (messageInfo != null && !isFinishing()) {
			String type = messageInfo.type;
			if ("1".equals(type)) {
				showNoticeMessage();
			} else if ("2".equals(type)) {
				showUpdateMessage();
			} else if ("3".equals(type)) {
				showForcedUpdateMessage();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * A notice has a single button. Unless forced, it marks the key dismissed and closes the
	 * dialog through the default auto-finish. In forced mode it marks the key, finishes stale
	 * activities and kills this process.
	 */
	private void showNoticeMessage() {
		final String key = messageInfo.key;
		int option = messageInfo.option;
		//判断是否需要点击不再显示
		if (option != 2 && ChannelManager.getInstance().isDismissed(key)) {
			finish();
		} else {
			setTitleText(messageInfo.title);
			// The content is rendered as HTML, and LinkMovementMethod makes any links in it
			// tappable.
			messageView.setText(Html.fromHtml(messageInfo.content));
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			this.setSecondaryVisible(false);
			// level:0 关闭，1 强制关闭
			boolean forceClose = messageInfo.level == 1;
			// 判断是否为强制关闭
			if (!forceClose) {
				this.setPrimaryText(getString(ResourceLookup.StringRes.knowed));
				this.setPrimaryListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChannelManager.getInstance().markDismissed(key);
					}
				});
			} else {
				this.setPrimaryText(getString(ResourceLookup.StringRes.exitGame));
				this.setPrimaryListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChannelManager.getInstance().markDismissed(key);
						SdkFacade.finishStaleActivities();
						Process.killProcess(Process.myPid());
					}
				});
			}
		}
	}

	/**
	 * The dialog is skipped when the target package is already installed, or when the key is
	 * dismissed and option is not 2. Both buttons mark the key dismissed, and the secondary button
	 * keeps the layout's own text. The close image finishes without marking.
	 */
	private void showUpdateMessage() {
		final String key = messageInfo.key;
		int option = messageInfo.option;
		String packageName = messageInfo.packageName;

		// 判断是否已安装应用
		if (SdkFacade.hasPackage(getBaseContext(), packageName)
				|| (option != 2 && ChannelManager.getInstance().isDismissed(key))) {
			finish();
		} else {
			setTitleText(messageInfo.title);
			messageView.setText(Html.fromHtml(messageInfo.content));
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			this.setPrimaryText(getString(ResourceLookup.StringRes.iWantToDownload));
			this.setPrimaryListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelManager.getInstance().markDismissed(key);
					SdkFacade.openUrl(getBaseContext(), messageInfo.downloadUrl);
				}
			});
			
			this.setSecondaryListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelManager.getInstance().markDismissed(key);
				}
			});
		}
	}

	/**
	 * Here a dismissed key only suppresses the dialog when not forced, so a level 1 message is
	 * shown on every launch.
	 */
	private void showForcedUpdateMessage() {
		final String key = messageInfo.key;
		int option = messageInfo.option;
		// level:0 关闭，1 强制关闭
		boolean forceClose = messageInfo.level == 1;

		if (option != 2 && ChannelManager.getInstance().isDismissed(key)
				&& !forceClose) {
			finish();
		} else {
			setTitleText(messageInfo.title);
			messageView.setText(Html.fromHtml(messageInfo.content));
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
			this.setPrimaryText(getString(ResourceLookup.StringRes.iWantToDownload));
			this.setPrimaryAction(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ChannelManager.getInstance().markDismissed(key);
					SdkFacade.openUrl(getBaseContext(), messageInfo.downloadUrl);
				}
			}, !forceClose);

			if (forceClose) {
				this.setSecondaryText(getString(ResourceLookup.StringRes.exitGame));
				this.setSecondaryAction(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChannelManager.getInstance().markDismissed(key);
						SdkFacade.finishStaleActivities();
						Process.killProcess(Process.myPid());
					}
				}, !forceClose);
			} else {
				this.setSecondaryVisible(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The width is left unchanged (-1). The height is 80% of the display when getOrientation()
		// returns 0, and 50% otherwise; on a 1920 px tall display that is 1536 or 960 px. This
		// runs on every resume.
		if (SdkGlobals.getOrientation() == 0) {
			this.setWindowSize(-1, 0.8);
		} else {
			this.setWindowSize(-1, 0.5);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// level:0 关闭，1 强制关闭
		boolean forceClose = messageInfo != null && messageInfo.level == 1;
		// Back is swallowed only in forced mode. The null check covers a launch without a
		// MessageInfo extra.
		if (keyCode == KeyEvent.KEYCODE_BACK && forceClose) {// 强制关闭时屏蔽back键
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
