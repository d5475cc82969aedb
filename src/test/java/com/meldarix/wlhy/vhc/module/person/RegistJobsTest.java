package com.meldarix.wlhy.vhc.module.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Registration and new vehicles, on the phone from the home screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RegistJobsTest extends RegistPhone {

    @Test
    public void registerRefusesAMissingIdCardThenStoresAndLogsInTheNewDriver() throws Exception {
        openLogin();
        tap("tv_register");
        vehicleStep("13912345678", "豫B54321");
        awaitTop(RegistCarCardActivity.class);
        for (String id : List.of("iv_drivercard_re", "iv_driverLicence", "iv_vhcLicence", "iv_vhcLicenceSide", "iv_vhcPurchaseTax")) {
            photo(id);
        }
        tap("btn_next");
        assertEquals("请完善证件信息", toast());
        assertNull(regist().vehicleByPlate("豫B54321"));

        photo("iv_drivercard");
        tap("btn_next");
        awaitTop(RegistSubmitActivity.class);
        Map<String, Object> vhc = regist().vehicleByPlate("豫B54321");
        UserInfo user = MyUserManager.getInstance(phone.app).getUser().getUserInfo();
        assertEquals("豫B54321", user.getPlate());
        assertEquals(vhc.get("vhcId"), (double) user.getVhcId());
        assertEquals("13912345678", user.getDriver_mobile());
        assertEquals("豫B54321", regist().oilCards().get(0).get("plate"));
        assertTrue(draft("regist_carcard").isEmpty() && draft("regist_submit").isEmpty() && draft("regist_carmsg").isEmpty());

        // no log-in again: the server knows him, so the tabs load (not "请先登录")
        tap("btn_finish");
        await(() -> "暂无数据".equals(phone.text("tv_empty")));
        // the start's prompts (payout card, real name, notice), then the frequently-run cities his vehicle lacks
        tap("取消");
        tap("取消");
        tap("确定");
        tap("iv_title_bar_cancel");
        tap("运单");
        await(() -> "暂无数据".equals(phone.text("tv_empty")));
        tap("我的");
        assertEquals("豫B54321", phone.text("tv_me_plate"));
        // his vehicle's certificates are the ones he sent, waiting for review, with their pictures
        tap("ll_my_car");
        tap("rb_car_card");
        await(() -> picture("行驶证正页(审核中)") != null && picture("行驶证副页(审核中)") != null && picture("道路运输证(审核中)") != null);
    }

    @Test
    public void registrationLogsInWithASessionCookieWithoutAttributes() {
        System.setProperty("login.plainCookie", "true");
        openLogin();
        tap("tv_register");
        vehicleStep("13912345678", "豫B54321");
        awaitTop(RegistCarCardActivity.class);
    }

    @Test
    public void completionFormUploadsAtOnceAndRegistersWithTheTypedCertificates() throws Exception {
        System.setProperty("app.newLicUi", "true");
        openLogin();
        tap("tv_register");
        vehicleStep("13912345678", "豫B54321");
        RegistCarCardActivity2 form = awaitTop(RegistCarCardActivity2.class);
        photo("iv_drivercard");
        assertEquals("未能识别证件信息，请手动填写", toast());
        assertTrue(((PictureButton) form.findViewById(R.id.iv_drivercard)).getPicId().length() > 0);
        for (String id : List.of("iv_drivercard_re", "iv_driverLicence", "iv_vhcLicence", "iv_roadlicence")) {
            photo(id);
        }
        type("et_driver_name", "李四");
        type("et_driver_idNo", "410102199001011234");
        type("et_driving_no", "410102199001011234");
        type("et_driving_type", "A2");
        date("tv_driving_start_time", 2016, 3, 1);
        date("tv_driving_end_time", 2026, 3, 1);
        type("et_driving_issue_organ", "郑州市公安局交警支队");
        type("et_vhc_type", "重型半挂牵引车");
        type("et_vhc_vin", "LZZ1CLVB0JD123456");
        type("et_vhc_issue_organ", "郑州市公安局交警支队");
        date("tv_vhc_regist_date", 2018, 5, 12);
        date("tv_vhc_issue_date", 2018, 5, 12);
        type("et_vhc_total_weight", "25000");
        type("et_vhc_load_weight", "18500");
        tap("btn_next");

        awaitTop(RegistSubmitActivity.class);
        Map<String, Object> vhc = regist().vehicleByPlate("豫B54321");
        UserInfo user = MyUserManager.getInstance(phone.app).getUser().getUserInfo();
        assertEquals(vhc.get("vhcId"), (double) user.getVhcId());
        Map<String, Object> driver = server.server().module(CoreApi.class).drivers().stream()
                .filter(d -> "13912345678".equals(d.get("mobile"))).findFirst().get();
        assertEquals("李四", driver.get("realName"));
        assertEquals(1, regist().oilCards().size());

        // his own certificates show what he sent, waiting for review, and 维护证照 what he typed
        tap("btn_finish");
        phone.start("MyCarActivity", Map.of());
        phone.settle();
        tap("tv_driver_card");
        await(() -> picture("身份证正面(审核中)") != null && picture("驾驶证正页(审核中)") != null);
        phone.start("MCardModifyActivity", Map.of());
        phone.settle();
        await(() -> "LZZ1CLVB0JD123456".equals(field(R.id.et_vhc_vin)));
        assertEquals("2018-05-12", field(R.id.tv_vhc_regist_date));
        assertEquals("李四", field(R.id.et_driver_name));
        assertEquals("2016-03-01", field(R.id.tv_driving_start_time));
    }

    private String field(int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }

    @Test
    public void bindsANewVehicleAndClearsTheDrafts() throws Exception {
        newVehicleWithItsFourPhotos();
        tap("btn_next");
        await(() -> regist().vehicleByPlate("豫A88888") != null);
        await(() -> !(phone.top() instanceof BindNewCarCardActivity));
        assertEquals(phone.app.getString(R.string.bind_new_car_success), toast());
        assertTop(com.meldarix.wlhy.vhc.module.carordriver.MyCarActivity.class);
        Map<String, Object> vhc = regist().vehicleByPlate("豫A88888");
        for (String code : List.of("VHC_LICENCE", "VHC_LIC_SIDE", "ROAD_LICENCE", "MANCAR")) {
            assertEquals(code, 0.0, licence(vhc, code).get("status"));
        }
        assertEquals(201.0, vhc.get("driver_id"));
        assertTrue(draft("regist_carcard").isEmpty() && draft("regist_submit").isEmpty() && draft("regist_carmsg").isEmpty());
    }

    @Test
    public void leavingKeepsTheDraftAndReopeningRestoresIt() throws Exception {
        openMyCar();
        tap("tv_add_car");
        vehicleStep(null, "豫A88888");
        awaitTop(BindNewCarCardActivity.class);
        photo("iv_vhcLicence");
        photo("iv_mancar");
        String licence = ((PictureButton) phone.top().findViewById(R.id.iv_vhcLicence)).getValue();
        phone.back();
        phone.settle();
        awaitTop(RegistCarMsgActivity.class);
        phone.back();
        phone.settle();

        tap("tv_add_car");
        RegistCarMsgActivity step = awaitTop(RegistCarMsgActivity.class);
        assertEquals("豫A88888", ((TextView) step.findViewById(R.id.et_carno)).getText().toString());
        tap("btn_next");
        BindNewCarCardActivity bind = awaitTop(BindNewCarCardActivity.class);
        await(() -> licence.equals(((PictureButton) bind.findViewById(R.id.iv_vhcLicence)).getValue()));
        assertTrue(((PictureButton) bind.findViewById(R.id.iv_mancar)).getValue().length() > 0);
    }
}
