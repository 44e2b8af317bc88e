/*
 * Drives the contact and delivery-address screens end to end under Robolectric: each test logs in
 * through the shared base helpers, taps views, types into fields and waits for replies, then
 * checks toasts, list rows and what the server stores. Contact tests fill in the user's own record
 * first, so the server's contact list already holds one entry and the screen shows the user's own
 * card on top. Address tests open the province, city and district wheels in that order and wait
 * for each reply before opening the next wheel. Forms opened from a list are reached while the
 * list controller is paused, and the list is resumed after the form finishes so the change can be
 * checked there.
 */
package com.privirix.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.dorvotix.ui.R;
import com.lorvetia.bopan.WheelView;
import com.privirix.JobTestBase;
import com.privirix.bean.AddressBean;
import com.privirix.bean.ContacterBean;
import com.privirix.ui.AddressInfoActivity;
import com.privirix.ui.ContactInfoActivity;
import com.privirix.ui.MyAddressActivity;
import com.privirix.ui.MyContacterActivity;
import com.privirix.ui.SelectContacterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Ticket-holder contacts (list, add, edit, delete) and delivery addresses (add
 * through the province/city/district wheels, set default, delete), each with the input the code
 * refuses.
 */
public class ContactsAddressesJobTest extends JobTestBase {

	/** 本人证件号（校验码合法） */
	private static final String SELF_IDCARD = "11010519491231002X";

