package com.meldarix.wlhy.vhc.module.carordriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.widget.GalleryDialog;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.CarInfo;
import com.meldarix.wlhy.vhc.module.carordriver.fragment.MBaseMsgFragment;
import com.meldarix.wlhy.vhc.module.carordriver.fragment.MCarCardFragment;
import com.meldarix.wlhy.vhc.module.person.RegistCarMsgActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的车辆：司机当前车辆的基本信息（MBaseMsgFragment）和车辆证件（MCarCardFragment）两页，
 * 挂车（getVhcInfo，点击进入 TrailerActivity），司机证件和司机管理的入口。拍照、相册的结果交给证件页。
 */
public class MyCarActivity extends BaseActivity {
    private MCarCardFragment carCardFragment;
    private TextView tv_trailer;
    private CarInfo carInfo;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_car);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.my_car_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.ll_trailer).setOnClickListener(this);
        findViewById(R.id.tv_driver_card).setOnClickListener(this);
        findViewById(R.id.tv_drivers).setOnClickListener(this);
        findViewById(R.id.tv_add_car).setOnClickListener(this);
        tv_trailer = (TextView) findViewById(R.id.tv_trailer);
        ((RadioGroup) findViewById(R.id.rg_tab)).setOnCheckedChangeListener((group, checkedId) -> {
            findViewById(R.id.fl_base_msg).setVisibility(checkedId == R.id.rb_base_msg ? View.VISIBLE : View.GONE);
            findViewById(R.id.fl_car_card).setVisibility(checkedId == R.id.rb_car_card ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void initData() {
        MBaseMsgFragment baseMsgFragment = new MBaseMsgFragment();
        baseMsgFragment.setArguments(new Bundle());
        carCardFragment = new MCarCardFragment();
        Bundle args = new Bundle();
        args.putString("vhcid", String.valueOf(myuser.getUserInfo().getVhcId()));
        carCardFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_base_msg, baseMsgFragment)
                .add(R.id.fl_car_card, carCardFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse res = new BaseResponse(result);
                if (res.success) {
                    carInfo = res.getObj(CarInfo.class);
                    tv_trailer.setText(carInfo.getTrailer() != null ? carInfo.getTrailer().getPlate() : getString(R.string.cardriver_trailer_add));
                } else {
                    showToastShort(res.msg);
                }
            }

            @Override
            public void onCompleted() {
            }
        }, HttpClient.getService(ApiService.class).getVhcInfo(params));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GalleryDialog.REQUEST_CAMERA || requestCode == GalleryDialog.REQUEST_GALLERY) {
            carCardFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            finish();
        } else if (v.getId() == R.id.ll_trailer && carInfo != null) {
            Bundle b = new Bundle();
            b.putInt("vhcid", carInfo.getVhcId());
            b.putInt("is_owner", carInfo.getIs_owner());
            b.putString("plate", carInfo.getPlate());
            b.putSerializable("trailer", carInfo.getTrailer());
            startActivity(TrailerActivity.class, b);
        } else if (v.getId() == R.id.tv_driver_card) {
            Bundle b = new Bundle();
            b.putInt("driverId", myuser.getUserInfo().getDriver_id());
            b.putBoolean("status", true);
            startActivity(DriverCarCardTabActivity.class, b);
        } else if (v.getId() == R.id.tv_drivers) {
            startActivity(DriverResearchActivity.class);
        } else if (v.getId() == R.id.tv_add_car) {
            Bundle b = new Bundle();
            b.putString("from_activity", "mycar");
            startActivity(RegistCarMsgActivity.class, b);
        }
    }
}
