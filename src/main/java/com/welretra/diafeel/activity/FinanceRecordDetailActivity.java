/*
 * Shows one transaction record, passed as JSON text in the "data" extra that
 * FinanceRecordsActivity fills from a tapped row. After setContentView, ButterKnife.bind fills the
 * annotated fields, and initView parses the record into the rows. setSeekBar then shows either the
 * withdrawal progress bar or the plain divider line.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子交易详情
 */
public class FinanceRecordDetailActivity extends BaseActivity {

    @Bind(R.id.tv_org)
    TextView tv_org;
    @Bind(R.id.aiv_item_amount)
    ArrowItemView aiv_item_amount;
    @Bind(R.id.aiv_order_goods)
    ArrowItemView aiv_order_goods;
    @Bind(R.id.aiv_trans_orderno)
    ArrowItemView aiv_trans_orderno;
    @Bind(R.id.aiv_business_orderno)
    ArrowItemView aiv_business_orderno;
    @Bind(R.id.aiv_pay_type)
    ArrowItemView aiv_pay_type;
    @Bind(R.id.aiv_time)
    ArrowItemView aiv_time;
    @Bind(R.id.aiv_balance)
    ArrowItemView aiv_balance;

    @Bind(R.id.rl_progress)
    RelativeLayout rl_progress;

    @Bind(R.id.sb_progress)
    SeekBar sb_progress;

    @Bind(R.id.iv_org_logo)
    ImageView iv_org_logo;
    @Bind(R.id.tv_end)
    TextView tv_end;
    @Bind(R.id.lineContent)
    View lineContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_record_detail);
        // Must follow setContentView, because binding looks views up in the inflated layout, and
        // must precede initView, which writes to the bound fields.
        ButterKnife.bind(this);
        mContext = this;
        initTopBar();
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        // Every key is read before any view is set, so one missing key, or a trans_type or
        // audit_status that is not an integer, leaves every row unset and shows order_error. The
        // value of org_id is discarded, but a missing org_id still aborts the fill.
        try {
            JSONObject jo = new JSONObject(data);
            String orgName = jo.getString("org_name");
            jo.getString("org_id");
            String item_desc = jo.getString("item_desc");
            String item_amount = jo.getString("item_amount");
            String trans_orderno = jo.getString("trans_orderno");
            String business_orderno = jo.getString("business_orderno");
            String trade_mode = jo.getString("trade_mode_name");
            String trans_time = jo.getString("trans_time");
            String finance_balance = jo.getString("finance_balance");
            int trade_type = jo.getInt("trans_type");
            int audit_status = jo.getInt("audit_status");
            tv_org.setText(orgName);
            // Both money rows show the money unit string followed by ZteUtil.getUnitMoney of the
            // raw text.
            aiv_item_amount.setMiddleText(getString(R.string.common_money_unit) + ZteUtil.getUnitMoney(item_amount));
            aiv_order_goods.setMiddleText(item_desc);
            aiv_trans_orderno.setMiddleText(trans_orderno);
            aiv_business_orderno.setMiddleText(business_orderno);
            aiv_pay_type.setMiddleText(trade_mode);
            aiv_time.setMiddleText(trans_time);
            aiv_balance.setMiddleText(getString(R.string.common_money_unit) + ZteUtil.getUnitMoney(finance_balance));
            setSeekBar(trade_type, audit_status);
        } catch (JSONException e) {
            showToast(R.string.order_error);
            e.printStackTrace();
        }

    }

    /**
     * Trade type 3 shows the progress layout and maps audit_status to progress: 0 gives 0, 1 gives
     * 50, 2 and 4 give 100, and anything else gives 0. Every other trade type only shows
     * lineContent.
     */
    private void setSeekBar(int trade_type, int audit_status) {
        if (trade_type == 3) {
            rl_progress.setVisibility(View.VISIBLE);
            rl_progress.setEnabled(false);
            switch (audit_status) {
                case 0:
                    sb_progress.setProgress(0);
                    break;
                case 1:
                    sb_progress.setProgress(50);
                    break;
                // Case 2 has no break: it sets the withdraw_fail2 end label and then falls into
                // case 4's progress of 100.
                case 2:
                    tv_end.setText(R.string.withdraw_fail2);
                case 4:
                    sb_progress.setProgress(100);
                    break;
                default:
                    sb_progress.setProgress(0);
                    break;
            }
        } else {
            lineContent.setVisibility(View.VISIBLE);
        }
    }

    private void initTopBar() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.record_detail));
    }
}