	/**
	 * Runs a contact through add, edit and delete, checking the masked ID card in the list and the
	 * student fields stored on the server.
	 */
	@Test
	public void addEditAndDeleteAContact() throws Exception {
		String userId = loginWithOwnRecord("13900000001");
		// The first 17 digits get their matching check character, so the form's ID-card check
		// accepts the number.
		String idcard = idcard("44030519900101123");
		ActivityController<MyContacterActivity> list = Robolectric.buildActivity(MyContacterActivity.class).setup();
		MyContacterActivity contacts = list.get();
		waitFor("own card", () -> "王明".equals(text(contacts, R.id.my_contact_self_name_tv)));
		// The masked form keeps the first four and last four characters of the 18: for SELF_IDCARD
		// that gives 1101, then ****, then 002X.
		assertEquals("1101****002X", text(contacts, R.id.my_contact_self_idcard_tv));

		// 添加
		contacts.findViewById(R.id.base_title_right_ibutton).performClick();
		// Pausing here and resuming after the form closes gives the list an onResume, and the
		// waitFor on the row count relies on that.
		list.pause();
		ContactInfoActivity add = next(contacts, ContactInfoActivity.class);
		assertEquals("添加", text(add, R.id.contact_info_submit_btn));
		type(add, R.id.contact_info_name_et, "李四");
		type(add, R.id.contact_info_idcard_et, idcard);
		add.findViewById(R.id.contact_info_submit_btn).performClick();
		waitFor("contact added", add::isFinishing);
		assertTrue(ShadowToast.showedToast("添加成功"));
		list.resume();
		ListView lv = (ListView) contacts.findViewById(R.id.my_contact_contact_list_lv);
		waitFor("contact listed", () -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("李四", text(row, R.id.item_my_contact_list_name_tv));
		// substring(14) of the 18-character number is its last four characters, which is how the
		// row masks the card.
		assertEquals("4403****" + idcard.substring(14), text(row, R.id.item_my_contact_list_idcard_tv));

		// 修改：点一行，改名并补上学生信息
		lv.performItemClick(row, 0, 0);
		list.pause();
		ContactInfoActivity edit = next(contacts, ContactInfoActivity.class);
		assertEquals("修改", text(edit, R.id.contact_info_submit_btn));
		assertEquals(idcard, text(edit, R.id.contact_info_idcard_et));
		type(edit, R.id.contact_info_name_et, "李思");
		type(edit, R.id.contact_info_school_et, "北京大学");
		type(edit, R.id.contact_info_studentNo_et, "2019001");
		edit.findViewById(R.id.contact_info_submit_btn).performClick();
		waitFor("contact updated", edit::isFinishing);
		assertTrue(ShadowToast.showedToast("修改成功"));
		list.resume();
		waitFor("new name listed", () -> lv.getAdapter().getCount() == 1
				&& "李思".equals(((ContacterBean) lv.getAdapter().getItem(0)).getRealname()));
		// Index 1 because the user's own record is already the first entry on the server; the
		// assertion at 133 shows that the count is 1 before any contact is added.
		JSONObject stored = contactsOnServer(userId).getJSONObject(1);
		assertEquals("北京大学", stored.getString("school"));
		assertEquals("2019001", stored.getString("studentCard"));

		// 删除：长按，确认
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除该联系人吗？", text(confirm.findViewById(R.id.show_2_btn_dialog_msg_tv)));
		confirm.findViewById(R.id.dialog_rightbutton).performClick();
		waitFor("contact deleted", () -> ShadowToast.showedToast("联系人已删除"));
		assertEquals(0, lv.getAdapter().getCount());
		// Only the user's own record is left on the server after the delete.
		assertEquals(1, contactsOnServer(userId).length());
	}

	/**
	 * Each refused submit leaves only a toast: the form stays open and nothing reaches the server.
	 */
	@Test
	public void contactFormRefusesMissingNameBadIdcardAndHalfStudentData() throws Exception {
		String userId = loginWithOwnRecord("13900000002");
		MyContacterActivity contacts = Robolectric.buildActivity(MyContacterActivity.class).setup().get();
		waitFor("own card", () -> "王明".equals(text(contacts, R.id.my_contact_self_name_tv)));
		contacts.findViewById(R.id.base_title_right_ibutton).performClick();
		ContactInfoActivity add = next(contacts, ContactInfoActivity.class);
		View submit = add.findViewById(R.id.contact_info_submit_btn);

		type(add, R.id.contact_info_idcard_et, idcard("44030519900101123"));
		submit.performClick();
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

		type(add, R.id.contact_info_name_et, "李四");
		type(add, R.id.contact_info_school_et, "北京大学");
		// A school without a student number is refused, so both student fields must be given
		// together or both left empty.
		submit.performClick();
		assertEquals("请输入学生证号", ShadowToast.getTextOfLatestToast());

		type(add, R.id.contact_info_school_et, "");
		// 校验码错一位
		String wrong = idcard("44030519900101123");
		// Replaces the last character with one that is sure to differ: '2' if it was '1',
		// otherwise '1'. The checksum then fails while the length and digits stay valid.
		type(add, R.id.contact_info_idcard_et, wrong.substring(0, 17) + (wrong.charAt(17) == '1' ? '2' : '1'));
		submit.performClick();
		assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

		// Running every pending main-looper task first means no delayed submit can finish the
		// screen or add a contact after the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(add.isFinishing());
		assertEquals(1, contactsOnServer(userId).length());
	}

	/**
	 * SelectContacterActivity returns the chosen person to its caller instead of opening an edit
	 * form.
	 */
	@Test
	public void anOrderScreenPicksAContactFromTheList() throws Exception {
		String userId = loginWithOwnRecord("13900000006");
		String idcard = idcard("51010719850615234");
		// The contact is added straight through the service, so the list shows two rows: the
		// user's own card at position 0 and this contact at position 1.
		post("addIdCard.json", "id", userId, "realname", "李四", "idcard", idcard, "school", "", "studentCard", "");
		SelectContacterActivity select = Robolectric.buildActivity(SelectContacterActivity.class).setup().get();
		ListView lv = (ListView) select.findViewById(R.id.my_contact_contact_list_lv);
		waitFor("contacts listed", () -> lv.getAdapter().getCount() == 2);
		assertEquals("选择观演人", text(select, R.id.base_title_titletextView));
		assertEquals("王明", text(lv.getAdapter().getView(0, null, lv), R.id.item_my_contact_list_name_tv));

		// Tapping position 1 picks the added contact rather than the user's own card; the screen
		// must finish at once with RESULT_OK and the person as JSON under personJson.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		JSONObject person = new JSONObject(result.getStringExtra("personJson"));
		assertEquals("李四", person.getString("realname"));
		assertEquals(idcard, person.getString("idcard"));
	}

	@Test
	public void addAnAddressThroughTheWheelsSetItDefaultAndDeleteTheOld() throws Exception {
		loginAs("13900000003", "123456");
		// The first address added through the service; the test later checks that it is the row
		// left in position 1 and deletes it.
		String oldId = new JSONObject(post("addMyAddress.json", "realname", "王明", "mobile", "13900000003",
				"address", "长安街1号", "areaId", "110101")).getString("id");
		ActivityController<MyAddressActivity> list = Robolectric.buildActivity(MyAddressActivity.class).setup();
		MyAddressActivity addresses = list.get();
		ListView lv = (ListView) addresses.findViewById(R.id.my_address_list_lv);
		waitFor("address list", () -> lv.getAdapter().getCount() == 1);

		addresses.findViewById(R.id.base_title_right_ibutton).performClick();
		list.pause();
		AddressInfoActivity info = next(addresses, AddressInfoActivity.class);
		assertEquals("新增收货地址", text(info, R.id.base_title_titletextView));
		// Waits for the province reply before the first wheel is opened; each later waitLoaded
		// does the same for the city and district lists that the previous pick requests.
		waitLoaded();
		// 种子数据：广东(第3个) → 深圳市(第2个) → 南山区(第2个)
		pick(info, R.id.address_info_province_tv, 2);
		assertEquals("广东", text(info, R.id.address_info_province_tv));
		waitLoaded();
		pick(info, R.id.address_info_city_tv, 1);
		assertEquals("深圳市", text(info, R.id.address_info_city_tv));
		waitLoaded();
		pick(info, R.id.address_info_area_tv, 1);
		assertEquals("南山区", text(info, R.id.address_info_area_tv));
		type(info, R.id.address_info_name_et, "李四");
		type(info, R.id.address_info_mobile_et, "13712345678");
		type(info, R.id.address_info_address_et, "科技园1号");
		info.findViewById(R.id.address_info_save_btn).performClick();
		waitFor("address saved", info::isFinishing);

		list.resume();
		waitFor("new address listed", () -> lv.getAdapter().getCount() == 2);
		AddressBean added = (AddressBean) lv.getAdapter().getItem(1);
		// The full address joins province, city, district and street with no separators.
		assertEquals("广东深圳市南山区科技园1号", added.getFullAddress());
		assertEquals("0", added.getIsDefault());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("137****5678", text(row, R.id.item_address_list_mobile_tv));
		// The default badge is kept in the layout but hidden on non-default rows, so the test
		// expects INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.item_address_list_default_address_btn).getVisibility());

		// 长按新地址 → 设为默认：它排到第一个并带“默认”
		longPress(lv, 1);
		// 长按弹出的就是这个菜单（Robolectric 不画菜单面板，点菜单项用 clickMenuItem）
		Menu menu = new PopupMenu(addresses, lv).getMenu();
		// Filling a fresh PopupMenu menu through onCreateOptionsMenu lets the test check the item
		// titles the activity supplies.
		addresses.onCreateOptionsMenu(menu);
		assertEquals("设为默认", menu.findItem(R.id.my_address_list_set_default).getTitle().toString());
		assertEquals("删除", menu.findItem(R.id.my_address_list_delete).getTitle().toString());
		assertTrue(shadowOf(addresses).clickMenuItem(R.id.my_address_list_set_default));
		// Setting a default must reorder the list so the new default is at position 0, with
		// isDefault "1".
		waitFor("new default on top", () -> lv.getAdapter().getCount() == 2
				&& added.getId().equals(((AddressBean) lv.getAdapter().getItem(0)).getId())
				&& "1".equals(((AddressBean) lv.getAdapter().getItem(0)).getIsDefault()));
		assertTrue(ShadowToast.showedToast("已设为默认地址"));
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv)
				.findViewById(R.id.item_address_list_default_address_btn).getVisibility());

