/*
 * Runs the screen where a vehicle's payout bank card is viewed, edited or deleted. On start it
 * loads the bank list, from local storage or else the server, and the card record named by the
 * "ebank_id" extra, and fills the form. For a new card it also fetches the vehicle's bound
 * account, which fills the bank, branch and holder fields. Branch lookup is paged through a list
 * dialog, and a camera capture can be read by the OCR SDK to fill the bank and card number. Saving sends the form to a
 * server check and then moves on to BankPhoneValActivity, as does deletion. Every network reply
 * comes back through a CommCallBack that first wraps the raw map in BaseResponse.
 */
package com.meldarix.wlhy.vhc.pay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.WebActivity;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.StringUtil;
import com.meldarix.wlhy.vhc.common.util.ToastUtils;
import com.meldarix.wlhy.vhc.common.widget.LayoutButton;
import com.meldarix.wlhy.vhc.common.widget.SearchPopView;
import com.meldarix.wlhy.vhc.common.widget.dialog.BankDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.CustomDialog1;
import com.meldarix.wlhy.vhc.common.widget.dialog.ListFreshMsgDialog;
import com.meldarix.wlhy.vhc.common.widget.dialog.MoneyDialog;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVActivitys;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.MyBankManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.Bank;
import com.meldarix.wlhy.vhc.entity.BankCardInfo;
import com.meldarix.wlhy.vhc.entity.BankItemInfo;
import com.meldarix.wlhy.vhc.entity.BankListLegal;
import com.meldarix.wlhy.vhc.entity.BankOrderUnusual;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.timeselector.Utils.TextUtil;
import com.meldarix.wlhy.vhc.utils.Permission;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields below are shared by the network callbacks, the dialog listeners and the text
 * watchers, so any of them can change between user actions.
 */
