/*
 * Shows the comments for a product, twenty per page, using the id passed as the "id" extra.
 * Pull-down sets the page back to 1 and pull-up moves it forward one; both then call
 * runGetCommentTask, which sends nothing while mTask is set. The Handler replaces the adapter's
 * array for page 1 and appends to it for later pages. On failure it steps the page back and ends
 * the pull animation.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.GoodsCommentAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.ReturnCommentsPageListByProductIdTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName GoodsCommentActivity
 * @Description: 商品评论主界面
 *
 */

public class GoodsCommentActivity extends BaseActivity {
	
	private ImageView iv_good_back = null,iv_good_cart = null;
	private PullToRefreshListView ll_pullview = null;
	private MyClickListener listener = new MyClickListener();
	
	private String mGoodID;//商品id
	private GoodsCommentAdapter mAdapter = null;
	private ReturnCommentsPageListByProductIdTask mTask = null;
	/**
	 * Pages start at 1. mPage is the page last requested, and mPageSize is the count asked for
	 * each time.
	 */
	private int mPage = 1,mPageSize=20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);
		mContext = this;
		initView();
		initValue();
	}
	
	private void initValue() {
		Intent intent = getIntent();
		// The id is read before the first request, which sends it first, followed by the page and
		// the page size as strings.
		mGoodID = intent.getStringExtra("id");
		runGetCommentTask();
	}

	private void runGetCommentTask() {
		if(mTask == null){
			LoadingDialog.showProgressDialog(mContext);
			mTask = new ReturnCommentsPageListByProductIdTask(mContext, mHandler);
			String[] params = new String[]{
					mGoodID,mPage+"",mPageSize+""
			};
			mTask.execute(params);
		}
	}

	private void initView() {
		iv_good_back = (ImageView) findViewById(R.id.iv_good_back);
		iv_good_back.setOnClickListener(listener);
		
		iv_good_cart = (ImageView) findViewById(R.id.iv_good_cart);
		iv_good_cart.setOnClickListener(listener);

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_goods_comment);
		// BOTH enables pull-down and pull-up, which call the two listener methods below.
		ll_pullview.setMode(PullToRefreshBase.Mode.BOTH);
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPage = 1;
				runGetCommentTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number advances before the request, unless a page is still on its way.
				// A failed reply moves it back.
				if(mTask == null){
					mPage++;
				}
				runGetCommentTask();
			}
		});
		
        ListView actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
		mAdapter = new GoodsCommentAdapter(mContext);
		actualListView.setAdapter(mAdapter);
		actualListView.setFocusable(false);
	}
    class MyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.iv_good_back:
                finish();
                break;

            default:
                break;
            }
        }
    }
    
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// The loading dialog is closed for every message before its code is read.
    		LoadingDialog.dismissProgressDialog();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
					case 0:
						// A timeout cancels and clears the task and steps the page back, the same
						// way a failed reply does.
						stopAllTask();
						if(mPage >1){
							mPage--;
						}
						ll_pullview.onRefreshComplete();
						break;
					case 260:
						handleGetCommentSuccess(jsonObject);//处理评论列表逻辑
						break;
					// The request failed, so the page advance is undone, the pull ends and the
					// next pull-up retries the same page. The page never drops below 1.
					case 261:
						mTask = null;
						if(mPage >1){
							mPage--;
						}
						ll_pullview.onRefreshComplete();
						break;
					default:
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPage >1){
					mPage--;
				}
				ll_pullview.onRefreshComplete();
			}
    	}

		private void handleGetCommentSuccess(JSONObject jsonObject) throws JSONException {
			// Clearing mTask first lets runGetCommentTask send on the next pull.
			mTask = null;
			// Page 1 replaces the list and later pages append to it. With 20 comments shown and 5
			// returned, the new items go to indices 20 to 24 of the adapter's own array, which is
			// then set back on the adapter.
			if(mPage == 1){
				mAdapter.setmJaComment(jsonObject.getJSONArray("Data"));
			}else{
				JSONArray tmpja = mAdapter.getmJaComment();
				int len = tmpja.length();
				JSONArray resultJa = jsonObject.getJSONArray("Data");
				for (int i = 0; i < resultJa.length(); i++) {
					tmpja.put(len+i, resultJa.getJSONObject(i));
				}
				mAdapter.setmJaComment(tmpja);
			}
			ll_pullview.onRefreshComplete();
			mAdapter.notifyDataSetChanged();
		}
    };

	private void stopAllTask() {
		// Cancels the task with interruption and clears mTask, so the next pull can send a
		// request.
		if(mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
	}
}