		// 长按旧地址 → 删除
		longPress(lv, 1);
		// After the reorder the old address is at position 1, and the next long press selected it.
		assertEquals(oldId, ((AddressBean) lv.getAdapter().getItem(1)).getId());
		assertTrue(shadowOf(addresses).clickMenuItem(R.id.my_address_list_delete));
		waitFor("old address deleted", () -> ShadowToast.showedToast("地址已删除"));
		assertEquals(1, lv.getAdapter().getCount());
		JSONArray onServer = new JSONObject(post("myAddressList.json")).getJSONArray("myAddressList");
		assertEquals(1, onServer.length());
		assertEquals(added.getId(), onServer.getJSONObject(0).getString("id"));

		// 删除后没有选中的地址：菜单里再点删除或设为默认，什么也不做
		assertTrue(shadowOf(addresses).clickMenuItem(R.id.my_address_list_delete));
		assertTrue(shadowOf(addresses).clickMenuItem(R.id.my_address_list_set_default));
		assertEquals(1, lv.getAdapter().getCount());
	}

	/**
	 * Checks are made in field order: name, then mobile, then province, city and district. Each
	 * refusal shows its own toast.
	 */
	@Test
	public void addressFormRefusesMissingNameBadMobileAndNoDistrict() throws Exception {
		loginAs("13900000004", "123456");
		AddressInfoActivity info = Robolectric.buildActivity(AddressInfoActivity.class).setup().get();
		waitLoaded();
		View save = info.findViewById(R.id.address_info_save_btn);

		type(info, R.id.address_info_mobile_et, "13712345678");
		save.performClick();
		assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());

		type(info, R.id.address_info_name_et, "李四");
		// Seven digits is too short for the mobile check, so the save is refused.
		type(info, R.id.address_info_mobile_et, "1371234");
		save.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(info, R.id.address_info_mobile_et, "13712345678");
		type(info, R.id.address_info_address_et, "科技园1号");
		// 区县要等城市选好才打得开
		info.findViewById(R.id.address_info_area_tv).performClick();
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		pick(info, R.id.address_info_province_tv, 2);
		waitLoaded();
		save.performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		pick(info, R.id.address_info_city_tv, 1);
		waitLoaded();
		save.performClick();
		assertEquals("请选择区县", ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(info.isFinishing());
		// The address list on the server must still be empty after every refusal.
		assertEquals(0, new JSONObject(post("myAddressList.json")).getJSONArray("myAddressList").length());
	}

	/**
	 * The first address added becomes the default. The second is removed on the server behind the
	 * screen's back, so the client's delete is refused.
	 */
	@Test
	public void theDefaultAddressCannotBeDeletedAndARefusedDeleteKeepsTheList() throws Exception {
		loginAs("13900000005", "123456");
		post("addMyAddress.json", "realname", "王明", "mobile", "13900000005", "address", "长安街1号", "areaId", "110101");
		String goneId = new JSONObject(post("addMyAddress.json", "realname", "李四", "mobile", "13712345678",
				"address", "科技园1号", "areaId", "440305")).getString("id");
		MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		ListView lv = (ListView) addresses.findViewById(R.id.my_address_list_lv);
		waitFor("address list", () -> lv.getAdapter().getCount() == 2);

		// Position 0 is the default address, and deleting it is refused on the client with a
		// toast.
		longPress(lv, 0);
		shadowOf(addresses).clickMenuItem(R.id.my_address_list_delete);
		assertEquals("默认地址不能删除", ShadowToast.getTextOfLatestToast());

		// 另一处已删掉的地址：服务器拒绝，提示其原因，列表保持原样
		post("deleteMyAddress.json", "id", goneId);
		longPress(lv, 1);
		shadowOf(addresses).clickMenuItem(R.id.my_address_list_delete);
		waitFor("refusal shown", () -> ShadowToast.showedToast("地址不存在"));
		// A refused delete must not reload or empty the list: both rows stay, and neither the
		// no-data layout nor its toast appears.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, addresses.findViewById(R.id.my_address_list_no_data_layout).getVisibility());
		assertFalse(ShadowToast.showedToast("暂无数据"));
	}

	/** Logs in and fills the user's own name and ID card, so the list shows no "fill in" prompt. */
	private String loginWithOwnRecord(String mobile) throws Exception {
		// Every test account uses the same password; the returned login JSON supplies the user id.
		String userId = loginAs(mobile, "123456").getString("id");
		post("updateInfo.json", "id", userId, "realname", "王明", "idcard", SELF_IDCARD);
		return userId;
	}

	private JSONArray contactsOnServer(String userId) throws Exception {
		// The server returns the user's own record and the contacts together under
		// memberContactList.
		return new JSONObject(post("listUserIdCard.json", "id", userId)).getJSONArray("memberContactList");
	}

	/** The 18-digit ID card with its ISO 7064 MOD 11-2 check character. */
	private static String idcard(String first17) {
		// One weight for each of the 17 leading digits; each digit character minus '0' gives its
		// numeric value.
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (first17.charAt(i) - '0') * weights[i];
		}
		// The sum modulo 11 picks the check character from the lookup string, so a remainder of 0
		// gives '1' and a remainder of 2 gives 'X'.
		return first17 + "10X98765432".charAt(sum % 11);
	}

	/** Opens a wheel by tapping its field, turns it to the given row and taps "完成". */
	private static void pick(Activity activity, int fieldId, int row) {
		activity.findViewById(fieldId).performClick();
		// The wheel is read from the latest popup window the application has shown, so the tap on
		// the field must open it synchronously.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no wheel opened", popup);
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		((WheelView) content.findViewById(com.lorvetia.bopan.R.id.win_single_wheel_left)).setCurrentItem(row);
		content.findViewById(com.lorvetia.bopan.R.id.win_single_wheel_complete_button).performClick();
		// Tapping complete must close the popup, which is when the field takes the chosen text.
		assertFalse(popup.isShowing());
	}

	/** Waits until the loading dialog shown last has been dismissed by the reply. */
	private static void waitLoaded() {
		// The dialog is captured once, so a later loading dialog is not waited on; if no dialog
		// was ever shown, the wait passes at once.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("reply", () -> loading == null || !loading.isShowing());
	}

	private static void longPress(ListView lv, int position) {
		// The long-click listener is called directly with a fresh row view, and the position is
		// passed as the row id too.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(position, null, lv), position, position);
	}
}
