/*
 * Drives the account screens end to end against the server that JobTestBase provides. Each test
 * builds a screen, fills its fields with type and clicks its buttons. It then reads the toasts,
 * the login record AppApplication keeps, the token in MyWebSetting and the shared preferences.
 * Replies from the server are awaited with waitFor polling a condition, and screens a click opens
 * are taken with next. Several tests create users directly through post to the server's endpoints,
 * so that only the screen under test is driven through the UI. The validation steps spoil one
 * field at a time, so each assertion pins which check fires first.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.privirix.JobTestBase;
import com.privirix.app.AppApplication;
import com.privirix.app.AppConstants;
import com.privirix.app.LocalData;
import com.privirix.bean.LoginResultBean;
import com.privirix.net.MyWebSetting;
import com.privirix.ui.ContactInfoActivity;
import com.privirix.ui.ForgetPassFirstActivity;
import com.privirix.ui.ForgetPassSecondActivity;
import com.privirix.ui.HomeActivity;
import com.privirix.ui.LoginActivity;
import com.privirix.ui.QuickLoginActivity;
import com.privirix.ui.RegistActivity;
import com.privirix.ui.SearchActivity;
import com.privirix.ui.UpdatePassActivity;
import com.privirix.ui.UserManageActivity;
import com.privirix.ui.VerifyMobileActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Register, log in (password, SMS code, third party), recover a forgotten password,
 * change it, edit the own real-name data and log out; plus the mobile check the purchase screens
 * use (VerifyMobileActivity) and the search box's clear button (MyEditText).
 */
public class AccountJobTest extends JobTestBase {

	/** 身份证号（校验码合法） */
	private static final String IDCARD = "11010519491231002X";

	/**
	 * The application context, taken again in setUp before every test and used for string
	 * resources and the login record.
	 */
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void registerThenLogInWithThatPassword() {
		String mobile = "13800000001";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The title bar's right button opens registration; the login screen stays alive and is
		// reused for the login at the end.
		login.findViewById(R.id.base_title_tv_right_ibutton).performClick();
		RegistActivity regist = next(login, RegistActivity.class);
		View getCode = regist.findViewById(R.id.regist_getcode_btn);
		View submit = regist.findViewById(R.id.regist_submit_btn);

		// Ten digits: the number is refused before any request, as the toast shows.
		type(regist, R.id.regist_mobile_et, "1380000000");
		getCode.performClick();
		assertEquals(str(R.string.dialog_login_input_right_username), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_mobile_et, mobile);
		// Submitting before a code was requested gives the get-code hint rather than a code error.
		submit.performClick();
		assertEquals(str(R.string.toast_click_getcode), ShadowToast.getTextOfLatestToast());

		getCode.performClick();
		// 应用记下服务器回显的验证码（没有控件显示它），等它到了再提交
		waitFor("the code reaches the app", () -> server.lastCode(mobile) != null
				&& server.lastCode(mobile).equals(ReflectionHelpers.getField(regist, "codeStr")));
		String code = server.lastCode(mobile);
		// Types a code that always differs from the real one: if the server happened to send
		// 000000, the test types 111111.
		type(regist, R.id.regist_code_et, code.equals("000000") ? "111111" : "000000");
		type(regist, R.id.regist_pass_et, "abc123");
		type(regist, R.id.regist_query_pass_et, "abc123");
		submit.performClick();
		// The code is checked before the passwords, so this submit fails on the code even though
		// both passwords match.
		assertEquals(str(R.string.forget_pass_input_right_code), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_code_et, code);
		// Five characters with the confirmation still abc123; the length toast shows that this is
		// under LocalData.MIN_LENTH_PWD and that length is checked before the match.
		type(regist, R.id.regist_pass_et, "abc12");
		submit.performClick();
		assertEquals(String.format(str(R.string.update_pass_input_more_lenth_pwd), LocalData.MIN_LENTH_PWD), ShadowToast.getTextOfLatestToast());
		// Long enough now but different from the confirmation, so only the match check can fire.
		type(regist, R.id.regist_pass_et, "abc124");
		submit.performClick();
		assertEquals(str(R.string.update_pass_pwd1_not_eques_pwd2), ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_pass_et, "abc123");
		submit.performClick();
		waitFor("registered", regist::isFinishing);
		// Registration stores the number for the login screen but logs nobody in.
		assertEquals(mobile, UtilSharePreferences.getString(context, AppConstants.SP_NAME, "login_username", ""));
		assertNull(AppApplication.getLoginResultBean(context));

		logIn(login, mobile, "abc123");
		waitFor("logged in", login::isFinishing);
		assertTrue(ShadowToast.showedToast(str(R.string.toast_login_success)));
		// 密码不留在本机
		assertFalse(prefs().getAll().containsValue("abc123"));
		LoginResultBean user = AppApplication.getLoginResultBean(context);
		assertEquals(mobile, user.getMobile());
		assertFalse(user.getHm_token().isEmpty());
		// The token in the login record is the one MyWebSetting holds for later requests.
		assertEquals(user.getHm_token(), MyWebSetting.getInstance().getToken());
	}

