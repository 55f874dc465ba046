/*
 * Turns resource names into integer ids at run time with `getIdentifier`, grouped into holders for
 * strings, styles, layouts and view ids. Each holder computes all of its fields once, when the JVM
 * first initializes that holder class, using `appContext` as it is at that moment. `setContext`
 * must therefore be called before any holder is touched. A later `setContext` does not change ids
 * that have already been computed. A name that the package does not define yields 0.
 */
package com.torlenor.supersdk.util;

import android.content.Context;

public final class ResourceLookup {
	/**
	 * Read only while a holder class is being initialized; every lookup uses this context's
	 * package.
	 */
	private static Context appContext;
	private static String defaultValue = "";
	
	/**
	 * If `StringRes.login` is read before this call, `getResourceId` gets a null context, and the
	 * `NullPointerException` in the class initializer becomes an `ExceptionInInitializerError`.
	 * After that, every later use of `StringRes` throws `NoClassDefFoundError`.
	 */
	public static void setContext(Context ctx) {
		appContext = ctx;
	}
	
	/**
	 * Searches only the context's own package; Android returns 0 when no resource of that name and
	 * type exists. The holders cache the result, so each name is looked up only once.
	 */
	private static int getResourceId(String name, String type, Context ctx) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
	
	/**
	 * All 51 ids are resolved together on the first access to any field here, with type "string".
	 */
	public static final class StringRes {
		/**
		 * For example, this looks up "wy_check_your_network" as a string in the app's package and
		 * stores its id, or 0 if it is absent.
		 */
		public static int checkYourNetwork = getResourceId("wy_check_your_network", "string", appContext);
	    public static int connectingServerAndWait = getResourceId("wy_connecting_server_and_wait", "string", appContext);
	    public static int dialogCancel = getResourceId("wy_dialog_cancel", "string", appContext);
	    public static int dialogEnsure = getResourceId("wy_dialog_ensure", "string", appContext);
	    public static int gotoLogin = getResourceId("wy_goto_login", "string", appContext);
	    public static int gotoRegister = getResourceId("wy_goto_register", "string", appContext);
	    public static int inputPassword = getResourceId("wy_input_password", "string", appContext);
	    public static int inputPasswordRegister = getResourceId("wy_input_password_register", "string", appContext);
	    public static int inputUsername = getResourceId("wy_input_username", "string", appContext);
	    public static int inputUsernameRegister = getResourceId("wy_input_username_register", "string", appContext);
	    public static int login = getResourceId("wy_login", "string", appContext);
	    public static int loginFailed = getResourceId("wy_login_failed", "string", appContext);
	    public static int loginFailedAndTry = getResourceId("wy_login_failed_and_try", "string", appContext);
	    public static int loginSuccess = getResourceId("wy_login_success", "string", appContext);
	    public static int loginUnusual = getResourceId("wy_login_unusual", "string", appContext);
	    public static int loginingAndWait = getResourceId("wy_logining_and_wait", "string", appContext);
	    public static int needLoginFirst = getResourceId("wy_need_login_first", "string", appContext);
	    public static int orderCannotBeEmpty = getResourceId("wy_order_cannot_be_empty", "string", appContext);
	    public static int password = getResourceId("wy_password", "string", appContext);
	    public static int payFailed = getResourceId("wy_pay_failed", "string", appContext);
	    public static int payNeedLoginFirst = getResourceId("wy_pay_need_login_first", "string", appContext);
	    public static int payParamsCannotBeEmpty = getResourceId("wy_pay_params_cannot_be_empty", "string", appContext);
	    public static int paySuccess = getResourceId("wy_pay_success", "string", appContext);
	    public static int payTitle = getResourceId("wy_pay_title", "string", appContext);
	    public static int payWithCoin = getResourceId("wy_pay_with_coin", "string", appContext);
	    public static int payingAndWait = getResourceId("wy_paying_and_wait", "string", appContext);
	    public static int priceMustLagerThenZero = getResourceId("wy_price_must_lager_then_zero", "string", appContext);
	    public static int pwdCannotBeEmpty = getResourceId("wy_pwd_cannot_be_empty", "string", appContext);
	    public static int register = getResourceId("wy_register", "string", appContext);
	    public static int registerSuccess = getResourceId("wy_register_success", "string", appContext);
	    public static int registerUnusual = getResourceId("wy_register_unusual", "string", appContext);
	    public static int registeringAndWait = getResourceId("wy_registering_and_wait", "string", appContext);
	    public static int rmbUnit = getResourceId("wy_rmb_unit", "string", appContext);
	    public static int sdkNotInit = getResourceId("wy_sdk_not_init", "string", appContext);
	    public static int submittingOrderAndWaiting = getResourceId("wy_submitting_order_and_waiting", "string", appContext);
	    public static int username = getResourceId("wy_username", "string", appContext);
	    public static int usernameCannotBeEmpty = getResourceId("wy_username_cannot_be_empty", "string", appContext);
	    public static int orderSubmitFailedAndTry = getResourceId("wy_order_submit_failed_and_try", "string", appContext);
	    public static int comfirmDialogTitle = getResourceId("wy_comfirm_dialog_title", "string", appContext);
	    public static int iWantToDownload = getResourceId("wy_i_want_to_download", "string", appContext);
	    public static int exitGame = getResourceId("wy_exit_game", "string", appContext);
	    public static int knowed = getResourceId("wy_knowed", "string", appContext);
	    public static int usingAccelerateMode = getResourceId("wy_using_accelerate_mode", "string", appContext);
	    public static int readyToAccelerate = getResourceId("wy_ready_to_accelerate", "string", appContext);
	    public static int ifSureToExitGame = getResourceId("wy_if_sure_to_exit_game", "string", appContext);
	    public static int warmHint1 = getResourceId("wy_warm_hint_1", "string", appContext);
	    public static int stopAccelerating = getResourceId("wy_stop_accelerating", "string", appContext);
	    public static int useTestAccount = getResourceId("wy_use_test_account", "string", appContext);
	    public static int hasUsedHighGradeTestAccount = getResourceId("wy_has_used_high_grade_test_account", "string", appContext);
	    public static int changeAccountSuccessAndReadyToRestart = getResourceId("wy_change_account_success_and_ready_to_restart", "string", appContext);
	    public static int messagesOfSubmit = getResourceId("wy_messages_of_submit", "string", appContext);
	}
	
