/*
 * Shows a tabbed message center. Tab 0 lists the user's messages, tab 2 lists the user's
 * questions, and tab 1 only changes the highlighting and hides the title button. Both list tabs
 * share one pull-to-refresh list, whose adapter is swapped on tab change, and they share the
 * paging state: onRefresh resets the page to 0 and clears that tab's list, onLoadMore requests the
 * next page, and myHanleMessage appends each response and advances currentPage. Long-pressing a
 * message and picking delete, or tapping the title button to delete all, sends a delete request.
 * Its response edits the local list using the deleteMessage and isDeleteAll fields set beforehand.
 */
package com.privirix.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.bean.AskBean;
import com.privirix.bean.MessageListBean;
import com.privirix.bean.MyAskListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.MyAskListAdapter;
import com.privirix.ui.adapt.MyMsgListAdapter;
import com.privirix.ui.view.NListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.exception.BaseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 消息中心
 * </pre>
 */
public class MsgCenterActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, NListView.IXListViewListener {
	private NListView msgCencerLv;
	private TextView titleRightBtn;
	private List<AskBean> myAskList;

	private List<MessageListBean.HMMessage> messageList;
	private List<TextView> tabList;
	private MyMsgListAdapter<MessageListBean.HMMessage> msgListAdapter;

	private MyAskListAdapter myAskListAdapter;

	/**
	 * Index of the highlighted tab: 0 messages, 1 chat, 2 questions. setTab stores only these
	 * three values, and onRefresh and onLoadMore choose what to load from it.
	 */
	private int selectId = 0;
	/**
	 * Page size sent as pageCount with every list request.
	 */
	private int pageCount = 5;
	/**
	 * Page to request next, shared by both list tabs. It is 0 after a refresh or an empty
	 * response, otherwise the server's currentPage plus one.
	 */
	private int currentPage = 0;

