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

/** Issue 9's jobs, on the phone from the home screen against the stand-in server. */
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
        for (String code : List.of("VHC_LICENCE", "VHC_LIC_SIDE", "ROAD_LICENCE")) {
            assertEquals(code, 0.0, licence(vhc, code).get("status"));
        }
        UserInfo user = MyUserManager.getInstance(phone.app).getUser().getUserInfo();
        assertEquals("豫B54321", user.getPlate());
        assertEquals("13912345678", user.getDriver_mobile());
        assertEquals("豫B54321", regist().oilCards().get(0).get("plate"));
        assertTrue(draft("regist_carcard").isEmpty() && draft("regist_submit").isEmpty() && draft("regist_carmsg").isEmpty());

        tap("btn_finish");
        phone.start("LoginActivity", Map.of());
        phone.settle();
        type("et_login_name", "13912345678");
        type("et_password", "abc12345");
        tap("btn_login");
        await(() -> MyUserManager.getInstance(phone.app).getUser().getUserInfo().getName() != null);
        assertEquals(vhc.get("vhcId"), (double) MyUserManager.getInstance(phone.app).getUser().getUserInfo().getVhcId());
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
        assertEquals("2018-05-12", licence(vhc, "VHC_LICENCE").get("register_time"));
        assertEquals("LZZ1CLVB0JD123456", licence(vhc, "VHC_LICENCE").get("vin"));
        UserInfo user = MyUserManager.getInstance(phone.app).getUser().getUserInfo();
        assertEquals(vhc.get("vhcId"), (double) user.getVhcId());
        Map<String, Object> driver = server.server().module(CoreApi.class).drivers().stream()
                .filter(d -> "13912345678".equals(d.get("mobile"))).findFirst().get();
        assertEquals("李四", driver.get("realName"));
        assertEquals(1, regist().oilCards().size());
    }

    @Test
    public void bindsANewVehicleAndClearsTheDrafts() throws Exception {
        openMyCar();
        tap("tv_add_car");
        vehicleStep(null, "豫A88888");
        awaitTop(BindNewCarCardActivity.class);
        for (String id : List.of("iv_vhcLicence", "iv_vhcLicenceSide", "iv_roadlicence", "iv_mancar")) {
            photo(id);
        }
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