	/**
	 * Style names are passed exactly as written, dots included, with type "style".
	 */
	public static final class StyleRes {
		public static int sdk = getResourceId("WySDK", "style", appContext);
        public static int sdkDialog = getResourceId("WySDKDialog", "style", appContext);
        /**
         * Resolves only if the package defines a style entry with this exact dotted name.
         */
        public static int sdkDivider = getResourceId("WySDK.Divider", "style", appContext);
        public static int sdkDividerHorizontal = getResourceId("WySDK.Divider.Horizontal", "style", appContext);
        public static int sdkDividerVertical = getResourceId("WySDK.Divider.Vertical", "style", appContext);
	}
	
	/**
	 * Layout ids use type "layout"; a name with no matching layout file gives 0.
	 */
	public static final class LayoutRes {
		public static int activityRecharge = getResourceId("wy_activity_recharge", "layout", appContext);
		public static int dialogCommon = getResourceId("wy_dialog_common", "layout", appContext);
		public static int dialogCommonBottom = getResourceId("wy_dialog_common_bottom", "layout", appContext);
		public static int dialogCommonText = getResourceId("wy_dialog_common_text", "layout", appContext);
		public static int dialogCommonTitlebar = getResourceId("wy_dialog_common_titlebar", "layout", appContext);
		public static int dialogLogin = getResourceId("wy_dialog_login", "layout", appContext);
		public static int dialogPay = getResourceId("wy_dialog_pay", "layout", appContext);
		public static int dialogRegister = getResourceId("wy_dialog_register", "layout", appContext);
	}
	
	/**
	 * View ids use type "id", and each name must match the declared id character for character, or
	 * the field holds 0.
	 */
	public static final class IdRes {
		public static int btnPay = getResourceId("wy_btn_pay", "id", appContext);
		public static int commonDialogBottomBar = getResourceId("wy_common_dialog_bottom_bar", "id", appContext);
		public static int commonDialogBtnCancel = getResourceId("wy_common_dialog_btn_cancel", "id", appContext);
		public static int commonDialogBtnDivider = getResourceId("wy_common_dialog_btn_divider", "id", appContext);
		public static int commonDialogBtnOk = getResourceId("wy_common_dialog_btn_ok", "id", appContext);
		public static int commonDialogCloseImg = getResourceId("wy_common_dialog_close_img", "id", appContext);
		public static int commonDialogContent = getResourceId("wy_common_dialog_content", "id", appContext);
		public static int commonDialogTitleText = getResourceId("wy_common_dialog_title_text", "id", appContext);
		/**
		 * Looked up with the name exactly as spelled here.
		 */
		public static int commonDiaogTitleBar = getResourceId("wy_common_diaog_title_bar", "id", appContext);
		public static int commonLayout = getResourceId("wy_common_layout", "id", appContext);
		public static int commonTitleBar = getResourceId("wy_common_title_bar", "id", appContext);
		public static int dialogBtnDiver = getResourceId("wy_dialog_btn_diver", "id", appContext);
		public static int etPassword = getResourceId("wy_et_password", "id", appContext);
		public static int etUsername = getResourceId("wy_et_username", "id", appContext);
		public static int layerBackImage = getResourceId("wy_layer_back_image", "id", appContext);
		public static int layerRightImage = getResourceId("wy_layer_right_image", "id", appContext);
		public static int layerTitleText = getResourceId("wy_layer_title_text", "id", appContext);
		public static int tvDialogMessage = getResourceId("wy_tv_dialog_message", "id", appContext);
		public static int tvMoney = getResourceId("wy_tv_money", "id", appContext);
		public static int tvPayIntro = getResourceId("wy_tv_pay_intro", "id", appContext);
		public static int tvTitle = getResourceId("wy_tv_title", "id", appContext);
	}
}
