/*
 * Shows the user's cart as an expandable list of stores, each holding its products, and lets the
 * user buy or delete selected items. onCreate binds the views, sets up the title bar with an edit
 * toggle and attaches the adapter to mGroupList. It then shows a loading dialog and posts a
 * request for the cart. The success callback parses the JSON into mGroupList and expands every
 * group. The select-all boxes write checked flags into mGroupList, and onBuy and onDelete consult
 * the adapter's total, checked list and delete id before acting.
 */
package com.welretra.diafeel.activity.shoppingcart;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.adapter.ShoppingcardAdapter;
import com.welretra.diafeel.bean.ShoppingcartProductInfo;
import com.welretra.diafeel.bean.ShoppingcartShopInfo;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.ZteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 *
 */
public class ShoppingcartActivity extends BaseActivity {
    /**
     * Tag used when logging a JSON parse failure in setData.
     */
    protected static final String TAG = "ShoppingcartActivity";
    @Bind(R.id.mExpandableListView)
    ExpandableListView mExpandableListView;//二级列表控件
    @Bind(R.id.tv_empty)
    TextView tv_empty;

    @Bind(R.id.ll_buy)
    LinearLayout ll_buy;
    @Bind(R.id.cb_all)
    CheckBox cb_all;
    @Bind(R.id.tv_price_all)
    TextView tv_price_all;

    @Bind(R.id.rl_delete)
    RelativeLayout rl_delete;
    @Bind(R.id.cb_all_delete)
    CheckBox cb_all_delete;
    @Bind(R.id.tv_delete_confirm)
    TextView tv_delete_confirm;

