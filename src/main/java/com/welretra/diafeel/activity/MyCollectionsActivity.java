/*
 * Lists the user's collected products in a paged pull-to-refresh grid and removes a collection on
 * request. loadCollections posts page mPageIndex with size PAGE_SIZE. Page 1 replaces the adapter
 * data, later pages are appended, and a failed or rejected page is rolled back by
 * rollbackPageIndex. loadDeleteCollection is public; it deletes one product and on success reloads
 * from page 1 so the grid reflects the removal.
 */
package com.welretra.diafeel.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.MyCollectionsAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 我的收藏
 */
public class MyCollectionsActivity extends BaseActivity {

    public static final int PAGE_SIZE = 10;
    private static final String TAG = "MyCollectionsActivity";

    private JSONArray mJsonArray = new JSONArray();
    private int mPageIndex = 1;

    @Bind(R.id.pull_gridview)
    PullToRefreshGridView pull_gridview;
    @Bind(R.id.tv_empty)
    TextView tv_empty;

    private MyCollectionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollections);
        ButterKnife.bind(this);

        // initTopView must come first because it sets mActivity and mContext, which initView uses
        // for the adapter and loadCollections uses for the dialog. The first request starts before
        // initView, while its callbacks use mAdapter and pull_gridview, which initView sets up.
        initTopView();
        initData();
        initView();
    }

    private void initView() {
        mAdapter = new MyCollectionsAdapter(mActivity, mJsonArray);
        pull_gridview.setAdapter(mAdapter);
        // The grid shows tv_empty whenever the adapter has no items, which includes the cleared
        // list left after a failed first page.
        pull_gridview.setEmptyView(tv_empty);
        pull_gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pull_gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                mPageIndex++;
                loadCollections();
            }
        });
    }

    private void initData() {
        loadCollections();
    }

    private void loadCollections() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageindex",String.valueOf(mPageIndex));
        params.put("pagesize",String.valueOf(PAGE_SIZE));
        params.put("sequence","0");
        params.put("sort","6");
        params.put("isinstore","2");
        LoadingDialog.showProgressDialog(mContext);
        VolleyHelper.post("/ProductServer/Product/GetStoreProductList","/ProductServer/Product/GetStoreProductList",
                params,new VolleyHelper.VolleyResponse() {
                    @Override
                    public void onSucceed(String result) {
                        LoadingDialog.dismissProgressDialog();
                        pull_gridview.onRefreshComplete();

                        // handleHttpResult2 decides whether the reply counts as a success; any
                        // other reply, and a parse error below, rolls the page back.
                        if(handleHttpResult2(result,true,true)){

                            try {
                                // After this line mJsonArray holds only the latest page, not
                                // everything shown.
                                mJsonArray = new JSONArray(getServerData(result));
                                if(mPageIndex==1){
                                    mAdapter.setData(mJsonArray);
                                }else{
                                    mAdapter.addData(mJsonArray);
                                }
                            } catch (JSONException e) {
                                Log.e(TAG,e.toString());
                                rollbackPageIndex();
                            }

                        }else{
                            rollbackPageIndex();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        LoadingDialog.dismissProgressDialog();
                        pull_gridview.onRefreshComplete();
                        showToast(R.string.common_network_timeout);
                        rollbackPageIndex();
                    }
                });
    }

    private void rollbackPageIndex() {
        // On page 1 there is nothing earlier to fall back to, so the grid is emptied and the empty
        // view appears. On page 4 a failure just returns the index to 3 for the next pull.
        if(mPageIndex==1){
            mJsonArray = new JSONArray();
            mAdapter.setData(mJsonArray);
        }else if(mPageIndex>1){
            mPageIndex--;
        }
    }

    public void loadDeleteCollection(long productId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("productIds", String.valueOf(productId));
        LoadingDialog.showProgressDialog(mContext);
        VolleyHelper.post("/ProductServer/Product/DeleteCollection"
                , "/ProductServer/Product/DeleteCollection", params, new VolleyHelper.VolleyResponse() {
                    @Override
                    public void onSucceed(String result) {
                        LoadingDialog.dismissProgressDialog();
                        if (handleHttpResult2(result, false,true)) {

                            showServerMessage(result);
                            // Resetting to page 1 makes the reload replace the adapter data rather
                            // than append to it, so the deleted product drops out.
                            mPageIndex = 1;
                            loadCollections();

                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        LoadingDialog.dismissProgressDialog();
                        showToast(R.string.common_network_timeout);
                    }
                });
    }

    @Override
    protected void initTopView() {
        super.initTopView();
        mActivity = this;
        mContext = this;
        setTopViewTitleBack(getString(R.string.shop_menu3));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the bound view fields through the generated
        // binder.
        ButterKnife.unbind(this);
    }
}
