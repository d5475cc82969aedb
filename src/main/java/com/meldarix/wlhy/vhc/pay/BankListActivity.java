package com.meldarix.wlhy.vhc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BankItemInfo;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银行卡：账户绑定的银行卡（每次回到本页重新加载），点一张卡或“添加银行卡”进入银行卡编辑页
 */
public class BankListActivity extends BaseActivity {
    private final List<BankItemInfo> banks = new ArrayList<>();
    private BankAdapter adapter;
    private TextView tv_bank_empty;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_list);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.bank_list_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add_bank).setOnClickListener(this);
        tv_bank_empty = findViewById(R.id.tv_bank_empty);
        ListView lv_bank = findViewById(R.id.lv_bank);
        adapter = new BankAdapter();
        lv_bank.setAdapter(adapter);
        lv_bank.setOnItemClickListener((parent, view, position, id) -> openBank(banks.get(position).getEbank_id()));
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("userId", myuser.getUserInfo().getUserId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(BankListActivity.this, 1);
            }

            @Override
            public void onNext(Map<String, Object> data) {
                BaseResponse response = new BaseResponse(data);
                if (!response.success) {
                    showToastShort(response.msg);
                    return;
                }
                List<BankItemInfo> list = response.getObjList(BankItemInfo.class);
                banks.clear();
                if (list != null) {
                    banks.addAll(list);
                }
                adapter.notifyDataSetChanged();
                tv_bank_empty.setVisibility(banks.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).listAccountEbanks(params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            finish();
        } else if (v.getId() == R.id.btn_add_bank) {
            openBank("");
        }
    }

    /** ebank_id 为空是新卡 */
    private void openBank(String ebankId) {
        startActivity(new Intent(this, EditBankActivity.class).putExtra("ebank_id", ebankId));
    }

    private class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : View.inflate(BankListActivity.this, R.layout.item_bank, null);
            BankItemInfo bank = banks.get(position);
            String no = bank.getCard_no() == null ? "" : bank.getCard_no();
            ((TextView) view.findViewById(R.id.tv_bank_name)).setText(bank.getBank());
            ((TextView) view.findViewById(R.id.tv_bank_no)).setText(no.length() > 4 ? "**** **** **** " + no.substring(no.length() - 4) : no);
            ((TextView) view.findViewById(R.id.tv_bank_user)).setText(bank.getCard_user());
            view.findViewById(R.id.tv_bank_default).setVisibility(bank.getFlag() == 1 ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