    /**
     * Store groups, each owning its product list. setData clears and refills this same instance
     * rather than replacing it, then passes it to the adapter again.
     */
    List<ShoppingcartShopInfo> mGroupList = new ArrayList<>();
    private ShoppingcardAdapter mAdapter;//适配器
    /**
     * Boxed flag that starts false. It is true while the title button shows the hide-edit label
     * and the delete bar is visible, and isDeleteMode() exposes it.
     */
    private Boolean isDeleteMode = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        // Binding must follow setContentView so the bound views exist, and it must precede the
        // init calls, which all use those fields.
        ButterKnife.bind(this);
        initTopView();//头部view
        initView();//界面view
        initData();//初始化数据
        initEvent();//初始化点击事件
    }
    /**
     * 头部view
     */
    @Override
    protected void initTopView() {
        super.initTopView();
        // Set before initData runs, because the loading dialog there is shown on mContext.
        mActivity = this;
        mContext = this;
        setTopView(getString(R.string.shoppingcart), R.drawable.top_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        },getString(R.string.cart_edit), new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen by the button's current text, not by isDeleteMode. While it
                // reads the edit label, a tap enters delete mode, swaps the buy bar for the delete
                // bar and changes the label. Any other text switches everything back.
                if (tv_right_title.getText().toString().trim().equals(getString(R.string.cart_edit))){
                    isDeleteMode = true;
                    tv_right_title.setText(R.string.cart_edit_gone);
                    ll_buy.setVisibility(View.GONE);
                    rl_delete.setVisibility(View.VISIBLE);
                }else {
                    isDeleteMode = false;
                    tv_right_title.setText(R.string.cart_edit);
                    ll_buy.setVisibility(View.VISIBLE);
                    rl_delete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Never null, since the field starts false and is only ever assigned true or false.
     */
    public Boolean isDeleteMode(){
        return isDeleteMode;
    }
    /**
     * 界面view
     */
    private void initView() {
        // setEmptyView shows tv_empty whenever the adapter has no groups, including before the
        // first load returns and after the cart is cleared.
        mAdapter = new ShoppingcardAdapter(this, mGroupList);
        mExpandableListView.setAdapter(mAdapter);
        mExpandableListView.setEmptyView(tv_empty);
        //初始化总金额
        setTotalPrice(0.00);
    }
    /**
     * Formats the amount with ZteUtil.getUnitMoney and inserts it into the total-price string
     * resource. initView passes 0.00, so the label starts at zero.
     */
    public void setTotalPrice(Double price){
        tv_price_all.setText(this.getString(R.string.shoppingcart_price_total, ZteUtil.getUnitMoney(price)));
    }

    /**
     * Sets both select-all boxes together so the buy bar and the delete bar agree, whichever is
     * visible. setChecked does not fire their click listeners, so no item flags change here.
     */
    public void isCheckAll(Boolean isCheck){
        cb_all.setChecked(isCheck);
        cb_all_delete.setChecked(isCheck);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        //预加载数据
        LoadingDialog.showProgressDialog(mContext);
        // The dialog shown here is dismissed in both the success and the failure callback of the
        // request.
        loadGainCartList();
    }
    private void initEvent() {
        cb_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box's new state to every store and every product. For example, two
                // stores with three and one products get six product flags set. An empty list
                // changes nothing.
                for (int i = 0; i < mGroupList.size(); i++) {
                    mGroupList.get(i).setChecked(cb_all.isChecked());
                    for (int j = 0; j < mGroupList.get(i).getProductsList().size(); j++) {
                        mGroupList.get(i).getProductsList().get(j).setIsChecked(cb_all.isChecked());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        cb_all_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same cascade as cb_all, but driven by the delete bar's box, so the two boxes can
                // differ until isCheckAll sets both.
                for (int i = 0; i < mGroupList.size(); i++) {
                    mGroupList.get(i).setChecked(cb_all_delete.isChecked());
                    for (int j = 0; j < mGroupList.get(i).getProductsList().size(); j++) {
                        mGroupList.get(i).getProductsList().get(j).setIsChecked(cb_all_delete.isChecked());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取购物车列表
     */
    private void loadGainCartList() {
        VolleyHelper.post("/ProductServer/ShopCart/GainCartList", "/ProductServer/ShopCart/GainCartList", new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                // setData runs only if handleHttpResult2 returns true; otherwise the list keeps
                // its previous contents.
                if (handleHttpResult2(result, false, true)) {
                    setData(result);
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                // On failure the list is left as it was and only a timeout toast is shown.
                showToast(R.string.common_network_timeout);
            }
        });
    }

    /**
     * 解析购物车数据
     */
    public void setData(String result){
        //Json的解析类对象
        JSONArray jsonArray;
        try {
            // The text from getServerData must parse as a JSON array of stores. A missing key or
            // wrong type throws JSONException. If that happens after the clear, mGroupList keeps
            // only the stores read so far and the adapter is not notified.
            jsonArray = new JSONArray(getServerData(result));
            //清空，防止重复添加数据
            mGroupList.clear();
            //读取一级列表json
            for (int i = 0; i < jsonArray.length(); i++) {
                ShoppingcartShopInfo shopInfo = new ShoppingcartShopInfo();
                JSONObject shopJsonObject = jsonArray.getJSONObject(i);
                shopInfo.setStoreid(shopJsonObject.getInt("storeid"));
                shopInfo.setStoreName(shopJsonObject.getString("storeName"));
                shopInfo.setTotalPrice(shopJsonObject.getDouble("totalPrice"));
                // Stores and products always start unchecked after a load, so a reload after a
                // delete begins with nothing selected.
                shopInfo.setChecked(false);

                //二级列表json
                JSONArray cartArray = shopJsonObject.getJSONArray("CartList");
                // Each store gets a fresh product list; an empty CartList gives a store with no
                // children.
                List<ShoppingcartProductInfo> childsList = new ArrayList<>();//二级列表数据
                for (int j = 0; j < cartArray.length(); j++) {
                    ShoppingcartProductInfo childInfo = new ShoppingcartProductInfo();
                    JSONObject childJsonObject = cartArray.getJSONObject(j);
                    childInfo.setId(childJsonObject.getInt("id"));
                    childInfo.setGoodsid(childJsonObject.getInt("goodsid"));
                    childInfo.setSkuid(childJsonObject.getInt("skuid"));
                    childInfo.setGoodsnum(childJsonObject.getInt("goodsnum"));
                    childInfo.setStoreid(childJsonObject.getInt("storeid"));
                    childInfo.setTitle(childJsonObject.getString("title"));
                    childInfo.setImg_url(childJsonObject.getString("img_url"));
                    childInfo.setZhaiyao(childJsonObject.getString("zhaiyao"));
                    childInfo.setCurrentPrice(childJsonObject.getDouble("currentPrice"));
                    childInfo.setIsChecked(false);
                    childsList.add(childInfo);
                }
                shopInfo.setProductsList(childsList);
                //添加一级列表数据
                mGroupList.add(shopInfo);
            }
            //设置数据
            mAdapter.setData(mGroupList);
            // Without this notification the list view would keep showing the previous groups.
            mAdapter.notifyDataSetChanged();

            //遍历设置全部展开
            for (int i = 0; i < mGroupList.size(); i++) {
                // Runs after the adapter has the new data, because expandGroup works on group
                // positions. This way every store shows its products without a tap.
                mExpandableListView.expandGroup(i);
            }

        } catch (JSONException e) {
            // Parse errors are only logged; the user sees no message.
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Checks run in order: an empty cart asks the user to add items, and a zero adapter total is
     * treated as nothing selected. Otherwise a toast shows the checked product list.
     */
    public void onBuy(View view) {
        if (mGroupList.size() == 0){
            showToast(R.string.please_add_cart);
        }else if (mAdapter.getTotalPrice() == 0) {
            showToast(R.string.check_pay_goods);
        }else {
            //显示选中的商品
            showToast(mAdapter.getCheckdProductsList().toString());
        }
    }

    /**
     * Checks run in order: empty cart, then a zero total as nothing selected. After that, a
     * checked delete-bar select-all box clears the whole cart. Otherwise the adapter's delete id
     * is sent for removal.
     */
    public void onDelete(View view) {
        if (mGroupList.size() == 0){
            showToast(R.string.please_add_cart);
        }else if (mAdapter.getTotalPrice() == 0)
            showToast(R.string.please_choise_pro);
        else if (cb_all_delete.isChecked()) {
            //清空购物车
            LoadingDialog.showProgressDialog(mContext);
            loadClearShopCart();
        }else {
            //删除购物车商品
            LoadingDialog.showProgressDialog(mContext);
            loadClearShopCartByProductId(mAdapter.getDeleteId());
        }
    }

    /**
     * 清空购物车
     */
    private void loadClearShopCart() {
        VolleyHelper.post("/ProductServer/ShopCart/ClearShopCart", "/ProductServer/ShopCart/ClearShopCart", new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                if (handleHttpResult2(result, false, true)) {
                    showServerMessage(result);
                    // On success the local list is emptied directly rather than reloaded from the
                    // server, which makes the empty view appear.
                    mGroupList.clear();
                    mAdapter.setData(mGroupList);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                showToast(R.string.common_network_timeout);
            }
        });
    }
    /**
     * 删除购物车商品
     */
    public void loadClearShopCartByProductId(String productid) {
        HashMap<String, String> params = new HashMap<>();
        // The adapter's delete id string is sent unchanged as productid.
        params.put("productid", productid);
        VolleyHelper.post("/ProductServer/ShopCart/ClearShopCartByProductId", "/ProductServer/ShopCart/ClearShopCartByProductId", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                if (handleHttpResult2(result, false, true)) {
                    // After a successful delete, the cart is reloaded through initData, which
                    // shows the dialog again. setData then rebuilds mGroupList with every item
                    // unchecked.
                    showServerMessage(result);
                    //重新加载数据
                    initData();
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                showToast(R.string.common_network_timeout);
            }
        });
    }

}