	/**
	 * Message picked by a long press. The delete response removes it from messageList and then
	 * clears it; delete-all sets it to null first.
	 */
	private MessageListBean.HMMessage deleteMessage;
	/**
	 * Set by the delete-all button and cleared only when a single delete is chosen from the menu,
	 * so the delete response knows whether to empty the whole list.
	 */
	private boolean isDeleteAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msg_center);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		TextView titleTextView = (TextView) findViewById(R.id.base_title_tv_titletextView);
		titleTextView.setText(getString(R.string.title_activity_msg_cencer));
		titleRightBtn = (TextView) findViewById(R.id.base_title_tv_right_ibutton);
		msgCencerLv = (NListView) findViewById(R.id.msg_center_list);
	}

	@Override
	protected void initViews() {
		tabList = new ArrayList<TextView>();
		TextView msgBtn = (TextView) findViewById(R.id.msg_center_msg_btn);
		TextView chatBtn = (TextView) findViewById(R.id.msg_center_chat_btn);
		TextView askBtn = (TextView) findViewById(R.id.msg_center_ask_btn);

		msgBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		askBtn.setOnClickListener(this);

		tabList.add(msgBtn);
		tabList.add(chatBtn);
		tabList.add(askBtn);

		titleRightBtn.setText(getString(R.string.msg_center_delete_all));
		titleRightBtn.setOnClickListener(this);

		messageList = new ArrayList<MessageListBean.HMMessage>();
		msgListAdapter = new MyMsgListAdapter<MessageListBean.HMMessage>(this);

		myAskList = new ArrayList<AskBean>();
		myAskListAdapter = new MyAskListAdapter(this);

		msgCencerLv.setPullLoadEnable(true);
		msgCencerLv.setFooterVisible(View.VISIBLE);
		msgCencerLv.setPullRefreshEnable(true);
		msgCencerLv.setXListViewListener(this);
		msgCencerLv.setOnItemLongClickListener(this);

		// Opening on tab 0 also binds the message adapter and starts the first load through
		// onRefresh.
		setTab(0);
	}

	/**
	 * Highlights the tab and binds its list. Out-of-range values leave this.selectId and the
	 * highlight unchanged, while the switch below reads the parameter, so they reach the default
	 * case and change nothing else.
	 */
	private void setTab(int selectId) {
		if (selectId == 0 || selectId == 1 || selectId == 2) {
			this.selectId = selectId;
		}
		for (int i = 0; i < tabList.size(); i++) {
			if (i == this.selectId) {

				tabList.get(i).setTextColor(getResources().getColor(com.leo.libs.R.color.white));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_selected);
			} else {
				tabList.get(i).setTextColor(getResources().getColor(R.color.table_text_darkgray));
				tabList.get(i).setBackgroundResource(R.drawable.view_table_btn_normal);

			}
		}

		switch (selectId) {
			case 0:
				titleRightBtn.setVisibility(View.VISIBLE);
				msgCencerLv.setAdapter(msgListAdapter);
				onRefresh();
				break;
			// The chat tab neither swaps the adapter nor loads, so the list keeps showing the
			// previous tab's rows.
			case 1:
				titleRightBtn.setVisibility(View.GONE);
				break;
			case 2:
				titleRightBtn.setVisibility(View.GONE);
				msgCencerLv.setAdapter(myAskListAdapter);
				onRefresh();
				break;

			default:
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_center_msg_btn:
				setTab(0);
				break;
			case R.id.msg_center_chat_btn:
				setTab(1);
				break;
			case R.id.msg_center_ask_btn:
				setTab(2);
				break;
			case R.id.base_title_tv_right_ibutton:
				// A null message means delete all: no id is sent and isDeleteAll is set.
				deleteMsgInActivity(null);
				break;
			default:
				break;
		}
	}

	/**
	 * 加载消息列表
	 */
	private void loadMessage() {
		// Without a login nothing is sent and no loading dialog appears.
		if (isLogined()) {

			HashMap<String, String> requestParameters = new HashMap<String, String>();
			requestParameters.put("userId", loginResultBean.getId());
			// Example: on the first load currentPage is 0; if the server answers with currentPage
			// 0, the next onLoadMore sends currentPage 1 with the same pageCount of 5.
			requestParameters.put("pageCount", pageCount + "");
			requestParameters.put("currentPage", currentPage + "");

			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_MESSAGE_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);

			showLoading();
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param message
	 */
	private void deleteMsgInActivity(MessageListBean.HMMessage message) {
		// Sends the delete request only; the local list changes when the success response arrives
		// in myHanleMessage.
		HashMap<String, String> requestParameters = new HashMap<String, String>();
		requestParameters.put("userId", loginResultBean.getId());
		if (message != null) {
			requestParameters.put("id", message.getId() + "");
		} else {
			isDeleteAll = true;
			deleteMessage = null;
		}

		DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.DELETE_MESSAGE, DataLevel.DATA_LEVEL_SER), requestParameters, true);
	}

	/**
	 * 加载我的问答列表
	 */
	private void loadMyAskList() {
		if (isLogined()) {

			HashMap<String, String> requestParameters = new HashMap<String, String>();
			// Unlike loadMessage, no userId is put in this request.
			requestParameters.put("pageCount", pageCount + "");
			requestParameters.put("currentPage", currentPage + "");

			DataUtil.getInstance().getData(this, myHandler, new RequestAction(Hdata.GET_QUESTION_LIST, DataLevel.DATA_LEVEL_SER), requestParameters);

			showLoading();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		Serializable actionObj = msg.getData().getSerializable("action");
		// The dialog is dismissed for every response, success or failure, before branching.
		dismissMpDialog();
		RequestAction action = null;
		switch (msg.what) {
			case AppConstants.GET_DATA_SUCCESS:
				if (msg.obj != null && msg.obj instanceof String) {

					if (actionObj != null && actionObj instanceof RequestAction) {
						action = (RequestAction) actionObj;
						if (Hdata.GET_MESSAGE_LIST.equals(action.getValue())) {
							MessageListBean messageListBean = null;
							if (msg.obj != null) {
								messageListBean = mGson.fromJson((String) msg.obj, MessageListBean.class);
							}

							// A body that parses to null ends paging for the message tab, but the
							// footer stays visible.
							if (messageListBean == null) {
								UtilToast.showToast(this, R.string.no_have_msg);
								currentPage = 0;
								msgCencerLv.setPullLoadEnable(false);
							} else {
								// Pages accumulate: the new page is appended to messageList and
								// the whole list is handed to the adapter again.
								messageList.addAll(messageListBean.getMessageList());
								currentPage = messageListBean.getCurrentPage() + 1;
							}
							showMsgViews(messageList);

							stopLoadAnimation();
						} else if (Hdata.DELETE_MESSAGE.equals(action.getValue())) {

							if (messageList != null && deleteMessage != null && messageList.size() > 0) {
								// List.remove drops the first element equal to the long-pressed
								// message.
								messageList.remove(deleteMessage);
								deleteMessage = null;
								System.out.println("不是删除全部");
							}
							// After delete-all the list is emptied, whatever was removed above.
							if (isDeleteAll) {
								System.out.println("是删除全部");
								messageList.clear();
							}

							if (messageList.size() > 0) {
								msgListAdapter.clearList();
								msgListAdapter.addListBottom(messageList);
								msgListAdapter.notifyDataSetChanged();
							} else {
								showMsgViews(null);
							}

							UtilToast.showToast(this, R.string.delete_msg_success);

						}
						/**
						 * 加载问答成功，处理刷新动画
						 */
						else if (Hdata.GET_QUESTION_LIST.equals(action.getValue())) {
							MyAskListBean myAskListBean = null;
							if (msg.obj != null) {
								myAskListBean = mGson.fromJson((String) msg.obj, MyAskListBean.class);
							}

							// An empty page or no parsed body ends paging and also hides the
							// footer, unlike the message tab, which keeps the footer.
							if (myAskListBean != null && myAskListBean.getShowList().size() > 0) {
								myAskList.addAll(myAskListBean.getShowList());
								currentPage = myAskListBean.getCurrentPage() + 1;
							} else {
								UtilToast.showToast(this, R.string.no_have_msg);
								currentPage = 0;
								msgCencerLv.setPullLoadEnable(false);
								msgCencerLv.setFooterVisible(View.GONE);
							}
							showAskViews(myAskList);
							stopLoadAnimation();
						}
					}
				}
				break;
			default:
				// Every result other than success lands here, and the server's exception text is
				// shown when present.
				if (msg.obj != null && msg.obj instanceof BaseException) {
					BaseException baseException = (BaseException) msg.obj;
					UtilToast.toastCenter(this, baseException.getMessage(), Toast.LENGTH_LONG);
				}
				if (actionObj != null && actionObj instanceof RequestAction) {
					action = (RequestAction) actionObj;
					// For the two list requests the list is shown empty and the refresh and
					// load-more animations stop; a failed delete changes no list.
					if (Hdata.GET_MESSAGE_LIST.equals(action.getValue())) {
						showMsgViews(null);
						// 加载消息失败，处理刷新动画
						stopLoadAnimation();
					}
					// 加载问答失败，处理刷新动画
					else if (Hdata.GET_QUESTION_LIST.equals(action.getValue())) {
						showAskViews(null);
						stopLoadAnimation();
					}
				}
				break;
		}
	}

	/**
	 * 显示消息列表
	 * 
	 * @param messageList
	 */
	private void showMsgViews(List<MessageListBean.HMMessage> messageList) {
		// The list parameter shadows the field. With nothing to show, the adapter is emptied and
		// redrawn; otherwise it is refilled from the given list, and notifyDataSetChanged is
		// called only on the empty path.
		if (messageList == null || messageList.size() == 0) {
			msgListAdapter.clearList();
			msgListAdapter.notifyDataSetChanged();
			return;
		}

		msgCencerLv.setVisibility(View.VISIBLE);
		msgListAdapter.clearList();
		msgListAdapter.addListBottom(messageList);
	}

	/**
	 * 显示问答列表
	 * 
	 * @param askBeanList
	 */
	private void showAskViews(List<AskBean> askBeanList) {
		if (askBeanList == null || askBeanList.size() == 0) {
			myAskListAdapter.clearList();
			myAskListAdapter.notifyDataSetChanged();
			return;
		}

		myAskListAdapter.clearList();
		myAskListAdapter.addListBottom(askBeanList);
	}

	/**
	 * 停止刷新动画
	 */
	private void stopLoadAnimation() {
		msgCencerLv.stopLoadMore();
		msgCencerLv.stopRefresh();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Only message rows open the delete menu; other items, such as question rows, return false
		// so the long press is not consumed.
		if (!(parent.getAdapter().getItem(position) instanceof MessageListBean.HMMessage)) {
			return false;
		}
		deleteMessage = (MessageListBean.HMMessage) parent.getAdapter().getItem(position);
		openOptionsMenu();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.message_center, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

			case R.id.msg_cencer_delete:
				// Without a break this falls through to the cancel case, so both options return
				// true without calling super. With no long-pressed message nothing is deleted.
				if (deleteMessage != null) {
					isDeleteAll = false;
					deleteMsgInActivity(deleteMessage);
				}
			case R.id.msg_cencer_canel:
				break;

			default:

				// Items not handled here go to the base class.
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	/**
	 * 加载新的数据也就是第一页的数据次日页数为0
	 */
	@Override
	public void onRefresh() {
		// A refresh restarts paging: page 0, the visible and backing lists cleared, and load-more
		// and its footer re-enabled, since an earlier empty response may have turned them off.
		currentPage = 0;
		switch (selectId) {
			case 0:
				showMsgViews(null);
				messageList.clear();
				msgCencerLv.setPullLoadEnable(true);
				msgCencerLv.setFooterVisible(View.VISIBLE);
				loadMessage();
				break;
			case 2:
				showAskViews(null);
				myAskList.clear();
				msgCencerLv.setPullLoadEnable(true);
				msgCencerLv.setFooterVisible(View.VISIBLE);
				loadMyAskList();
				break;

			default:
				break;
		}
	}

	@Override
	public void onLoadMore() {
		// Requests the page stored in currentPage by the last response; tab 1 loads nothing.
		switch (selectId) {
			case 0:
				loadMessage();
				break;
			case 2:
				loadMyAskList();
				break;

			default:
				break;
		}
	}

}
