/*
 * Loads the help list from the server and shows it in a PinnedSectionListView grouped by category,
 * with a title-bar button that opens StudyAppActivity. The HELP_LIST request is sent without
 * parameters; myHanleMessage parses the JSON reply into HelpBean objects with mGson, flattens them
 * through getHelpBeans into category rows (type 0) and question rows (type 1), and appends those
 * rows to HelpListAdapter.
 */
package com.privirix.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.base.BaseException;
import com.privirix.bean.HelpBean;
import com.privirix.bean.HelpListBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.HelpListAdapter;
import com.privirix.ui.view.PinnedSectionListView;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 */
@SuppressLint("NewApi")
public class HelpActivity extends BaseActivity {

	private TextView rightBtn;
	private PinnedSectionListView listLv;

	private HelpListAdapter helpListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help);
		super.onCreate(savedInstanceState);
		// Sent after super.onCreate, so the reply can go to helpListAdapter, which initViews
		// creates.
		loadDataList();
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_tv_titletextView))
				.setText(getString(R.string.title_activity_help));
		rightBtn = (TextView) findViewById(R.id.base_title_tv_right_ibutton);
		listLv = (PinnedSectionListView) findViewById(R.id.help_list);
	}

	@Override
	protected void initViews() {
		
		rightBtn.setText(getString(R.string.info_help_teacher));
		
		// Puts the drawable to the left of the button text, with no top, right or bottom
		// drawables.
		rightBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.title_teacher), null, null,null);
		rightBtn.setOnClickListener(this);
		helpListAdapter = new HelpListAdapter(this);
		listLv.setAdapter(helpListAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_tv_right_ibutton:
			startActivity(new Intent(this, StudyAppActivity.class));
			break;

		default:
			break;
		}
	}

	private void loadDataList() {
		DataUtil.getInstance().getData(this, myHandler,
				new RequestAction(Hdata.HELP_LIST, DataLevel.DATA_LEVEL_SER),
				null);
		showLoading();
	}

	@Override
	protected void myHanleMessage(Message msg) {
		Serializable actionObj = msg.getData().getSerializable("action");
		dismissMpDialog();
		switch (msg.what) {
		case AppConstants.GET_DATA_SUCCESS:// 请求成功
			if (msg.obj != null && msg.obj instanceof String
					&& actionObj != null && actionObj instanceof RequestAction) {
				RequestAction action = (RequestAction) actionObj;
				if (Hdata.HELP_LIST.equals(action.getValue())) {
					// The TypeToken keeps the List element type HelpBean, which erasure would
					// otherwise lose for Gson.
					List<HelpBean> helpBeans = mGson.fromJson((String) msg.obj,
							new TypeToken<List<HelpBean>>() {
							}.getType());
					// addListBottom appends, so each successful reply adds rows after any rows
					// already shown.
					helpListAdapter.addListBottom(getHelpBeans(helpBeans));
				}
			}
			break;
		default:
			if (msg.obj != null && msg.obj instanceof BaseException) {
				BaseException e = (BaseException) msg.obj;
				UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
			}
			break;

		}
	}

	/**
	 * 展开为分类(0)与问题条目(1)组成的列表
	 */
	private List<HelpListBean> getHelpBeans(List<HelpBean> helpBeans) {
		// Example: categories A (two questions) and B (one question) become five rows of types 0,
		// 1, 1, 0, 1.
		List<HelpListBean> beans = new ArrayList<HelpListBean>();
		for (HelpBean helpBean : helpBeans) {
			beans.add(new HelpListBean(0, helpBean
					.getName()));
			// A category with an empty question list still gets its header row.
			for (HelpBean.HelpAskBean askBean : helpBean.getHelps()) {
				beans.add(new HelpListBean(1, askBean
						.getTitle(), askBean.getContent()));
			}
		}
		return beans;
	}
}