	@Test
	public void registrationRefusesACodeThatWasNeverSent() throws Exception {
		// 查重的回复到来之前号码被改错了：于是验证码没有发出
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The number is spoiled right after the click; the wait polls until the invalid-number
		// toast is shown, and by then the server must hold no code for the first number.
		type(regist, R.id.regist_mobile_et, "13800000009");
		regist.findViewById(R.id.regist_getcode_btn).performClick();
		type(regist, R.id.regist_mobile_et, "1380000000");
		waitFor("the number checked", () -> ShadowToast.showedToast(str(R.string.dialog_login_input_right_username)));
		assertNull(server.lastCode("13800000009"));

		// With no code on record, any typed code is refused and the screen stays open.
		type(regist, R.id.regist_code_et, "123456");
		type(regist, R.id.regist_pass_et, "abc123");
		type(regist, R.id.regist_query_pass_et, "abc123");
		regist.findViewById(R.id.regist_submit_btn).performClick();
		assertEquals(str(R.string.forget_pass_input_right_code), ShadowToast.getTextOfLatestToast());
		assertFalse(regist.isFinishing());
		post("checkUserName.json", "username", "13800000009", "type", "0");
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String mobile = "13800000002";
		// Registers straight through the server, so only the login screen is driven through the
		// UI.
		post("register.json", "username", mobile, "password", "right123", "type", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// Seven digits: refused locally with the username toast before the password is looked at.
		logIn(login, "1380000", "wrong123");
		assertEquals(str(R.string.dialog_login_input_right_username), ShadowToast.getTextOfLatestToast());
		logIn(login, mobile, "");
		assertEquals(str(R.string.dialog_login_input_nodata_password), ShadowToast.getTextOfLatestToast());
		logIn(login, mobile, "wrong123");
		// Only a well-formed number with a non-empty password goes out, so this refusal is waited
		// for instead of being read at once.
		waitFor("refusal", () -> ShadowToast.showedToast("密码错误"));
		assertFalse(login.isFinishing());
		assertNull(AppApplication.getLoginResultBean(context));
	}

	@Test
	public void smsCodeLoginReturnsToTheScreenThatAsked() throws Exception {
		String mobile = "13800000003";
		// The id from the register reply ties the real-name update and the final login record to
		// the same user.
		String id = new JSONObject(post("register.json", "username", mobile, "password", "abc123", "type", "0")).getString("id");
		post("updateInfo.json", "id", id, "realname", "王明", "idcard", IDCARD);
		// 购票等页面要求登录时不关闭全部页面，而是等登录页返回结果
		Intent asked = new Intent(context, LoginActivity.class).putExtra("key_is_finish_all", false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		login.findViewById(R.id.login_fast_login_btn).performClick();
		QuickLoginActivity quick = next(login, QuickLoginActivity.class);
		View submit = quick.findViewById(R.id.quick_login_submit_btn);

		type(quick, R.id.quick_login_mobile_et, mobile);
		// Submitting before a code was requested gives the get-code hint.
		submit.performClick();
		assertEquals(str(R.string.toast_click_getcode), ShadowToast.getTextOfLatestToast());
		quick.findViewById(R.id.quick_login_getcode_btn).performClick();
		waitFor("the SMS code", () -> server.lastCode(mobile) != null);
		// A five-digit code is refused locally with the code toast before any request.
		type(quick, R.id.quick_login_code_et, "12345");
		submit.performClick();
		assertEquals(str(R.string.forget_pass_input_right_code), ShadowToast.getTextOfLatestToast());
		type(quick, R.id.quick_login_code_et, server.lastCode(mobile));
		submit.performClick();

		waitFor("logged in", quick::isFinishing);
		// With key_is_finish_all false, the login screen finishes with RESULT_OK once the quick
		// login closes, handing control back to the screen that opened it.
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		LoginResultBean user = AppApplication.getLoginResultBean(context);
		assertEquals(id, user.getId());
		assertEquals(user.getHm_token(), MyWebSetting.getInstance().getToken());
	}

	@Test
	public void weChatLoginWithTheUserTheSdkGives() {
		// 之前用手机号登录过又退出的用户：号码还记着
		prefs().edit().putString("login_username", "13822229999").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No SDK answer is set up yet, so the QQ button ends in the cancelled toast and nobody is
		// logged in.
		login.findViewById(R.id.login_login_qq).performClick();
		waitFor("cancelled", () -> ShadowToast.showedToast("取消授权"));
		assertNull(AppApplication.getLoginResultBean(context));

		ShareSDK.answerUserForTests("wx-union-7", "小明");
		login.findViewById(R.id.login_login_wx).performClick();
		waitFor("logged in", login::isFinishing);
		LoginResultBean user = AppApplication.getLoginResultBean(context);
		assertEquals("weixin", user.getAppFrom());
		assertEquals("小明", user.getNickname());

		UserManageActivity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		assertEquals("小明", text(account, R.id.user_manage_username_tv));
		ImageView from = (ImageView) account.findViewById(R.id.user_manage_login_from);
		// The source icon is checked by the drawable resource it was created from.
		assertEquals(R.drawable.appfrom_wx, shadowOf(from.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void forgottenPasswordIsResetThenTheNewOneLogsIn() throws Exception {
		String mobile = "13800000004";
		post("register.json", "username", mobile, "password", "old12345", "type", "0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_password_btn).performClick();
		ForgetPassFirstActivity first = next(login, ForgetPassFirstActivity.class);
		TextView getCode = (TextView) first.findViewById(R.id.forget_pass_first_getcode_btn);
		View nextBtn = first.findViewById(R.id.forget_pass_first_next_btn);

		type(first, R.id.forget_pass_first_mobile_et, mobile);
		getCode.performClick();
		// 倒计时在验证码回来后才开始
		waitFor("the code", () -> getCode.getText().toString().endsWith("秒后重新获取"));
		String code = server.lastCode(mobile);
		// As in registration, the typed code differs from the real one whatever it is.
		type(first, R.id.forget_pass_first_code_et, code.equals("000000") ? "111111" : "000000");
		nextBtn.performClick();
		assertEquals(str(R.string.forget_pass_input_right_code), ShadowToast.getTextOfLatestToast());
		type(first, R.id.forget_pass_first_code_et, code);
		nextBtn.performClick();

		ForgetPassSecondActivity second = next(first, ForgetPassSecondActivity.class);
		type(second, R.id.forget_pass_second_pass_et, "new12345");
		type(second, R.id.forget_pass_second_query_pass_et, "new12345");
		second.findViewById(R.id.forget_pass_second_submit_btn).performClick();
		waitFor("reset", second::isFinishing);
		// Finishing the second step also closes the first, so the flow ends on the login screen
		// that is still open.
		assertTrue(first.isFinishing());
		assertTrue(ShadowToast.showedToast(str(R.string.toast_find_pass_success)));

		logIn(login, mobile, "new12345");
		waitFor("logged in with the new password", login::isFinishing);
		assertEquals(mobile, AppApplication.getLoginResultBean(context).getMobile());
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		String mobile = "13800000005";
		loginAs(mobile, "old12345");
		UserManageActivity account = Robolectric.buildActivity(UserManageActivity.class).setup().get();
		account.findViewById(R.id.user_manage_update_password_btn).performClick();
		UpdatePassActivity update = next(account, UpdatePassActivity.class);
		View submit = update.findViewById(R.id.update_pass_submit_btn);

		type(update, R.id.update_pass_pass_et, "new12345");
		// The confirmation differs in its last digit, so the match check fires and nothing is
		// sent.
		type(update, R.id.update_pass_query_pass_et, "new12346");
		submit.performClick();
		assertEquals(str(R.string.update_pass_pwd1_not_eques_pwd2), ShadowToast.getTextOfLatestToast());
		type(update, R.id.update_pass_query_pass_et, "new12345");
		submit.performClick();
		waitFor("changed", update::isFinishing);
		assertTrue(account.isFinishing());
		assertTrue(ShadowToast.showedToast(str(R.string.toast_update_pass_success)));
		// A changed password ends the session: the record and token are cleared, and the update
		// screen opens a fresh login screen, taken below.
		assertNull(AppApplication.getLoginResultBean(context));
		assertEquals("", MyWebSetting.getInstance().getToken());

		LoginActivity login = next(update, LoginActivity.class);
		logIn(login, mobile, "new12345");
		waitFor("logged in with the new password", login::isFinishing);
		assertNotNull(AppApplication.getLoginResultBean(context));
	}

	@Test
	public void realNameDataTakesAValidIdcardAndRefusesAnInvalidOne() throws Exception {
		loginAs("13800000006", "abc123");
		ActivityController<UserManageActivity> screen = Robolectric.buildActivity(UserManageActivity.class).setup();
		UserManageActivity account = screen.get();
		// A new user has no real name yet, so the field is empty and editing is offered.
		assertTrue(account.findViewById(R.id.user_manage_edit_btn).isEnabled());
		assertEquals("", text(account, R.id.user_manage_user_realname));
		account.findViewById(R.id.user_manage_edit_btn).performClick();
		// The account screen is paused while the edit screen runs, and the later resume is what
		// shows the saved data checked at the end.
		screen.pause();
		ContactInfoActivity edit = next(account, ContactInfoActivity.class);
		View submit = edit.findViewById(R.id.contact_info_submit_btn);

		type(edit, R.id.contact_info_name_et, "王明");
		// This ID number is refused as not valid; the IDCARD constant is accepted afterwards.
		type(edit, R.id.contact_info_idcard_et, "110105194912310021");
		submit.performClick();
		assertEquals(str(R.string.toast_input_realidcard_please), ShadowToast.getTextOfLatestToast());
		type(edit, R.id.contact_info_idcard_et, IDCARD);
		type(edit, R.id.contact_info_school_et, "北京大学");
		type(edit, R.id.contact_info_studentNo_et, "2019001");
		submit.performClick();
		waitFor("saved", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// After the resume the name replaces the number, and the ID keeps only its first four and
		// last four characters, 1101 and 002X, with ten stars between.
		screen.resume();
		assertEquals("王明", text(account, R.id.user_manage_username_tv));
		assertEquals("王明", text(account, R.id.user_manage_user_realname));
		assertEquals("1101**********002X", text(account, R.id.user_manage_user_idcard));
		assertEquals("北京大学", text(account, R.id.user_manage_user_school));
		assertEquals("2019001", text(account, R.id.user_manage_user_student_no));
	}

	@Test
	public void logOutClearsTheRecordAndTheDrawerShowsLoggedOut() throws Exception {
		loginAs("13800000007", "abc123");
		ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = homeScreen.get();
		TextView drawerName = (TextView) home.findViewById(R.id.home_menu_username_tv);
		// The drawer shows the logged-in number.
		assertEquals("13800000007", drawerName.getText().toString());
		home.findViewById(R.id.home_menu_userinfo_layout).performClick();
		homeScreen.pause();
		UserManageActivity account = next(home, UserManageActivity.class);

		account.findViewById(R.id.user_manage_logout_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.dialog_query_logout), text(confirm.findViewById(R.id.show_2_btn_dialog_msg_tv)));
		// The left dialog button cancels and the record survives; the second try confirms with the
		// right button.
		confirm.findViewById(R.id.dialog_leftbutton).performClick();
		assertNotNull(AppApplication.getLoginResultBean(context));
		account.findViewById(R.id.user_manage_logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rightbutton).performClick();

		assertNull(AppApplication.getLoginResultBean(context));
		assertEquals("", MyWebSetting.getInstance().getToken());
		// Logging out opens the login screen and finishes the account screen.
		next(account, LoginActivity.class);
		assertTrue(account.isFinishing());
		// The drawer is read only after the home screen resumes, and by then it shows the
		// logged-out prompt.
		homeScreen.resume();
		assertEquals(str(R.string.info_home_menu_login_or_regist), drawerName.getText().toString());
	}

	@Test
	public void verifyMobileReturnsTheCheckedNumber() {
		String mobile = "13800000008";
		VerifyMobileActivity verify = Robolectric.buildActivity(VerifyMobileActivity.class).setup().get();
		TextView getCode = (TextView) verify.findViewById(R.id.verify_mobile_getcode_btn);
		View verifyBtn = verify.findViewById(R.id.verify_mobile_verify_btn);

		type(verify, R.id.verify_mobile_mobile_et, mobile);
		// Verifying before asking for a code gives the get-code hint.
		verifyBtn.performClick();
		assertEquals(str(R.string.toast_click_getcode), ShadowToast.getTextOfLatestToast());
		getCode.performClick();
		// The countdown label appears only after the code has come back, so lastCode is set when
		// the wait ends.
		waitFor("the code", () -> getCode.getText().toString().endsWith("秒后重新获取"));
		String code = server.lastCode(mobile);
		type(verify, R.id.verify_mobile_code_et, code.equals("000000") ? "111111" : "000000");
		verifyBtn.performClick();
		assertEquals(str(R.string.forget_pass_input_right_code), ShadowToast.getTextOfLatestToast());
		type(verify, R.id.verify_mobile_code_et, code);
		// The right code finishes the screen without any wait, and the number comes back in the
		// mobile extra.
		verifyBtn.performClick();

		assertTrue(verify.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertEquals(mobile, shadowOf(verify).getResultIntent().getStringExtra("mobile"));
	}

	@Test
	public void searchBoxClearButtonEmptiesTheBox() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.edit_text_et);
		View clear = search.findViewById(R.id.edit_text_clear_ib);
		// An empty box hides the clear button; the action button reads cancel in that state, as
		// checked after clearing.
		assertEquals(View.GONE, clear.getVisibility());

		// setText alone is enough: the box's own listener shows the clear button and turns the
		// action button to search.
		box.setText("话剧");
		assertEquals(View.VISIBLE, clear.getVisibility());
		assertEquals(str(R.string.info_search_to_search), text(search, R.id.search_do_btn));
		clear.performClick();
		assertEquals("", box.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(str(R.string.cancel), text(search, R.id.search_do_btn));
	}

	/**
	 * Fills both fields, even with empty text, and presses login; callers then read the toast or
	 * wait for the screen to finish.
	 */
	private static void logIn(LoginActivity login, String username, String password) {
		type(login, R.id.login_username_et, username);
		type(login, R.id.login_password_et, password);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	/**
	 * Resolves a string resource through the test context, so expected toasts match the app's own
	 * text.
	 */
	private String str(int id) {
		return context.getString(id);
	}
}