public class EditBankActivity extends BaseActivity {
    private static final String TAG = "EditBankActivity";
    private TextView tv_title_bar_title, tv_title_bar_save;
    private LayoutButton lbtn_bank_name;
    private SearchPopView scpv_city;
    private EditText edt_blank_no, edt_blank_man;
    private LinearLayout ll_select_info, ll_branch_bank;
    private ImageView iv_arrow;
    private TextView tv_blank_branch;
    private Button btn_next;
    private LinearLayout view_tip, iv_tip_delete;
    private List<Bank> banks;
    private BankDialog bankDialog;
    private MoneyDialog moneyDL;
    private ImageView camera;
    private MyUser myUser;
    /**
     * Set to true only by the OCR token callback; until then the camera button shows a toast and
     * does nothing else.
     */
    private boolean hasGotToken = false;
    /**
     * Request code for the camera capture; a successful capture is then passed to OCR recognition.
     */
    private static final Integer REQUEST_CODE_BANKCARD = 1;
    /**
     * Request code for the card-confirm screen; its result carries the recognised bank name and
     * card number back into the form.
     */
    private static final Integer RESULT_CODE_BANCK = 2;
    /**
     * Type codes for the shared callbacks: connectServer handles 0 and 1, and any other code goes
     * to its legality branch; RequestCallBack handles DELETE_BANK_CARD and BANK_LIST.
     */
    private final int CALLBACK_GET_MSG = 0, CALLBACK_GET_UNUSUALMSG = 1, DELETE_BANK_CARD = 2, BANK_LIST = 3;
    private BankCardInfo bcard;
    private KVActivitys akv;
    private CustomDialog1 dialog;
    /**
     * Null until getEbankDetail succeeds; it supplies the ebank_id for save and delete, and
     * deletion does nothing while it is null.
     */
    private BankItemInfo bankDetailInfo = null;
    /**
     * is_first stays true while the form is being filled from server data, so checkWrite ignores
     * the resulting text changes; is_mod records whether the form differs from the bound card in
     * bcard.
     */
    private boolean is_mod, is_first = true;
    private CheckBox checkBox = null;
    private String ebank_id;
    /**
     * Last text typed in the branch dialog's search box; while it is non-empty it is sent as
     * subBankName and the loading dialog is not shown for branch requests.
     */
    private String searchKey;
    private List<Bank> list_banks; // 银行数据列表

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_edit);
    }

    /**
     * Binds the views and routes every clickable view to onClick; both edit fields share the
     * textChangeListen watcher, which re-runs checkWrite on each change.
     */
    @Override
    public void initUI() {
        tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
        tv_title_bar_title.setText("银行卡维护");
        lbtn_bank_name = (LayoutButton) findViewById(R.id.lbtn_bank_name);
        lbtn_bank_name.setBankValue("请选择开户行");
        scpv_city = (SearchPopView) findViewById(R.id.scpv_city);
        scpv_city.setCenter(true);
        scpv_city.hideDeleteButton();

        edt_blank_no = (EditText) findViewById(R.id.edt_blank_no);
        edt_blank_man = (EditText) findViewById(R.id.edt_blank_man);
        edt_blank_man.setOnClickListener(this);

        ll_select_info = (LinearLayout) findViewById(R.id.ll_select_info);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        ll_branch_bank = (LinearLayout) findViewById(R.id.ll_branch_bank);
        tv_blank_branch = (TextView) findViewById(R.id.tv_blank_branch);
        tv_blank_branch.setOnClickListener(this);
        btn_next = (Button) findViewById(R.id.btn_next);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        btn_next.setOnClickListener(this);
        findViewById(R.id.ll_help).setOnClickListener(this);
        edt_blank_no.addTextChangedListener(new textChangeListen(edt_blank_no));
        edt_blank_man.addTextChangedListener(new textChangeListen(edt_blank_man));
        view_tip = (LinearLayout) findViewById(R.id.view_tip);
        iv_tip_delete = (LinearLayout) findViewById(R.id.iv_tip_delete);
        iv_tip_delete.setOnClickListener(this);
        checkBox = findViewById(R.id.cb);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        });
        tv_title_bar_save = (TextView) findViewById(R.id.tv_title_bar_save);
        tv_title_bar_save.setVisibility(View.VISIBLE);
        tv_title_bar_save.setText("管理");
        tv_title_bar_save.setOnClickListener(this);
        camera = (ImageView) findViewById(R.id.camera);
        camera.setOnClickListener(this);
        ll_select_info.setOnClickListener(this);
    }


    /**
     * Order matters: list_banks must be loaded before iniBlank and setSelBlank match bank names
     * against it, and the abnormal-bill, card-detail and (for a new card) bound-account requests
     * then run in parallel.
     */
    @Override
    public void initData() {
        myUser = MyUserManager.getInstance(this).getUser();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 获取银行列表
        list_banks = BaseInfoManager.getBankList(this);
        // An empty cache triggers a server fetch; its BANK_LIST reply saves the data under
        // "banklist" and then calls iniBlank(false, null) itself.
        if (list_banks.size() == 0) { // 沒有提取到本地银行数据
            getBankList();
        } else {
            iniBlank(false, null);
        }
        akv = new KVActivitys(this);
        // 获取未补单交易
        getBankUnusualRequest();
        // The id of the card being edited; getEbankDetail sends it even when the extra is missing.
        ebank_id = getIntent().getStringExtra("ebank_id");
        getEbankDetail();
        bankDialog = new BankDialog(this);
        dialog = new CustomDialog1(this);

        // The OCR token is fetched asynchronously, so the camera button may be refused for a short
        // while after the screen opens.
        initAccessTokenWithAkSk();
        if (TextUtils.isEmpty(ebank_id)) {
            checkEnableIdCard();
        }
    }

    /**
     * 获取车辆绑定的银行卡信息
     */
    private void checkEnableIdCard() {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        // Uses type 0, so the reply goes through iniBlank(true, ...) and fills the form from the
        // vehicle's bound account.
        HttpServices.execute(this, new connectServer(0), HttpClient.getService(ApiService.class).getAccountByVhc(params));
    }

    // 获取银行卡信息
    private void getEbankDetail() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("ebank_id", ebank_id);
        // The loading dialog is shown on start and hidden on completion; a failed reply leaves the
        // form unchanged, because setBankDetail(null) returns at once, and shows the server
        // message instead.
        CommCallBack<Map<String, Object>> smsRequestCallback = new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(EditBankActivity.this, 1);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> map) {
                BaseResponse response = new BaseResponse(map);
                if (response.success) {
                    bankDetailInfo = response.getObj(BankItemInfo.class);
                    setBankDetail(bankDetailInfo);
                } else {
                    setBankDetail(null);
                    showToastLong(response.msg);
                }
            }
        };
        HttpServices.execute(this, smsRequestCallback, HttpClient.getService(ApiService.class).getEbank(hashMap));
    }

    /**
     * Copies a stored card into the form and enables the next button; the card number field is
     * locked, so an edit can change everything except the number, and a flag of 1 checks the
     * checkbox.
     */
    public void setBankDetail(BankItemInfo bankDetailInfo) {
        if (bankDetailInfo == null) {
            return;
        }
        lbtn_bank_name.setBankValue(bankDetailInfo.getBank());
        lbtn_bank_name.setValueId(String.valueOf(bankDetailInfo.getBank_id()));
        edt_blank_man.setText(bankDetailInfo.getCard_user());
        edt_blank_no.setText(bankDetailInfo.getCard_no());
        edt_blank_no.setEnabled(false);
        scpv_city.setProvinceCity(bankDetailInfo.getProvince(), bankDetailInfo.getCity());
        tv_blank_branch.setText((bankDetailInfo.getCard_site()));
        checkBox.setChecked(bankDetailInfo.getFlag() == 1);
        btn_next.setEnabled(true);
    }

    /**
     * Packs the current form into a modify request of type 1 with is_modify set; the ebank_id is
     * empty when no detail was loaded, and spaces in the holder name are removed by replaceBlank
     * before the server check in checkBindCard.
     */
    private void goNext() {
        Bundle bundle = new Bundle();
        String value = lbtn_bank_name.getBankVlaue();
        BankItemInfo bankinput = new BankItemInfo(bankDetailInfo != null ? bankDetailInfo.getEbank_id() : "", edt_blank_no.getText().toString(),
                StringUtil.replaceBlank(edt_blank_man.getText().toString()), value, -1,
                checkBox.isChecked() ? 1 : 0, scpv_city.getProvince(), scpv_city.getCity(), tv_blank_branch.getText().toString());

        bundle.putBoolean("is_modify", true);
        bundle.putSerializable("bankinput", bankinput);
        bundle.putInt("type", 1);
        checkBindCard(bankinput, bundle);
    }

    /**
     * Builds the same form snapshot as goNext but as type 2, adding the card id when known, and
     * goes straight to phone verification without the server save check.
     */
    private void deleteGoNext() {
        Bundle bundle = new Bundle();
        String value = lbtn_bank_name.getBankVlaue();
        BankItemInfo bankinput = new BankItemInfo(bankDetailInfo != null ? bankDetailInfo.getEbank_id() : "", edt_blank_no.getText().toString(),
                StringUtil.replaceBlank(edt_blank_man.getText().toString()), value, -1,
                !checkBox.isChecked() ? 0 : 1, scpv_city.getProvince(), scpv_city.getCity(), tv_blank_branch.getText().toString());

        bundle.putSerializable("bankinput", bankinput);
        bundle.putInt("type", 2);
        if (bankDetailInfo != null) {
            bundle.putString("id", bankDetailInfo.getEbank_id());
        }
        startActivity(BankPhoneValActivity.class, bundle);
    }

    /**
     * Clears the bank record held by MyBankManager when the screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        akv.getComeFromOrder();
        MyBankManager.getInstance(EditBankActivity.this).removeMyBank();
    }

    /**
     * Sets is_first back to true so the refill from the new reply does not mark the form as
     * modified; it only sends when the user has a vehicle id above 0.
     */
    private void getBankInfoRequest() {
        is_first = true;
        if (myuser != null && myuser.getUserInfo().getVhcId() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("vhcId", myuser.getUserInfo().getVhcId());
            HttpServices.execute(this, new connectServer(CALLBACK_GET_MSG), HttpClient.getService(ApiService.class).getAccountByVhc(params));
        }
    }

    /**
     * Fetches the abnormal (unsettled) bills for the vehicle; the reply is handled as
     * CALLBACK_GET_UNUSUALMSG.
     */
    private void getBankUnusualRequest() {
        if (myuser != null && myuser.getUserInfo().getVhcId() > 0) {
            Map<String, Object> params = new HashMap<>();
            params.put("vhcId", myuser.getUserInfo().getVhcId());
            HttpServices.execute(this, new connectServer(CALLBACK_GET_UNUSUALMSG), HttpClient.getService(ApiService.class).getAbnBill(params));
        }
    }

    // 支行选择相关
    ListFreshMsgDialog branchDialog;
    List<Dict> branchs = new ArrayList<>();
    Dict mbranch = new Dict();
    boolean is_select = false;

    /**
     * Requests one page of branches for the chosen bank and city; id is passed to the server as
     * subBankId, 0 for the first request and the value from the dialog's push listener for later
     * pages.
     */
    private void getBranchs(int id) {
        // The placeholder text counts as no selection; the loading dialog is hidden before
        // returning because a caller's request may have shown it.
        if (TextUtils.isEmpty(lbtn_bank_name.getBankVlaue()) || "请选择开户行".equals(lbtn_bank_name.getBankVlaue())) {
            popDialog.hide();
            showToastLong("请选择开户银行");
            return;
        }
        String city = scpv_city.getCity();
        String province = scpv_city.getProvince();
        // "选择市" and "选择省" are the picker's unselected placeholders and are treated the same as
        // empty.
        if (TextUtils.isEmpty(city) || TextUtils.isEmpty(province) || city.equals("选择市") || province.equals("选择省")) {
            popDialog.hide();
            showToastLong("请选择开户行所在省市");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("bankName", lbtn_bank_name.getBankVlaue());
        params.put("cityName", scpv_city.getCity());
        if (!TextUtil.isEmpty(searchKey)) {
            params.put("subBankName", searchKey);
        }
        params.put("subBankId", id);
        HttpServices.execute(this, new researchConnectServer(id), HttpClient.getService(ApiService.class).listSubBank(params));
    }

    /**
     * 支行请求
     */
    class researchConnectServer implements CommCallBack<Map<String, Object>> {
        private int id;

        researchConnectServer(int id) {
            this.id = id;
        }

        @Override
        public void onStart() {
            // A search request reuses the open dialog, so the full-screen loading dialog is shown
            // only for non-search requests.
            if (TextUtil.isEmpty(searchKey)) { // 非搜索情况
                popDialog.show(EditBankActivity.this);
            }
        }

        @Override
        public void onCompleted() {
            if (TextUtil.isEmpty(searchKey)) {
                popDialog.hide();
            }
        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            btn_next.setEnabled(true);
            BaseResponse response = new BaseResponse(stringObjectMap);
            if (response.success) {
                List<BankBranch> list = response.getObjList(BankBranch.class);
                List<Dict> lists = changeTo(list);
                if (branchDialog != null) {
                    branchDialog.stopLoad(true);
                }
                // Rows are shown when the page has data or the request was for a later page; a
                // first-page request clears branchs first so an earlier bank or city does not
                // leave stale rows.
                if (lists.size() != 0 || id != 0) {
                    if (id == 0) {
                        branchs.clear();
                    }
                    branchs.addAll(lists);
                    if (branchDialog == null) {
                        // The dialog is created once with its listeners; later replies only swap
                        // its data and title, so the listeners keep the same branchs list and
                        // activity state.
                        branchDialog = new ListFreshMsgDialog(EditBankActivity.this, lbtn_bank_name.getBankVlaue() + scpv_city.getCity() + "支行", branchs);
                        branchDialog.setOnCarItemClickListener(new ListFreshMsgDialog.OnCarItemClickListener() {
                            @Override
                            public void CarItemClickListener(String VRegNo, Dict carBean) {
                                EditBankActivity.this.mbranch = carBean;
                                is_select = true;
                                tv_blank_branch.setText(carBean.getName());
                            }

                            @Override
                            public void SearchListener(String key) {
                                // Stores the search text and reloads with it; getBranchs then
                                // sends it as subBankName.
                                searchKey = key;
                                getBranchs(id);
                            }
                        });
                        branchDialog.setOnPushListener(new ListFreshMsgDialog.OnPushListener() {
                            @Override
                            public void PushListener(int id) {
                                // Load-more from the dialog passes the paging id it supplies.
                                getBranchs(id);
                            }
                        });

                    } else {
                        branchDialog.setCarData(branchs);
                        branchDialog.setTitle(lbtn_bank_name.getBankVlaue() + scpv_city.getCity() + "支行");
                        if (lists.size() == 0) {
                            showToastLong("没有更多数据");
                        }
                    }
                    branchDialog.show();
                } else {
                    // Nothing found on the first page: the hint depends on whether the branch
                    // field already holds text.
                    if (TextUtils.isEmpty(tv_blank_branch.getText().toString())) {
                        showToastLong("此地区暂时查找不到相应支行,或请联系客服维护支行信息");

                    } else {
                        showToastLong("输入的支行名是否正确,或支行名留空再查找");
                    }
                }
            } else {
                showToastShort(response.msg);
                if (branchDialog != null) {
                    branchDialog.stopLoad(false);
                }
            }

        }
    }

    /**
     * Maps branch rows into the Dict rows the dialog shows, using short_name as the label; a null
     * list gives an empty list.
     */
    private List<Dict> changeTo(List<BankBranch> list) {
        List<Dict> dicts = new ArrayList<>();
        if (list != null) {
            for (BankBranch bank : list) {
                Dict dict = new Dict();
                dict.setId(bank.getId());
                dict.setName(bank.getShort_name());
                dicts.add(dict);
            }
        }
        return dicts;
    }

    /**
     * Shared callback for the account, abnormal-bill and legality requests, told apart by type;
     * any failed reply also stops the branch dialog's loading state.
     */
    class connectServer implements CommCallBack<Map<String, Object>> {
        public connectServer(int i) {
            this.type = i;
        }

        int type = 0;

        @Override
        public void onStart() {
            popDialog.show(EditBankActivity.this, 1);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> stringObjectMap) {
            btn_next.setEnabled(true);
            BaseResponse response = new BaseResponse(stringObjectMap);
            if (response.success) {
                // Type 0, which is also CALLBACK_GET_MSG, carries the bound account and refills
                // the form.
                if (type == 0) {
                    BankCardInfo mBankCardInfo = response.getObj(BankCardInfo.class);
                    iniBlank(true, mBankCardInfo);
                } else if (type == CALLBACK_GET_UNUSUALMSG) {
                    BankOrderUnusual bankOrderUnusual = response.getObj(BankOrderUnusual.class);
                    if (bankOrderUnusual != null) {
                        // Only reads the abnormal-bill count; the value is not used further here.
                        bankOrderUnusual.getNum();
                    }
                } else {// 验证是否合规
                    // Legality check: the first legal entry's name replaces the holder name and
                    // the prompt dialog is closed.
                    List<BankListLegal> list = response.getObjList(BankListLegal.class);
                    if (list != null && list.size() > 0) {
                        BankListLegal legal = list.get(0);
                        tish_dialog.dismiss();
                        edt_blank_man.setText(legal.getLegal_name());
                    }
                }
            } else {
                showToastShort(response.msg);
                if (branchDialog != null) {
                    branchDialog.stopLoad(false);
                }
            }

        }
    }

    /**
     * 初始化开户行
     */
    private void iniBlank(boolean is_bindBank, BankCardInfo bcaorder) {
        // The bank and province pickers are set before bcard is replaced, and both return early on
        // a null card.
        setSelBlank(is_bindBank, bcaorder);
        setProvince(bcaorder);
        bcard = bcaorder;
        // true means a bound-account reply; false only installs the picker listeners used for a
        // fresh entry.
        if (is_bindBank) {
            if (bcard == null) {
                is_first = false;
                return;
            }

            // mbranch takes the bound branch id so that checkWrite treats an untouched branch as
            // unchanged.
            if (bcard.getBranch() != null) {
                mbranch.setId(bcard.getBranch().getId());
                mbranch.setName(bcard.getBranchSite());
            }
            is_select = true;
            tv_blank_branch.setText(bcard.getBranchSite());
            edt_blank_no.setText(bcard.getBankCardNo());

            // The placeholder in out_str means no holder was stored, so the field is left empty
            // instead.
            edt_blank_man.setText(out_str.equals(bcard.getBankMan()) ? "" : bcard.getBankMan());
            // A pending withdrawal amount opens a money dialog that lets the user work out the fee
            // before confirming.
            if (!TextUtils.isEmpty(bcard.getPendingDraw())) {
                moneyDL = new MoneyDialog(this, getString(R.string.dialog_money_title),
                        bcard.getBankMan(), bcard.getBankCardNo(), bcard.getPendingDraw());
                moneyDL.setOnResearchFarelistener(new MoneyDialog.OnResearchFarelistener() {
                    @Override
                    public void ResearchFarelistener() {
                        if (TextUtils.isEmpty(moneyDL.getValue())) {
                            showToastLong(getString(R.string.dialog_money_enter_hint));
                            return;
                        }
                        // The fee is 0.5 percent of the entered whole amount, for example 1000
                        // gives 1000 * 0.005 = 5.0.
                        int money = Integer.parseInt(moneyDL.getValue());
                        double fare = money * 0.005;
                        moneyDL.setFare(fare);
                    }
                });

                moneyDL.setBtnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认后重新获取银行卡信息
                        moneyDL.dismiss();
                        // After confirming, the bound account is requested again so the form shows
                        // the refreshed state.
                        getBankInfoRequest();
                    }
                });
            }
            // Runs before is_first is cleared, so the setText calls above do not mark the form as
            // modified; is_first is cleared only after all fields are filled.
            checkWrite();
            is_first = false;
        } else {
            lbtn_bank_name.setJudgeSelectListener(new LayoutButton.JudgeSelectListener() {
                @Override
                public boolean onJudgeSelect(Dict dict) {
                    // "其它" carries id -1 in getDateBlank, so it can be picked only when no bank
                    // list exists.
                    if (list_banks != null && list_banks.size() > 0 && dict.getId() == -1) {
                        showToastLong("其它银行不可选择");
                        return false;
                    }
                    return true;
                }
            });
            lbtn_bank_name.setSelectListener(new LayoutButton.SelectListener() {
                @Override
                public void onSelect() {
                    // Changing the bank clears the branch, since branches belong to one bank.
                    tv_blank_branch.setText("");
                    is_select = true;
                }
            });
            scpv_city.setOnClearListener(new SearchPopView.ClearListener() {
                @Override
                public void onClear() {
                    // Clearing or changing the city also clears the branch, and checkWrite
                    // re-evaluates is_mod.
                    tv_blank_branch.setText("");
                    is_select = true;
                    checkWrite();
                }
            });
            scpv_city.setOnSelectCityListener(new SearchPopView.SelectCityListener() {
                @Override
                public void onSelectCity(String city) {
                    tv_blank_branch.setText("");
                    checkWrite();
                }
            });

        }
    }

    /**
     * Selects the bound card's city in the picker when the card has a city with a non-empty id.
     */
    private void setProvince(BankCardInfo bcaorder2) {
        if (bcaorder2 == null || bcaorder2.getCity() == null) {
            return;
        }
        if (!TextUtils.isEmpty(bcaorder2.getCity().getId())) {
            scpv_city.setSelectCityId(bcaorder2.getCity().getId());
        }

    }

    /**
     * 设置默认银行卡开户名称
     */
    private void setSelBlank(boolean is_bindBank, BankCardInfo bcard) {
        // The picker data is always rebuilt from storage, even when no card is given.
        lbtn_bank_name.setData(getDateBlank());
        if (bcard == null) {
            return;
        }

        // Matches by exact bank name and does not break, so with duplicate names the last match
        // wins.
        if (list_banks != null) {
            for (Bank bank : list_banks) {
                if (bcard.getBank() == null) {
                    continue;
                }
                if (bcard.getBank() != null && bcard.getBank().getName()
                        .equals(bank.getName())) {
                    lbtn_bank_name.setValue(bank.getName());
                    lbtn_bank_name.setValueId(bank.getId() + "");
                }
            }
        }

        // A bank name equal to the out_str placeholder, or an empty one, falls back to the first
        // bank in the list.
        if (list_banks != null && list_banks.size() > 0 && bcard.getBank() != null && (out_str.equals(bcard.getBank().getName()) || TextUtils.isEmpty(bcard.getBank().getName()))) {
            lbtn_bank_name.setValue(list_banks.get(0).getName());
            lbtn_bank_name.setValueId("" + list_banks.get(0).getId());
        }
        // A name that matches no listed bank is kept as free text under the "其它" entry with id -1.
        if (TextUtils.isEmpty(lbtn_bank_name.getValue())) {
            lbtn_bank_name.setValue("其它");
            lbtn_bank_name.setValueId("-1");
            if (bcard.getBank() != null)
                lbtn_bank_name.setBankValue(bcard.getBank().getName());
        }

    }

    /**
     * 拿到银行中各个银行属性 有序显示
     *
     * @return data
     */
    private List<Dict> getDateBlank() {
        // Also refreshes the banks field from storage; the result keeps the stored order.
        List<Dict> data = new ArrayList<Dict>();
        banks = BaseInfoManager.getBankList(this);
        if (banks != null) {
            for (Bank bank : banks) {
                Dict dict = new Dict();
                dict.setName(bank.getName());
                dict.setId(bank.getId());
                data.add(dict);
            }
        }
        // "其它" is always appended last, so the list is never empty even when storage holds no
        // banks.
        Dict dict2 = new Dict();
        dict2.setName("其它");
        dict2.setId(-1);
        data.add(dict2);
        return data;
    }

    /**
     * Sets is_mod by comparing the form with bcard, stopping at the first difference; without a
     * bound card any edit counts as a change.
     */
    private void checkWrite() {
        if (is_first) {
            return;
        }
        if (bcard == null) {
            is_mod = true;
            return;
        }
        // A bank change counts only when the bank field is non-empty and the card has a bank.
        if (!TextUtils.isEmpty(lbtn_bank_name.getBankVlaue()) && (bcard.getBank() != null && !bcard.getBank().getName().equals(lbtn_bank_name.getValue()))) {
            is_mod = true;
            return;

        }
        if (!bcard.getBankCardNo().equals(edt_blank_no.getText().toString())) {
            is_mod = true;
            return;

        }

        if (!bcard.getBankMan().equals(edt_blank_man.getText().toString())) {
            is_mod = true;
            return;

        }

        // A city change counts when a city is selected and the card has no city or a different
        // city id.
        if (!TextUtils.isEmpty(scpv_city.getSelectId()) && (bcard.getCity() == null || !scpv_city.getSelectId().equals(bcard.getCity().getId()))) {
            is_mod = true;
            return;
        }

        // The form counts as unchanged only when a real branch id (above 0) is chosen and the card
        // has no branch or the same branch id; a missing or reset branch, such as -1, counts as
        // modified.
        if (mbranch != null && mbranch.getId() > 0 && (bcard.getBranch() == null || mbranch.getId() == bcard.getBranch().getId())) {
            is_mod = false;
            return;
        }
        is_mod = true;
    }

    /**
     * Row model for the branch list reply, filled by BaseResponse.getObjList and converted by
     * changeTo.
     */
    private class BankBranch {
        private int id;
        private String short_name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getShort_name() {
            return short_name;
        }

        public void setShort_name(String short_name) {
            this.short_name = short_name;
        }
    }

    /**
     * A fast repeat click is dropped before any action runs, so dialogs and requests are not
     * opened twice.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_title_bar_save:
                bankDialog.show(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        bankDialog.dismiss();
                        deleteBankCard();
                    }
                });
                break;
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.ll_help:
                startActivity(WebActivity.class);
                break;
            case R.id.btn_next:
                check();
                break;
            case R.id.ll_select_info:
                // Toggles the branch section and turns the arrow 180 degrees to show which way it
                // opens.
                if (ll_branch_bank.getVisibility() == View.VISIBLE) {
                    iv_arrow.setRotation(0);
                    ll_branch_bank.setVisibility(View.GONE);
                } else {
                    iv_arrow.setRotation(180);
                    ll_branch_bank.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_blank_branch:
                // Loads the first branch page, with any stored searchKey applied.
                getBranchs(0);
                break;
            case R.id.iv_tip_delete:
                view_tip.setVisibility(View.GONE);
                break;
            case R.id.camera:
                /**
                 * 判断ocr token是否已获取
                 */
                if (checkTokenStatus()) {
                    //6.0以上的权限控制
                    String[] permissionLists = new String[1];
                    permissionLists[0] = Manifest.permission.CAMERA;
                    // The camera opens only after the OCR token is ready and CAMERA is granted,
                    // asking for the permission at runtime if needed.
                    if (Permission.checkPermisssion(EditBankActivity.this, permissionLists)) {
                        startCameraAct();
                    } else {
                        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(permissionLists).build(),
                                new AcpListener() {
                                    @Override
                                    public void onGranted() {
                                        startCameraAct();
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions) {
                                        ToastUtils.showText(permissions.toString() + "权限拒绝");
                                    }
                                });
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The camera writes its shot to the file from getSaveFile, and contentType "bankCard" selects
     * the camera's card mode.
     */
    private void startCameraAct() {
        Intent intent = new Intent(EditBankActivity.this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType",
                "bankCard");
        startActivityForResult(intent, REQUEST_CODE_BANKCARD);
    }

    /**
     * Two-step flow: a camera shot comes back under REQUEST_CODE_BANKCARD and goes to OCR, and the
     * confirm screen comes back under RESULT_CODE_BANCK with result 0 and the parsed values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 拍照时的返回码 **/
        super.onActivityResult(requestCode, resultCode, data);//拍照时的返回码

        // 识别成功回调，银行卡识别
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            // Reads the same fixed file the camera wrote, so each new capture overwrites the
            // previous one.
            recBankCard(getSaveFile(getApplicationContext()).getAbsolutePath());
        } else if (requestCode == RESULT_CODE_BANCK && resultCode == 0) {
            // A confirm result without data leaves the form as it is.
            if (data == null) return;
            Bundle con = data.getBundleExtra("data");
            for (Bank bank : list_banks) {
                // Substring match: a recognised name contained in a listed bank name selects that
                // bank, and with several matches the last one wins.
                if (!con.getString("card_name").isEmpty() && bank.getName().contains(con.getString("card_name"))) {
                    lbtn_bank_name.setBankValue(bank.getName());
                    lbtn_bank_name.setValueId(bank.getId() + "");
                }
            }
            // Spaces are stripped so the number passes the digit check in check().
            edt_blank_no.setText(con.getString("card_no").replace(" ", ""));
            String bank_name = lbtn_bank_name.getBankVlaue();
            if (TextUtils.isEmpty(bank_name) || "请选择开户行".equals(bank_name)) {
                showToastShort(getString(R.string.bank_ocr_isempty));
            }
        }
    }

    /**
     * 调用银行卡识别接口，识别后跳转确认页面
     */
    public void recBankCard(String filePath) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        // The result arrives asynchronously and is passed to BankCardConfirm; a failure only shows
        // a toast.
        OCR.getInstance().recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult requestResult) {
                Intent intent = new Intent(EditBankActivity.this, BankCardConfirm.class);
                Bundle con = new Bundle();
                con.putString("card_name", requestResult.getBankName());
                con.putString("card_no", requestResult.getBankCardNumber());
                // The card type is sent as its enum name.
                con.putString("card_type", requestResult.getBankCardType().name());
                intent.putExtra("data", con);
                startActivityForResult(intent, RESULT_CODE_BANCK);
            }

            @Override
            public void onError(OCRError ocrError) {
                Toast.makeText(EditBankActivity.this, "解析失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 判断token是否获取成功
     */
    private boolean checkTokenStatus() {
        // Also tells the user why the camera did not open.
        if (!hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    /**
     * Fixed path in the app's private files directory, shared by startCameraAct and
     * onActivityResult.
     */
    public static File getSaveFile(Context context) {
        File file = new File(context.getFilesDir(), "pic.jpg");
        return file;
    }

    /**
     * 用明文ak，sk初始化
     */
    private void initAccessTokenWithAkSk() {
        // Keys come from ClientAPI; success sets hasGotToken, and failure only prints the error,
        // so the camera stays blocked.
        OCR.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext(), ClientAPI.OCR_AK, ClientAPI.OCR_SK);
    }

    /**
     * Rules are checked in order and the first failure is shown: a bank id, a non-empty all-digit
     * number of 5 to 25 characters, a non-blank holder, and a province and city.
     */
    private void check() {
        if (TextUtils.isEmpty(lbtn_bank_name.getValueId())) {
            showToastLong("请选择开户行");

        } else if (TextUtils.isEmpty(edt_blank_no.getText())) {
            showToastLong("银行账号不能为空");

        } else if (!StringUtil.isNumber(edt_blank_no.getText().toString()) || edt_blank_no.getText().toString().length() < 5 || edt_blank_no.getText().toString().length() > 25) {
            showToastLong("银行账号输入有误");
        } else if (TextUtils.isEmpty(StringUtil.replaceBlank(edt_blank_man.getText().toString()))) {
            showToastLong("开户姓名不能为空");

        } else if (TextUtils.isEmpty(scpv_city.getCity()) || TextUtils.isEmpty(scpv_city.getProvince())) {
            showToastLong("开户省市不能为空");

        } else if (TextUtils.isEmpty(lbtn_bank_name.getBankVlaue())) {
            showToastLong("请升级银行 ,选择支行");

        } else {
            goNext();
        }
    }

    /**
     * Asks the server to check the card before phone verification; the card number is sent without
     * spaces.
     */
    private void checkBindCard(BankItemInfo bankinput, Bundle bundle) {
        Map<String, Object> params = new HashMap<>();
        params.put("ebank_id", bankinput.getEbank_id());
        params.put("vhcId", myUser.getUserInfo().getVhcId());
        params.put("userId", myUser.getUserInfo().getUserId());
        params.put("card_user", bankinput.getCard_user());
        params.put("card_no", bankinput.getCard_no().replaceAll(" ", ""));
        params.put("bank_name", bankinput.getBank());
        params.put("province", bankinput.getProvince());
        params.put("city", bankinput.getCity());
        params.put("card_site", bankinput.getCard_site());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {

            @Override
            public void onStart() {
                popDialog.show(EditBankActivity.this);
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }

            @Override
            public void onNext(Map<String, Object> data) {
                BaseResponse baseResponse = new BaseResponse(data);
                // 调用成功
                if (baseResponse.success) {
                    startActivity(BankPhoneValActivity.class, bundle);
                    //银行卡账户和开户人不同
                } else if (baseResponse.getCode() == 1002) {
                    // Code 1002 means the account and holder do not match; the user may still
                    // continue to verification.
                    showToastLong(baseResponse.msg);
                    showConfirmDialog(0, "提示", "您的银行账户和开户人不一致，是否继续？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tish_dialog.dismiss();
                            startActivity(BankPhoneValActivity.class, bundle);
                        }
                    }, null, "继续", "取消");
                } else {
                    showToastLong(baseResponse.msg);
                }

            }
        }, HttpClient.getService(ApiService.class).saveEbankCheck(params));
    }

    /**
     * Only a loaded card can be deleted; the server first reports any notice that must be
     * confirmed.
     */
    private void deleteBankCard() {
        if (bankDetailInfo == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("vhc_id", myuser.getUserInfo().getVhcId());
        params.put("id", bankDetailInfo.getEbank_id());
        HttpServices.execute(this, new RequestCallBack(DELETE_BANK_CARD), HttpClient.getService(ApiService.class).checkEbankDelete(params));

    }

    /**
     * Sends an empty parameter map, so the full bank list is requested.
     */
    private void getBankList() {
        HttpServices.execute(this, new RequestCallBack(BANK_LIST), HttpClient.getService(ApiService.class).findBankList(new HashMap<>()));
    }


    /**
     * Callback for deletion and bank-list requests, told apart by type.
     */
    class RequestCallBack implements CommCallBack<Map<String, Object>> {
        private int type;

        public RequestCallBack(int type) {
            this.type = type;
        }

        @Override
        public void onStart() {
            popDialog.show(EditBankActivity.this);
        }

        @Override
        public void onCompleted() {
            popDialog.hide();
        }

        @Override
        public void onNext(Map<String, Object> data) {
            BaseResponse baseResponse = new BaseResponse(data);
            if (baseResponse.success) {
                switch (type) {
                    case DELETE_BANK_CARD:// 删除银行卡
                        // A non-empty data text is a warning shown for confirmation; with no text
                        // the deletion goes straight on.
                        if (!TextUtils.isEmpty(baseResponse.getData())) {
                            dialog.showDialog("确认删除", baseResponse.getData(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    deleteGoNext();
                                }
                            });
                        } else {
                            deleteGoNext();
                        }
                        break;
                    case BANK_LIST: // 获取银行列表
                        // Saves the raw data under "banklist" so later reads of
                        // BaseInfoManager.getBankList, including getDateBlank, see it.
                        BaseInfoManager.save(EditBankActivity.this, baseResponse.getData(), "banklist");
                        list_banks = BaseInfoManager.getBankList(EditBankActivity.this);
                        iniBlank(false, null);
                        break;
                }
            } else {
                showToastLong(baseResponse.msg);
            }
        }
    }

    /**
     * 监听
     */
    private class textChangeListen implements TextWatcher {
        private EditText edts;

        textChangeListen(EditText edts) {
            this.edts = edts;
        }

        /**
         * Runs on every text change in either field and re-runs checkWrite, so is_mod follows the
         * form as the user types.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (tv_blank_branch.equals(edts) && !is_select && mbranch != null) {
                mbranch.setId(-1);
            }
            // Typing in the holder field after the first fill closes the prompt dialog.
            if (!is_first && edt_blank_man.equals(edts)) {
                tish_dialog.dismiss();
            }
            // is_select is cleared so that only the change directly following a branch pick is
            // treated as a pick.
            is_select = false;
            checkWrite();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Placeholder value meaning "not maintained"; a bank name or holder equal to it is treated as
     * no value.
     */
    private String out_str = "未维护";
}
