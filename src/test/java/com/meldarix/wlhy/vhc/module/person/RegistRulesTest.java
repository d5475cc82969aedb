package com.meldarix.wlhy.vhc.module.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on: required certificates per config, drafts across screens, the completion form's two flows. */
@RunWith(RobolectricTestRunner.class)
public class RegistRulesTest extends RegistPhone {

    /** The server's certificate config with some flags changed, as the app keeps it. */
    private void certConfig(String... flags) {
        String json = BaseInfoManager.getBasicConfig(phone.app) == null ? null : new com.google.gson.Gson().toJson(BaseInfoManager.getBasicConfig(phone.app));
        for (int i = 0; i < flags.length; i += 2) {
            json = json.replaceFirst("\"" + flags[i] + "\":(true|false)", "\"" + flags[i] + "\":" + flags[i + 1]);
        }
        BaseInfoManager.save(phone.app, json, BaseInfoManager.BASIC_CONFIG);
    }

    private PictureButton button(int id) {
        return (PictureButton) phone.top().findViewById(id);
    }

    @Test
    public void theConfigDecidesWhichCertificatesShowAndWhichAreRequired() throws Exception {
        openMyCar();
        certConfig("insuranceReq", "true", "mancar", "false");
        tap("tv_add_car");
        vehicleStep(null, "豫A88888");
        awaitTop(BindNewCarCardActivity.class);
        assertNull(button(R.id.iv_mancar));
        for (String id : List.of("iv_vhcLicence", "iv_vhcLicenceSide", "iv_roadlicence")) {
            photo(id);
        }
        tap("btn_next");
        assertEquals(phone.app.getString(R.string.pic_exist_empty_dlg_msg), toast());
        assertNull(regist().vehicleByPlate("豫A88888"));
        photo("iv_insurance");
        tap("btn_next");
        await(() -> regist().vehicleByPlate("豫A88888") != null);
    }

    @Test
    public void aFailedUploadDoesNotDropThePhotosThatWereUploaded() throws Exception {
        newVehicleWithItsFourPhotos();
        new File(button(R.id.iv_mancar).getValue()).delete(); // the photo is gone from the phone
        tap("btn_next");
        await(() -> regist().vehicleByPlate("豫A88888") != null);
        Map<String, Object> vhc = regist().vehicleByPlate("豫A88888");
        for (String code : List.of("VHC_LICENCE", "VHC_LIC_SIDE", "ROAD_LICENCE")) {
            assertNotNull(code, licence(vhc, code));
        }
    }

    @Test
    public void aRequiredDrivingLicenceDoesNotAskForAHiddenIdCardBack() throws Exception {
        System.setProperty("app.newLicUi", "true");
        certConfig("drivercardRe", "false");
        openLogin();
        tap("tv_register");
        vehicleStep("13912345678", "豫B54321");
        awaitTop(RegistCarCardActivity2.class);
        assertEquals(View.GONE, button(R.id.iv_drivercard_re).getVisibility());
        photo("iv_drivercard");
        type("et_driver_name", "李四");
        type("et_driver_idNo", "410102199001011234");
        tap("btn_next");
        assertEquals(phone.app.getString(R.string.register_identity_btn_driver) + "不能为空", toast());
    }

    @Test
    public void aDraftOfTheRegistrationRestoresOnTheNewVehicleScreen() throws Exception {
        openMyCar();
        phone.start("RegistCarCardActivity", Map.of("mobile", "13800138000", "carNo", "豫A88888"));
        awaitTop(RegistCarCardActivity.class);
        photo("iv_card_vhcPurchaseTax");
        photo("iv_mancar");
        String tax = button(R.id.iv_card_vhcPurchaseTax).getValue();
        String manCar = button(R.id.iv_mancar).getValue();
        phone.back();
        phone.settle();

        phone.start("BindNewCarCardActivity", Map.of("carNo", "豫A88888"));
        awaitTop(BindNewCarCardActivity.class);
        await(() -> tax.equals(button(R.id.iv_vhcPurchaseTax).getValue()));
        assertEquals(manCar, button(R.id.iv_mancar).getValue());
    }

    @Test
    public void theVehicleOnlyFormLeavesTheDriverAloneAndCanBeSentAgainAfterAFailure() throws Exception {
        System.setProperty("app.newLicUi", "true");
        openMyCar();
        tap("tv_add_car");
        vehicleStep(null, "豫A88888");
        RegistCarCardActivity2 form = awaitTop(RegistCarCardActivity2.class);
        assertEquals(View.GONE, form.findViewById(R.id.ll_idcard_all).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_driverLicence_all).getVisibility());
        photo("iv_vhcLicence");
        photo("iv_roadlicence");
        type("et_vhc_type", "重型厢式货车");
        type("et_vhc_vin", "LZZ1CLVB0JD654321");
        type("et_vhc_issue_organ", "郑州市公安局交警支队");
        date("tv_vhc_regist_date", 2019, 6, 1);
        date("tv_vhc_issue_date", 2019, 6, 1);
        type("et_vhc_total_weight", "18000");
        type("et_vhc_load_weight", "9800");

        server.server().stop();
        Dialog before = ShadowDialog.getLatestDialog();
        tap("btn_next");
        await(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        assertNull(regist().vehicleByPlate("豫A88888"));

        server.server().start();
        tap("btn_next");
        await(() -> form.isFinishing());
        assertEquals(phone.app.getString(R.string.bind_new_car_success), toast());
        Map<String, Object> vhc = regist().vehicleByPlate("豫A88888");
        assertEquals("LZZ1CLVB0JD654321", licence(vhc, "VHC_LICENCE").get("vin"));
        Map<String, Object> driver = server.server().module(CoreApi.class).drivers().get(0);
        assertEquals("张建国", driver.get("realName"));
        assertNotEquals(vhc, driver.get("vhc"));
        assertTrue(draft("regist_carcard").isEmpty() && draft("regist_submit").isEmpty());
    }
}
