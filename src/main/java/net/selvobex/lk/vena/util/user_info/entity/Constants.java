/*
 * Shared integer request/result codes and string keys for a payment web view, with no behaviour of
 * their own.
 */
package net.selvobex.lk.vena.util.user_info.entity;

/**包含了一些可能用到的常量
 */
public interface Constants {

	int REQUEST_CODE_4 = 11 << 2;// 44;

	int RESULT_CODE_4 = 11 << 2;

	int REQUEST_CODE_5 = 11 * 5;// 55;

	int RESULT_CODE_5 = 11 * 5;

	String PAY_WEB_VIEW_RESULT = "PayWebViewResult";

	String PAY_WEB_VIEW_BACK = "PAY_WEB_VIEW_BACK";

}
