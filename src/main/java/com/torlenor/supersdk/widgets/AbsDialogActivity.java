/*
 * Shows an activity as a centered, title-less dialog with a transparent window background.
 * onCreate builds the shared frame: a title, a primary button, a secondary button, a close image
 * and a content slot that the subclass fills through createContentView. Subclasses call the
 * setters only after super.onCreate returns, because that is where the views are assigned. Each
 * click on the frame comes back to onClick, which runs the registered listener and may then finish
 * the activity, depending on the per-button flag.
 */
package com.torlenor.supersdk.widgets;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlenor.supersdk.base.BaseWorkerActivity;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;

/**
 * 创建自己的dialog类要继承该类，按以下步骤 1.复写createContentView方法 2.调用setPrimaryAction等方法使用按钮功能
 */
public abstract class AbsDialogActivity extends BaseWorkerActivity implements
		OnClickListener {
	private TextView titleView; // 对话框的标题
	private Button primaryButton; // 肯定按钮，通常是确认
	private Button secondaryButton; // 否定按纽，通常是取消
	private View contentView; // 主内容，需要在外面定制
	private View buttonDivider;
	private ImageView closeButton;
	private OnClickListener primaryListener;
	private OnClickListener secondaryListener;
	/**
	 * Defaults to true, so a primary click closes the dialog unless setPrimaryAction was given
	 * false.
	 */
	private boolean finishOnPrimary = true;
	private boolean finishOnSecondary = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the SDK is not ready, super.onCreate is still called before finish(), as Activity
		// requires. Every view field then stays null, so subclass code after super.onCreate has to
		// check isFinishing() before using any setter.
		if (!SdkGlobals.isSdkReady()) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		}

		// Orientation is requested before super.onCreate. Any value other than
		// ORIENTATION_PORTRAIT, including an undefined one, falls through to landscape.
		if(SdkGlobals.getOrientation() == Configuration.ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent); // 背景透明
		// setFinishOnTouchOutside only exists from API 11 (Honeycomb), hence the version check.
		if (SdkFacade.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
			setFinishOnTouchOutside(false); // 点击外部不消失

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout mainView = (LinearLayout) inflater.inflate(
				ResourceLookup.LayoutRes.dialogCommon, null);
		titleView = mainView
				.findViewById(ResourceLookup.IdRes.commonDialogTitleText);
		primaryButton = mainView
				.findViewById(ResourceLookup.IdRes.commonDialogBtnOk);
		secondaryButton = mainView
				.findViewById(ResourceLookup.IdRes.commonDialogBtnCancel);
		buttonDivider = mainView.findViewById(ResourceLookup.IdRes.commonDialogBtnDivider);
		closeButton = mainView.findViewById(ResourceLookup.IdRes.commonDialogCloseImg);
		// All three clickable views share this activity's onClick, which tells them apart by view
		// id.
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		LinearLayout contentLayout = mainView
				.findViewById(ResourceLookup.IdRes.commonDialogContent);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// The subclass hook runs inside this onCreate, so any view fields it assigns are ready by
		// the time the subclass's own onCreate continues.
		contentView = createContentView();
		contentLayout.addView(contentView, contentParams);

		setContentView(mainView);

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER); // 设置对话框组件居中显示

		/** 设置对话框的大小 */
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		int[] screenSize = SdkFacade.getScreenSize(this);
		// Only the width is set; the height comes from the layout. Example on a 1080x1920 screen:
		// portrait gives 1080*0.8 = 864 px, and landscape gives 1920*0.5 = 960 px.
		int width = SdkGlobals.getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
				(int) (Math.min(screenSize[0], screenSize[1]) * 0.8) : (int) (Math.max(screenSize[0], screenSize[1]) * 0.5);

		lp.width = width;
		dialogWindow.setAttributes(lp);

	}

	/**
	 * A value of -1 leaves that dimension as it is, and any other value is a fraction of the
	 * application's display metrics. For example, heightPercent 0.8 on a 1920 px tall display sets
	 * 1536 px.
	 */
	public void setWindowSize(double widthPercent, double heightPercent) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		if (widthPercent != -1) {
			lp.width = (int) (width * widthPercent);
		}

		if (heightPercent != -1) {
			lp.height = (int) (height * heightPercent);
		}
		getWindow().setAttributes(lp);
	}

	/** 需要在子类中实现此方法定制主内容 */
	protected abstract View createContentView();

	/**
	 * Passing false for autoDismiss keeps the activity open after the listener runs, so the
	 * listener itself decides when to close.
	 */
	public void setPrimaryAction(View.OnClickListener listener,
			boolean autoDismiss) {
		finishOnPrimary = autoDismiss;
		setPrimaryListener(listener);
	}

	public void setSecondaryAction(View.OnClickListener listener,
			boolean autoDismiss) {
		finishOnSecondary = autoDismiss;
		setSecondaryListener(listener);
	}

	/** 点击按钮事件处理 */
	public void setPrimaryListener(View.OnClickListener listener) {
		this.primaryListener = listener;
	}

	public void setSecondaryListener(View.OnClickListener listener) {
		this.secondaryListener = listener;
	}

	/** 设置dlg的title */

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/** 设置按钮text */
	public void setPrimaryText(String text) {
		primaryButton.setText(text);
	}

	/** 设置按钮text */
	public void setSecondaryText(String text) {
		secondaryButton.setText(text);
	}

	/** 设置第二个按钮是否可见 */
	public void setSecondaryVisible(boolean visible) {
		// The divider follows the secondary button, so hiding it leaves no stray separator next to
		// the primary button.
		secondaryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** 实现button的事件监听 */
	@Override
	public void onClick(View v) {
		// The listener runs before finish(). With a null listener and the flag set, a click just
		// closes the dialog; with a null listener and the flag cleared, a click does nothing. The
		// close image finishes without calling either listener.
		int id = v.getId();
		if (id == ResourceLookup.IdRes.commonDialogBtnOk) {
			if(primaryListener != null)
				primaryListener.onClick(v);
			if(finishOnPrimary) finish();
		} else if (id == ResourceLookup.IdRes.commonDialogBtnCancel) {
			if(secondaryListener != null)
				secondaryListener.onClick(v);
			if(finishOnSecondary) finish();
		} else if (id == ResourceLookup.IdRes.commonDialogCloseImg) {
			finish();
		}

	}

}
