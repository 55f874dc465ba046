/*
 * Builds a dialog with the same frame as the activity-based one (title, primary button, secondary
 * button, close image, content slot), but as a Dialog tied to a host activity. The whole frame is
 * built in the constructor. The frame's clicks are routed to onClick, which runs the stored
 * listener and then dismisses when that button's flag allows it. The button bar hides itself when
 * no button is left visible.
 */
package com.torlenor.supersdk.widgets;

import android.app.Activity;
import android.content.res.Configuration;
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

import com.torlenor.supersdk.base.BaseDialog;
import com.torlenor.supersdk.startup.SdkGlobals;
import com.torlenor.supersdk.util.ResourceLookup;
import com.torlenor.supersdk.util.SdkFacade;

/**
 * 创建自己的dialog类要继承该类，按以下步骤 1.复写createContentView方法 2.调用setPrimaryAction等方法使用按钮功能
 */
public abstract class CommonDialog extends BaseDialog implements OnClickListener {
	private TextView titleView; // 对话框的标题
	private Button primaryButton; // 肯定按钮，通常是确认
	private Button secondaryButton; // 否定按纽，通常是取消
	private View contentView; // 主内容，需要在外面定制
	private View buttonDivider;
	private View buttonBar;
	private View titleBar;
	private ImageView closeButton;
	private View.OnClickListener primaryListener;
	private View.OnClickListener secondaryListener;
	private boolean dismissOnPrimary = true;
	private boolean dismissOnSecondary = true;

	/**
	 * Uses the SDK dialog style as the default theme.
	 */
	public CommonDialog(Activity activity) {
		this(activity, ResourceLookup.StyleRes.sdkDialog);
	}
	
	public CommonDialog(Activity activity, int theme) {
		super(activity, theme);
		LayoutInflater inflater = getLayoutInflater();
		View mainView = inflater.inflate(ResourceLookup.LayoutRes.dialogCommon, null);
		titleBar = mainView.findViewById(ResourceLookup.IdRes.commonDiaogTitleBar);
		buttonBar = mainView.findViewById(ResourceLookup.IdRes.commonDialogBottomBar);
		titleView = mainView.findViewById(ResourceLookup.IdRes.commonDialogTitleText);
		primaryButton = mainView.findViewById(ResourceLookup.IdRes.commonDialogBtnOk);
		secondaryButton = mainView.findViewById(ResourceLookup.IdRes.commonDialogBtnCancel);
		buttonDivider = mainView.findViewById(ResourceLookup.IdRes.commonDialogBtnDivider);
		closeButton = mainView.findViewById(ResourceLookup.IdRes.commonDialogCloseImg);
		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		LinearLayout contentLayout = mainView
				.findViewById(ResourceLookup.IdRes.commonDialogContent);
		// This abstract call runs from the superclass constructor, before a subclass's field
		// initializers and constructor body run. Fields the subclass sets there are therefore
		// still unset inside createContentView.
		contentView = createContentView();
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentLayout.addView(contentView, contentParams);

		setContentView(mainView);

		Window dialogWindow = getWindow();
		// The gravity is only vertical here, whereas the activity version uses full CENTER.
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL); // 设置对话框组件居中显示

		/** 设置对话框的大小 */
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// The width follows the same rule as in the activity version, measured against the
		// inherited hostActivity. Example on 720x1280 in portrait: 720*0.8 = 576 px.
		int[] screenSize = SdkFacade.getScreenSize(hostActivity);
		int width = SdkGlobals.getOrientation() == Configuration.ORIENTATION_PORTRAIT ?
				(int) (Math.min(screenSize[0], screenSize[1]) * 0.8) : (int) (Math.max(screenSize[0], screenSize[1]) * 0.5);

		lp.width = width;
		dialogWindow.setAttributes(lp);

	}

	/**
	 * 需要在子类中实现此方法定制主内容
	 */
	protected abstract View createContentView();

	public void setPrimaryAction(View.OnClickListener listener,
			boolean autoDismiss) {
		dismissOnPrimary = autoDismiss;
		setPrimaryListener(listener);
	}

	public void setSecondaryAction(View.OnClickListener listener,
			boolean autoDismiss) {
		dismissOnSecondary = autoDismiss;
		setSecondaryListener(listener);
	}

	/**
	 * 点击按钮事件处理
	 */
	public void setPrimaryListener(View.OnClickListener listener) {
		this.primaryListener = listener;
	}
	
	public void setPrimaryText(String text) {
		primaryButton.setText(text);
	}
	
	public void setPrimaryEnabled(boolean enabled) {
		primaryButton.setEnabled(enabled);
	}
	
	public void setSecondaryText(String text) {
		secondaryButton.setText(text);
	}
	
	public void setSecondaryVisible(boolean visible) {
		secondaryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		buttonDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The bar is re-checked after each change, so hiding the secondary button can hide the
		// whole bar when the primary button is also gone.
		updateButtonBarVisibility();
	}
	
	/**
	 * The bar is hidden only when both buttons are GONE. An INVISIBLE button still counts as
	 * present and keeps the bar shown.
	 */
	private void updateButtonBarVisibility() {
		if (primaryButton.getVisibility() == View.GONE
				&& secondaryButton.getVisibility() == View.GONE) {
			buttonBar.setVisibility(View.GONE);
		} else {
			buttonBar.setVisibility(View.VISIBLE);
		}
	}

	public void setSecondaryListener(View.OnClickListener listener) {
		this.secondaryListener = listener;
	}
	
	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the whole
	 * title bar.
	 */
	public void setTitleVisibility(int visibility){
		titleBar.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
		// The listener runs first, then dismiss() if the flag allows. The close image dismisses
		// without calling either listener.
		int id = v.getId();
		if (id == ResourceLookup.IdRes.commonDialogBtnOk) {
			if (primaryListener != null)
				primaryListener.onClick(v);
			if (dismissOnPrimary)
				dismiss();
		} else if (id == ResourceLookup.IdRes.commonDialogBtnCancel) {
			if (secondaryListener != null)
				secondaryListener.onClick(v);
			if (dismissOnSecondary)
				dismiss();
		} else if (id == ResourceLookup.IdRes.commonDialogCloseImg) {
			dismiss();
		}

	}

}
