/*
 * Lets the user pick one or several of their companies from a paged server list and returns the
 * picks to the caller as JSON text under "info". onCreate reads the options, builds the list and
 * requests page 1; every request goes through mycompanyList, whose response the shared
 * asyncHttpResponseHandler posts to mHandler, and flushListShow then merges the rows into _data
 * and resets the selection flags. Item clicks flip entries in _selected and pass the array to the
 * adapter, and ok_click gathers the flagged rows. Pull-to-refresh and load-more from the XListView
 * run after a 200 ms delay and use the same request path, and an OK result from the add screen
 * reloads page 1.
 */
package com.dorratra.hybsc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import nick.common.ConfigInfo;
import nick.common.util.HttpUtil;
import nick.common.util.InfoKeeper;
import nick.common.util.ShowUtils;
import nick.common.view.TopView;
import nick.common.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMyComActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Message code that mHandler treats as a company list response; mycompanyList stores it in
     * _what before each request.
     */
    private static final int Handler_Message_mycompanyList_ok = 201;

    /**
     * Request code for the add-company screen; an OK result under it reloads the list in
     * onActivityResult.
     */
    public static final int RequestCode_to_MyCompanyActivity = 101;
    public static final int RequestCode_to_ShowMyCompanyActivity = 102;

    private TopView topView;
    private XListView listView;

    private LinearLayout bodyLinearLayout;
    private LinearLayout nullLinearLayout;

    private JSONObject userInfo;
    private ChooseMyComAdapter chooseMyComAdapter = null;
    private JSONArray _data = new JSONArray();
    /**
     * Row flags matched to _data by index; null until the first page with rows arrives, which
     * ok_click treats as nothing picked.
     */
    private boolean _selected[] = null;
    /**
     * _page is the last page whose rows are in _data; _reqPage is the page being asked for and is
     * copied into _page only when its response arrives.
     */
    private int _page = 1;
    private int _reqPage = 1;
    /**
     * Set from the server's "total" and compared against page numbers in loadMoreData and
     * flushListShow, so it is used as the number of pages.
     */
    private int _page_total = 0;
    private int _pageSize = 10;
    private JSONArray comInfo = null;
    private String _comId = null;
    private String _comIds = null;
    /**
     * Defaults to multi-select when the caller passes no "multiSelect" extra.
     */
    private boolean multi_select = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 没有标题
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        this.setContentView(R.layout.choose_my_company);

        userInfo = InfoKeeper.getUserInfo();
        Bundle extras = this.getIntent().getExtras();

        if (extras != null && extras.containsKey("multiSelect")) {
            multi_select = extras.getBoolean("multiSelect"); // 是否可以多选
        }

        // "comInfo" takes precedence; "comId" is read only when "comInfo" is absent.
        if (extras != null && extras.containsKey("comInfo")) { // 公司选择时，判断是否传了提前选择公司的信息
            String tmp = extras.getString("comInfo");
            try {
                comInfo = new JSONArray(tmp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (extras != null && extras.containsKey("comId")) { // 公司选择时，判断是否传了提前选择公司的id
            _comId = extras.getString("comId");
        }

        initView();
        refreshData();
    }

    private void initView() {
        topView = (TopView) this.findViewById(R.id.choose_my_company_top);
        topView.setTitle("选择我的公司");
        topView.setLeftShow(R.drawable.back_button);
        topView.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseMyComActivity.this.setResult(RESULT_CANCELED);
                ChooseMyComActivity.this.finish();
            }
        });

        bodyLinearLayout = (LinearLayout) this.findViewById(R.id.choose_my_company_body);
        nullLinearLayout = (LinearLayout) this.findViewById(R.id.choose_my_company_null);

        listView = (XListView) this.findViewById(R.id.choose_my_company_body_list);
        // Load-more stays off until a first page shows that more pages exist.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占第 0 行
                int pos = position - 1;
                // In single-select mode every flag is cleared before the flip, so the clicked row
                // always ends checked and is the only one checked; in multi-select a second click
                // unchecks it.
                if (!multi_select) {
                    initSelected();
                }
                // The list header occupies position 0, so click position 1 maps to data row 0.
                _selected[pos] = !_selected[pos];
                // After this call the adapter holds the same array as the activity, until the next
                // data refresh gives the adapter a fresh one.
                chooseMyComAdapter.setSelected(_selected);
            }
        });

        chooseMyComAdapter = new ChooseMyComAdapter(this, _data);
        listView.setAdapter(chooseMyComAdapter);
    }

    /** 添加 */
    public void add_click(View v) {
        // The result arrives in onActivityResult, where only RESULT_OK triggers a reload.
        Intent intent = new Intent(this, MyCompanyActivity.class);
        this.startActivityForResult(intent, RequestCode_to_MyCompanyActivity);
    }

    /** 完成 */
    public void ok_click(View v) {
        // _selected is still null when no page with rows has arrived yet.
        if (_selected == null) {
            ShowUtils.showToast(this, "您还未选择任何公司！");
        } else {
            JSONArray jsonArr = new JSONArray();
            try {
                for (int i = 0; i < _selected.length; i++) {
                    if (_selected[i]) {
                        // Picked rows are collected in list order.
                        jsonArr.put(_data.getJSONObject(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonArr.length() > 0) {
                Intent intent = new Intent();
                // Multi-select returns the whole array as a string; single-select returns just the
                // first picked object, e.g. {"companyName":…} rather than [{…}].
                if (multi_select) {
                    intent.putExtra("info", jsonArr.toString());
                } else {
                    try {
                        intent.putExtra("info", jsonArr.getJSONObject(0).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                this.setResult(RESULT_OK, intent);
                this.finish();
            } else {
                ShowUtils.showToast(this, "您还未选择任何公司！");
            }
        }
    }

    private void initSelected() {
        _selected = new boolean[_data.length()];
        for (int i = 0; i < _selected.length; i++) {
            _selected[i] = false;
        }
    }

    /**
     * Asks for page 1. The row list is emptied only when that page arrives, so the list is rebuilt
     * rather than appended to.
     */
    private void refreshData() {
        _reqPage = 1;
        mycompanyList();
    }

    private void loadMoreData() {
        // With _page 2 and three pages, page 3 is requested; on the last page no request is made
        // and onLoad just closes the pull-up footer.
        if (_page < _page_total) {
            _reqPage = _page + 1;
            mycompanyList();
        } else {
            onLoad();
        }
    }

    private void mycompanyList() {
        try {
            RequestParams params = new RequestParams();
            // A missing "userId" throws here and is caught below, so no request is sent.
            String userId = userInfo.getString("userId");
            params.put("userId", userId);
            params.put("page", _reqPage + "");

            HttpUtil.cancelRequests(getBaseContext());
            // _what is set before the call because the shared response handler stamps it on the
            // message it posts.
            _what = Handler_Message_mycompanyList_ok;
            HttpUtil.get(ConfigInfo.method_mycompanyList, params,
                    asyncHttpResponseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 刷新列表数据 */
    private void flushListShow(JSONObject _obj) {
        try {
            // "total" decides both whether the empty panel shows and when load-more stops.
            _page_total = _obj.getInt("total");
            _pageSize = _obj.getInt("pageSize");
            // _page advances only here, on a status-200 response, so a failed request leaves the
            // next load-more asking for the same page.
            _page = _reqPage;
            // Page 1 replaces the rows; later pages append to them.
            if (_page == 1) {
                _data = new JSONArray();
            }
            if (_page_total != 0) {
                nullLinearLayout.setVisibility(View.GONE);
                bodyLinearLayout.setVisibility(View.VISIBLE);

                JSONArray data = _obj.getJSONArray("rows");
                int length = data.length();
                // Example: with 3 pages and pageSize 10, a first page of 10 rows turns load-more
                // on, and the arrival of page 3 turns it off; a first page shorter than pageSize
                // leaves it off.
                if (_page == 1 && _page_total > 1 && length == _pageSize) { // 第一页，总页数大于1并且条数等于pageSize时，可以上拉
                    listView.setPullLoadEnable(true);
                } else if (_page >= _page_total) { // 最后一页，不能上拉
                    listView.setPullLoadEnable(false);
                }

                for (int i = 0; i < length; i++) {
                    final JSONObject obj = data.getJSONObject(i);
                    _data.put(obj);
                }
                // 初始化所有选择框
                initSelected();
                // Activity and adapter both clear their flags here, so checks made before another
                // page is appended are dropped; the adapter keeps its own fresh array until the
                // next click passes this one over.
                chooseMyComAdapter.refreshData(_data);
            } else {
                // A total of 0 shows the empty panel instead of the list, and the rows of this
                // response are not read.
                bodyLinearLayout.setVisibility(View.GONE);
                nullLinearLayout.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 处理源网络请求 */
    public int _what = Handler_Message_mycompanyList_ok;
    /**
     * Posts the raw body to mHandler so that parsing and view updates run on the thread that
     * created the handler; msg.what comes from _what as set by the last request.
     */
    private AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(String content) {
            System.out.println("asyncHttpResponseHandler---->onSuccess---->" + content);
            Message msg = mHandler.obtainMessage();
            msg.what = _what;
            msg.obj = content;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onFailure(Throwable e) {
            System.out.println("asyncHttpResponseHandler---->onFailure---->" + e.getMessage());
            ShowUtils.showToast(ChooseMyComActivity.this, ChooseMyComActivity.this.getResources().getString(R.string.connect_failed));
            onLoad();
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case Handler_Message_mycompanyList_ok:
                    try {

                        JSONObject obj = new JSONObject((String) msg.obj);
                        // Only status 200 counts as success; other statuses go to
                        // ShowUtils.showErr, and in every case onLoad closes the pull header and
                        // footer afterwards.
                        if (obj.getInt("status") == 200) {
                            JSONObject _obj = obj.getJSONObject("data");
                            flushListShow(_obj);
                        } else {
                            ShowUtils.showErr(ChooseMyComActivity.this, obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onLoad();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh() {
        // The reload runs through mHandler 200 ms later, on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 200);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMoreData();
            }
        }, 200);
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // The current time in the device locale is recorded as the list's last refresh time.
        listView.setRefreshTime(new Date().toLocaleString());
    }

    /** 可以刷新列表的情况 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the add screen's result is handled; every other request code is ignored.
        switch (requestCode) {
            case RequestCode_to_MyCompanyActivity:
                if (Activity.RESULT_OK == resultCode) {
                    refreshData();
                }
                break;
            default:
                break;
        }
    }
}
