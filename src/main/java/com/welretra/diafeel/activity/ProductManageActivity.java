/*
 * Lists the store's products in pages of PAGE_SIZE, with keyword search, a price change and a
 * delete on each row. runGetStoreProductListTask sends the page and keyword fields. The reply
 * arrives on mHandler as 78, and handleGetStoreProductList either replaces the list for page 1 or
 * appends new rows for later pages. A delete is sent for the row in pop_index and answered as 40
 * or 170; onDeleteProduct then drops that row and counts it in mDelCount, which the next pull uses
 * to recompute the page. A static flag set by setNeedRefresh makes onResume reload from page 1.
 */
package com.welretra.diafeel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ProductManageAdapter;
import com.welretra.diafeel.dialog.ChangePriceDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.DeleteProductAsyncTask;
import com.welretra.diafeel.task.GetStoreProductListTask2;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理
 * 
 * 
 */
public class ProductManageActivity extends BaseActivity
{
	private static final String TAG = "ProductManageActivity";
	/**
	 * Static, so other screens can ask for a reload through setNeedRefresh without a reference to
	 * this activity; onResume clears it.
	 */
	private static boolean needRefresh;
	private static final int PAGE_SIZE = 20;
	private PullToRefreshListView lv_pull;
	private ListView mListView;
	private JSONArray mJsonArray;
	
