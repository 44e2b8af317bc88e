/*
 * Android search screen that shows saved search history and hot keywords from the server, and
 * turns a submitted query into a paged list of shows. The history list is kept newest first,
 * capped at ten, and written to shared preferences as JSON after each change. Network replies come
 * back through myHandler into myHanleMessage, which picks the branch by the request's action
 * value. currentPageIndex, showList and keywordsString together drive refresh, which resets to
 * page 0, and load-more, which fetches the next page. The text-change callback sets isSearch, and
 * isSearch decides whether the action button searches or closes the screen.
 */
package com.privirix.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.privirix.app.AppConstants;
import com.privirix.base.BaseActivity;
import com.privirix.bean.SearchKeywordsListBean;
import com.privirix.bean.ShowBean;
import com.privirix.net.DataLevel;
import com.privirix.net.DataUtil;
import com.privirix.net.Hdata;
import com.privirix.net.RequestAction;
import com.privirix.ui.adapt.DefaultShowListAdapter;
import com.privirix.ui.adapt.HistorySearchListAdapter;
import com.privirix.ui.view.MyEditText;
import com.privirix.ui.view.NListView;
import com.privirix.ui.view.XCFlowLayout;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilSharePreferences;
import com.leo.libs.utils.UtilToast;
import com.lidroid.xutils.exception.BaseException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements MyEditText.TextChangedLinener,
        AdapterView.OnItemClickListener, NListView.IXListViewListener, XCFlowLayout.OnFlowItemClickListener {

    private MyEditText inputEt;

    private TextView doBtn;

    /**
     * Overlay image over the results list, switched between the no-data and no-network pictures or
     * hidden when results exist.
     */
    private ImageView topLayerImageView;

    private LinearLayout searchInfoLayout;

    private LinearLayout historyLayout;

    private RelativeLayout deleteAllBtn;

    private XCFlowLayout hotLayout;

    /**
     * Search history, newest first; each change is saved as JSON under "key_history_search" and
     * then reloaded into the adapter.
     */
    private List<String> historyList;

    private HistorySearchListAdapter historySearchListAdapter;

    private ListView historyLv;

    private RelativeLayout showLayout;

    private NListView showLv;

    private DefaultShowListAdapter<ShowBean> ticketsAdapter;

    /**
     * Results from every page loaded so far for the current query; initData empties it before a
     * new query or a refresh.
     */
    private List<ShowBean> showList;

    private TextView numTv;

    private View numLayout;

    /**
     * 是否正在搜索中
     */
    private boolean isSearch = false;

    /**
     * Zero-based page to request; after each reply it is overwritten with the page number the
     * server returns.
     */
    private int currentPageIndex = 0;

    /**
     * Page size, sent as pageCount and used in the last-page test.
     */
    private int maxCount = 10;

    /**
     * Sent with every search request; in this class it is never changed from its initial value.
     */
    private String cityName = "";

    /**
     * Last query, reused by onRefresh and onLoadMore so paging keeps the same keywords.
     */
    private String keywordsString = "";

    /**
     * Total number of matches reported by the server; it is shown in numTv and used to decide when
     * load-more stops.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search);
        super.onCreate(savedInstanceState);
        // loadData uses historyLayout and historySearchListAdapter, so findViews and initViews
        // must already have run by this point.
        loadData();
    }

    private void loadData() {
        String historyListStr = UtilSharePreferences.getString(this, SP_NAME, "key_history_search", "");
        historyList = mGson.fromJson(historyListStr, new TypeToken<List<String>>() {
        }.getType());
        // If no valid history was saved and parsing gives null, an empty list is used so later add
        // and remove calls work.
        if (historyList == null) {
            historyList = new ArrayList<String>();
        }
        setHistoryData();
        // Hot keyword request; the reply is handled in the GET_KEY_WORDS_LIST branch of
        // myHanleMessage, which calls setHotData.
        DataUtil.getInstance().getData(SearchActivity.this, myHandler,
                new RequestAction(Hdata.GET_KEY_WORDS_LIST, DataLevel.DATA_LEVEL_SER), null);
        showLoading();
    }

    /**
     * 设置历史记录
     */
    private void setHistoryData() {
        // The adapter is cleared and refilled with the whole list, so the view always matches
        // historyList; an empty list hides the section.
        if (historyList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            historySearchListAdapter.clearList();
            historySearchListAdapter.addListBottom(historyList);
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findViews() {
        inputEt = (MyEditText) findViewById(R.id.search_input_et);
        doBtn = (TextView) findViewById(R.id.search_do_btn);
        topLayerImageView = (ImageView) findViewById(R.id.search_lv_top_layer);

        searchInfoLayout = (LinearLayout) findViewById(R.id.search_info_layout);
        historyLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        hotLayout = (XCFlowLayout) findViewById(R.id.search_hot_flowlayout);
        deleteAllBtn = (RelativeLayout) findViewById(R.id.search_delete_all_history_btn);

        showLayout = (RelativeLayout) findViewById(R.id.search_show_layout);
        historyLv = (ListView) findViewById(R.id.search_history_lv);
        showLv = (NListView) findViewById(R.id.search_show_lv);

        numTv = (TextView) findViewById(R.id.nearby_show_num_tv);
        numLayout = findViewById(R.id.no_seach_show_num_layout);
    }

    @Override
    protected void initViews() {
        showList = new ArrayList<ShowBean>();
        doBtn.setOnClickListener(this);
        deleteAllBtn.setOnClickListener(this);
        inputEt.setTextChangedLinener(this);

        historySearchListAdapter = new HistorySearchListAdapter(this);
        historyLv.setAdapter(historySearchListAdapter);

        ticketsAdapter = new DefaultShowListAdapter<ShowBean>(this, false, true);
        showLv.setAdapter(ticketsAdapter);
        historyLv.setOnItemClickListener(this);
        showLv.setOnItemClickListener(this);
        showLv.setPullLoadEnable(true);
        showLv.setPullRefreshEnable(true);
        showLv.setFooterVisible(View.GONE);
        showLv.setXListViewListener(this);
        hotLayout.setOnItemClickListener(this);
    }

    /**
     * 设置热门搜索
     * 
     * @param keywordsList
     */
    private void setHotData(List<SearchKeywordsListBean.Keyword> keywordsList) {
        // Old chips are removed first so that a repeated reply replaces the keywords instead of
        // adding to them.
        hotLayout.removeAllViews();
        List<String> strList = new ArrayList<String>();
        for (SearchKeywordsListBean.Keyword keyword : keywordsList) {
            strList.add(keyword.getKeywords());
        }
        // One params object is passed to every chip, so each gets a 15dp right margin and 5dp top
        // and bottom margins.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = CCTools.dip2px(this, 15); // 水平间距
        lp.topMargin = CCTools.dip2px(this, 5); // 上下间距
        lp.bottomMargin = CCTools.dip2px(this, 5); // 上下间距
        for (String string : strList) {
            TextView view = new TextView(this);
            view.setText(string);
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.bg_secrch_hot_tv);
            hotLayout.addView(view, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // The trimmed input is read, and keywordsString is overwritten on every click, even on the
        // delete buttons.
        String text = inputEt.getText().toString().trim();
        keywordsString = text;
        switch (v.getId()) {
        case R.id.search_do_btn:
            ViewUtil.hideKeyboard(SearchActivity.this, doBtn);
            // isSearch is true whenever the raw input is non-empty, but the check below uses
            // trimmed text; for input "  " the button reads as search yet does nothing.
            if (isSearch) {// 进行搜索
                if (!text.equals("")) {// 如果搜索内容不为空,就搜索
                    addHistoryData(text);
                    // The page is reset to 0 and earlier results are dropped so the new query
                    // starts fresh, and the list scrolls back to the top.
                    initData();
                    showLv.setSelection(0);
                    loadShowList(text);
                }
            } else {// 取消
                finish();
            }
            break;
        case R.id.search_delete_all_history_btn:// 删除所有搜索记录

            historyList.clear();
            UtilSharePreferences.putString(this, SP_NAME, "key_history_search", mGson.toJson(historyList));
            setHistoryData();
            break;
        case R.id.item_search_history_delete_iv:// 删除单挑搜索记录

            // The tag is unboxed to int, so List.remove(int) removes by index rather than by
            // value.
            final int position = (Integer) v.getTag();
            historyList.remove(position);
            UtilSharePreferences.putString(this, SP_NAME, "key_history_search", mGson.toJson(historyList));
            setHistoryData();
            break;
        default:
            break;
        }
    }

    @Override
    public void textChangedLinener(CharSequence s) {
        // Non-empty input labels the button as search; empty input hides the keyboard and turns
        // the button into cancel.
        if (s != null && s.length() > 0) {
            isSearch = true;
            doBtn.setText(getString(R.string.info_search_to_search));
        } else {
            ViewUtil.hideKeyboard(SearchActivity.this, doBtn);
            isSearch = false;
            doBtn.setText(getString(R.string.cancel));
        }
    }

    /**
     * 加载搜索演出列表
     * 
     * @param keywordsString
     */
    private void loadShowList(String keywordsString) {
        this.keywordsString = keywordsString;
        HashMap<String, String> requestParameters = new HashMap<String, String>();
        // currentPage is zero-based here; the first request sends "0" with pageCount "10".
        requestParameters.put("currentPage", String.valueOf(currentPageIndex));
        requestParameters.put("pageCount", String.valueOf(maxCount));
        requestParameters.put("searchTest", keywordsString);
        requestParameters.put("cityName", cityName);
        DataUtil.getInstance().getData(SearchActivity.this, myHandler,
                new RequestAction(Hdata.SEARCH_SHOW_LIST, DataLevel.DATA_LEVEL_SER), requestParameters, true);
        showLoading();
    }

    @Override
    protected void myHanleMessage(Message msg) {
        // The progress dialog is dismissed for every reply, success or failure, before dispatch.
        dismissMpDialog();
        Serializable actionObj = msg.getData().getSerializable("action");
        switch (msg.what) {
        case AppConstants.GET_DATA_SUCCESS:// 服务器获取数据成功
            if (msg.obj != null && msg.obj instanceof String && actionObj != null
                    && actionObj instanceof RequestAction) {
                RequestAction action = (RequestAction) actionObj;
                // Search results and hot keywords share the same success code, so the action value
                // carried in the message bundle tells them apart.
                if (Hdata.SEARCH_SHOW_LIST.equals(action.getValue())) {
                    stopLoading();
                    String showListJson = "";
                    try {
                        JSONObject resultObject = new JSONObject((String) msg.obj);
                        showListJson = resultObject.getString("showList");
                        currentPageIndex = resultObject.getInt("currentPage");
                        totalCount = resultObject.getInt("totalCount");
                        // Example: currentPage 1, maxCount 10, totalCount 18 gives 20 >= 18, so
                        // load-more is turned off; page 0 of 25 gives 10 < 25 and stays on.
                        if ((currentPageIndex + 1) * maxCount >= totalCount) {
                            showLv.setPullLoadEnable(false);
                        }
                    } catch (JSONException e1) {
                        // showListJson stays empty here, so the empty-result branch below runs.
                        e1.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(showListJson)) {
                        List<ShowBean> searchList = mGson.fromJson(showListJson, new TypeToken<List<ShowBean>>() {
                        }.getType());
                        // The new page is appended to the accumulated list, and the whole list is
                        // handed on, so the adapter shows every page loaded so far.
                        showList.addAll(searchList);
                        showTicketsViews(showList);
                    } else {
                        // A missing or empty showList clears the displayed results, even if
                        // earlier pages had loaded.
                        showTicketsViews(null);
                    }
                } else if (Hdata.GET_KEY_WORDS_LIST.equals(action.getValue())) {// 获取热门搜索
                    SearchKeywordsListBean keywordsListBean = mGson.fromJson((String) msg.obj,
                            SearchKeywordsListBean.class);
                    setHotData(keywordsListBean.getKeywordsList());
                }
            }
            break;
        default:
            // Failures carrying a BaseException clear the results, show the no-network image and
            // toast the exception message; any other failure is shown as an empty result.
            if (msg.obj != null && msg.obj instanceof BaseException) {
                BaseException e = (BaseException) msg.obj;
                ticketsAdapter.clearList();
                ticketsAdapter.notifyDataSetChanged();
                topLayerImageView.setImageResource(R.drawable.default_no_net);
                topLayerImageView.setVisibility(View.VISIBLE);
                showLv.setFooterVisible(View.GONE);
                UtilToast.toastCenter(this, e.getMessage(), Toast.LENGTH_LONG);
                stopLoading();
            } else {
                showTicketsViews(null);
                stopLoading();
            }
            break;
        }
    }

    /**
     * 显示演出列表
     * 
     * @param showBeans
     */
    private void showTicketsViews(List<ShowBean> showBeans) {
        // In both branches the history and hot panel is hidden and the results panel is shown.
        searchInfoLayout.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
        if (showBeans != null && showBeans.size() != 0) {
            numLayout.setVisibility(View.VISIBLE);
            // The count shown is the server's totalCount, not the number of rows loaded so far.
            numTv.setText(totalCount + "");
            showLv.setFooterVisible(View.VISIBLE);
            topLayerImageView.setVisibility(View.GONE);
            // The adapter is cleared before the list is added, because callers pass the full
            // accumulated list and not just the new page.
            ticketsAdapter.clearList();
            ticketsAdapter.addListBottom(showBeans);
        } else {
            UtilToast.toastCenter(this, getString(R.string.no_have_data));
            numLayout.setVisibility(View.GONE);
            numTv.setText("0");
            ticketsAdapter.clearList();
            ticketsAdapter.notifyDataSetChanged();
            topLayerImageView.setImageResource(R.drawable.default_no_search_data);
            topLayerImageView.setVisibility(View.VISIBLE);
            showLv.setFooterVisible(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh reruns the last query from page 0 with load-more turned back on.
        initData();
        loadShowList(keywordsString);
    }

    private void initData() {
        currentPageIndex = 0;
        showList.clear();
        showLv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and the server's reply then sets the final
        // value at the currentPage read.
        currentPageIndex++;
        loadShowList(keywordsString);
    }

    private void stopLoading() {
        showLv.stopLoadMore();
        showLv.stopRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
        case R.id.search_history_lv:
            ViewUtil.hideKeyboard(SearchActivity.this, parent);
            // A history tap puts the term in the input, moves it to the front of the history,
            // saves it and runs the search as a refresh.
            String text = historySearchListAdapter.getItem(position);
            inputEt.setText(text);
            keywordsString = text;
            historyList.remove(text);
            historyList.add(0, text);
            UtilSharePreferences.putString(this, SP_NAME, "key_history_search", mGson.toJson(historyList));
            onRefresh();
            break;
        case R.id.search_show_lv:
            // The position is shifted down by one before lookup, so list position 1 maps to the
            // adapter's first item.
            ShowBean showBean = ticketsAdapter.getItem(position - 1);
            if (showBean != null && showBean instanceof ShowBean) {
                Intent intent = new Intent(this, ShowDetailActivity.class);
                intent.putExtra("key_show_id", showBean.getId());
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 将搜索内容添加到历史记录
     * 
     * @param text
     */
    private void addHistoryData(String text) {
        // An existing term moves to the front and the size stays the same; a new term is inserted
        // at the front, and if that makes 11 entries the oldest, last one is dropped to keep 10.
        if (historyList.contains(text)) {
            historyList.remove(text);
            historyList.add(0, text);
        } else {
            historyList.add(0, text);
            if (historyList.size() > 10) {
                historyList.remove(historyList.size() - 1);
            }
        }
        UtilSharePreferences.putString(this, SP_NAME, "key_history_search", mGson.toJson(historyList));
    }

    @Override
    public void onFlowItemClick(View parent, View view) {
        // A hot keyword chip acts like a typed search: it fills the input, updates the history and
        // runs a refresh with that term.
        String text = ((TextView) view).getText().toString().trim();
        ViewUtil.hideKeyboard(SearchActivity.this, parent);
        inputEt.setText(text);
        keywordsString = text;
        addHistoryData(text);
        onRefresh();
    }

    @Override
    public void doSearchKey() {
        // The keyboard's search action takes the same path as the button, so it also closes the
        // screen when isSearch is false.
        onClick(doBtn);
    }
}