	private ProductManageAdapter mAdapter;
	private int page;
	/**
	 * Row index of the last delete, read again by onDeleteProduct when the reply arrives.
	 */
	private int pop_index;
	/**
	 * Non-null while a list request is in flight; the 78 reply clears it.
	 */
	private GetStoreProductListTask2 getStoreProductListTask = null;
	// 已删除的商品数
	private int mDelCount;
	private DeleteProductAsyncTask deleteProductTask = null;
	/**
	 * Stays empty until a search and is sent with every list request.
	 */
	private String keyword = "";
	@Bind(R.id.et_keyword)
	EditText et_keyword;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_product);
		// Binding must come before initEvent, which uses et_keyword.
		ButterKnife.bind(this);
		initTopView();
		initView();
		// initValue runs after initView, so mAdapter exists when the first reply arrives.
		initValue();
		initEvent();

	}

	private void initEvent()
	{
		et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					searchMyShopGoods();
				}
				// Returns true for every editor action, so all of them are consumed, not only
				// search.
				return true;
			}

		});
	}

	private void searchMyShopGoods()
	{
		// An empty keyword is refused and the keyword in use stays, so later pages keep its filter.
		if (TextUtils.isEmpty(et_keyword.getText().toString().trim()))
		{
			showToast(R.string.shop_keyword_empty);
		}
		else
		{
			keyword = et_keyword.getText().toString().trim();
			// A new search starts again at page 1 with no deletes counted and an empty list.
			page = 1;
			mDelCount = 0;
			mAdapter.setProductJsonArray(new JSONArray());
			mAdapter.notifyDataSetChanged();
			runGetStoreProductListTask();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ButterKnife.unbind(this);
	}

	protected void handleGetStoreProductList(Object response)
	{

		try
		{
			// If handleHttpResult2 returns false, the reply is not read as product data.
			if (!handleHttpResult2(response, true, true))
			{
				JSONObject jsonObject = new JSONObject(response.toString());
				// 第一页且 ResultCode 为 1000 时,将Adapter数据集重置成空
				if (page == 1 && jsonObject.getString("ResultCode").equals("1000"))
				{
					mAdapter.setProductJsonArray(new JSONArray());
					mAdapter.notifyDataSetChanged();
				}
				// Stepping page back makes the next pull ask for the same page again; page 1 stays
				// 1.
				if (page > 1)
					page--;
				return;
			}

			JSONObject object = new JSONObject(response.toString());
			JSONArray productdata = object.getJSONArray("Data");
			if (page == 1)
			{
				mAdapter.setProductJsonArray(productdata);
			}
			else if (page > 1) // 如果是加载其他页的数据,加载完成后追加到当前数据中.
			{
				// 得到当前适配器中的集合,如果商品重复,则添加不进去.
				JSONArray curList = mAdapter.getProductJsonArray();
				int index = curList.length();
				for (int i = 0; i < productdata.length(); i++)
				{
					// 如果不存在重复数据
					if (!curList.toString().contains(productdata.get(i).toString()))
					{
						curList.put(index, productdata.get(i));
						index++;
					}
				}
				mAdapter.setProductJsonArray(curList);
			}
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			// A failed parse also rolls the page back, so the same page is asked for again.
			if (page > 1)
				page--;
		}
	}

	@Override
	protected void initTopView()
	{

		super.initTopView();
		mContext = this;
		// The left button goes back; the right one sets MainActivity's static needRefresh and
		// index 0, opens it and closes this screen.
		setTopView(getString(R.string.product_manage),R.drawable.ic_back_visit,new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		}, getString(R.string.addgoods_activity_add_goods),new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext,MainActivity.class);
				MainActivity.needRefresh = true;
				MainActivity.index = 0;
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void initView()
	{
		lv_pull = (PullToRefreshListView) findViewById(R.id.lv_pull);
		lv_pull.setEmptyView(findViewById(R.id.tv_empty));
		// Pulling from either end runs the same listener, so both ends load the next page.
		lv_pull.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = lv_pull.getRefreshableView();
		
		mAdapter = new ProductManageAdapter(this, mJsonArray);
		mListView.setAdapter(mAdapter);
		lv_pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// With no deletes the page simply advances. After deletes, the page comes from the
				// rows held: 40 rows after page 2 and one delete leave 39, so 39 / 20 + 1 = 2 and
				// page 2 is asked for again, with its repeats filtered by the append step.
				if (mDelCount == 0)
				{
					page++;
				}
				else
				{
					page = getNewPage2();
					mDelCount = 0;
				}
				runGetStoreProductListTask();
			}

		});
	}

	/**
	 * 分页所需页数
	 * 
	 * @return 需要请求的新页数
	 */
	protected int getNewPage()
	{
		// Rounds mDelCount / PAGE_SIZE up: 45 deletes give 2 with remainder 5, so 3; 0 deletes
		// give 0.
		int mod = mDelCount % PAGE_SIZE;
		int count = mDelCount / PAGE_SIZE;
		if (mod != 0)
		{// 余数不为0 所以加一 去请求剩下的数据。
			count++;
		}
		return count;
	}
	
	/**
	 * The page to request is rows held / PAGE_SIZE + 1: 37 rows give 1 + 1 = 2. A null list gives
	 * 1.
	 */
	protected int getNewPage2()
	{
        int count = 1;
		JSONArray productJsonArray = mAdapter.getProductJsonArray();
		if(productJsonArray != null){
			int length = productJsonArray.length();
			count = length / PAGE_SIZE;
			count++;
		}
        return count;
	}

	private void initValue()
	{
		page = 1;
		// 初始化删除数值
		mDelCount = 0;
		runGetStoreProductListTask();
	}

	private void runGetStoreProductListTask()
	{
		int sort = 6;

		String categoryid = "0";
		int sequence = 0;
		// While a request is in flight this does nothing, and the page already changed by the
		// caller is kept for the next request.
		if (getStoreProductListTask == null)
		{
			LoadingDialog.showProgressDialog(mContext, mHandler);
			String storeid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
			// Parameters in the order the task takes them: sort 6, the store id from preferences,
			// page, category "0", sequence 0, page size and keyword.
			String[] par = new String[]
			{ String.valueOf(sort), storeid, String.valueOf(page), categoryid, String.valueOf(sequence),
					String.valueOf(PAGE_SIZE), keyword };
			getStoreProductListTask = new GetStoreProductListTask2(mHandler, mContext);
			getStoreProductListTask.execute(par);
		}
	}

	public void runDeleteProductTask(String id)
	{
		// Starts a delete only when none from this method is pending; onDeleteProduct clears the
		// field.
		if (deleteProductTask == null)
		{
			LoadingDialog.showProgressDialog(mContext, mHandler);
			deleteProductTask = new DeleteProductAsyncTask(mContext, mHandler);
			String[] p = new String[1];
			p[0] = id;
			deleteProductTask.execute(p);
		}
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every message closes the progress dialog and ends the pull animation, whichever task
			// sent it.
			LoadingDialog.dismissProgressDialog();
			lv_pull.onRefreshComplete();
			try
			{
				Object response = msg.obj;
				switch (msg.what)
				{
					case 78:
						getStoreProductListTask = null;
						handleGetStoreProductList(response);
						break;
					case 40:
					case 170:		
						onDeleteProduct(response);
						break;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		try
		{
			switch (v.getId())
			{
				case R.id.img_left:
				case R.id.img_right:
					turnToGoodDetailActivity(v);
					break;
				case R.id.ll_goods_left_changeprice:
				case R.id.ll_goods_right_changeprice:
					// Row views carry their list position as their tag.
					int position = (Integer) v.getTag();
					JSONObject jo = mAdapter.getProductJsonArray().getJSONObject(position);					
					openChangePriceDialog(jo);
					break;
				case R.id.ll_goods_left_delete:
				case R.id.ll_goods_right_delete:
					pop_index = Integer.parseInt(v.getTag().toString());
					onDelete(pop_index);
					break;
				default:
					break;
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		if (needRefresh)
		{
			// A pending reload empties the adapter, and initValue restarts from page 1 with no
			// deletes counted.
			needRefresh = false;
			mAdapter.setProductJsonArray(null);
			initValue();
		}
		super.onResume();
	}

	public static void setNeedRefresh()
	{
		needRefresh = true;
	}

	public void onDelete(int pop_index)
	{
		// The progress dialog is shown only when it is not already up.
		if (!LoadingDialog.isShowing())
		{
			LoadingDialog.showProgressDialog(mContext, mHandler);
		}
		try
		{
			// The id is read from the adapter's current list at pop_index, which stays set for
			// onDeleteProduct.
			String id = mAdapter.getProductJsonArray().getJSONObject(pop_index).getString("id");
			String[] p = new String[1];
			p[0] = id;
			deleteProductTask = new DeleteProductAsyncTask(mContext, mHandler);
			deleteProductTask.execute(p);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	

	private void turnToGoodDetailActivity(View v) throws JSONException
	{
		int posi = (Integer) v.getTag();
		String id = mAdapter.getProductJsonArray().getJSONObject(posi).getString("id");
		Intent detailIntent = new Intent(mContext, GoodsDetailActivity.class);
		detailIntent.putExtra("id", id);
		mContext.startActivity(detailIntent);
	}

	private void openChangePriceDialog(JSONObject jo)
	{
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mdialog.cancel();
			}
		});
		// The list is redrawn whenever the dialog closes, however it was closed.
		mdialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mAdapter.notifyDataSetChanged();
			}
		});
		mdialog.show();
	}

	private void onDeleteProduct(Object response) throws JSONException
	{
		deleteProductTask = null;
		// On success the list is rebuilt without the row at pop_index: of 5 rows with pop_index 2,
		// rows 0, 1, 3 and 4 stay. mDelCount then grows by one for the next pull.
		if (handleHttpResult2(response, false, false))
		{
			showToast(mContext.getResources().getString(R.string.layout_dialog_drop_success));
			JSONArray tmpJA =new JSONArray();
			JSONArray productJsonArray = mAdapter.getProductJsonArray();
			for(int i=0;i <productJsonArray.length();i++)
			{
				if(i!=pop_index)
				{
					tmpJA.put(productJsonArray.get(i));
				}
			}
			mDelCount++;
			mAdapter.setProductJsonArray(tmpJA);
			mAdapter.notifyDataSetChanged();

		}
		else
		{
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.myshop_delete_product_fail), Toast.LENGTH_SHORT)
					.show();
		}
	}
	

}
