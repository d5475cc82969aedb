package com.meldarix.wlhy.vhc.module.carordriver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import javax.imageio.ImageIO;

/** The vehicle and driver jobs as the driver does them, from the "me" tab, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CarDriverJobsTest extends CarDriverPhoneTest {

    @Test
    public void driverCertificatesKeepTheDraftAndRegisterTheDriver() {
        run("tap 我的", "tap ll_my_car", "tap tv_drivers", "tap btn_add", "type et_mobile 13900001111", "tap btn_next");
        pick("iv_driverLicence");
        run("back", "tap btn_next");
        assertTrue(phone.top() instanceof DriverCarCardActivity);
        assertFalse("the draft's licence photo is back", phone.find("iv_driverLicence").findViewById(com.meldarix.wlhy.vhc.R.id.pb_tishi).isShown());
        printed();
        run("tap btn_mod");
        assertToast("请完善证件信息");

        pick("iv_drivercard");
        run("tap btn_mod");
        assertShows("tv_dialog_msg AppCompatTextView \"司机登记成功，请等待审核\"");
        run("tap 确定");
        assertTrue(phone.top() instanceof DriverResearchActivity);
        assertShows("1: 待实名  13900001111");
    }

    @Test
    public void vehicleBaseInformationIsSavedAndANonNumericWeightRefused() {
        run("tap 我的", "tap ll_my_car", "tap 保存");
        assertToast("车辆信息未发生变动");
        run("type edt_carmsg_weight 3l.5", "tap 保存");
        assertToast("承载吨位填写错误");

        run("tap ll_perfect_info", "tap lbtn_car_board_type", "item select_dialog_listview 2", "tap lbtn_car_board_height",
                "item select_dialog_listview 1", "type edt_carmsg_weight 32", "tap 保存", "tap 确定");
        assertToast("修改成功");
        // a new log-in reads the vehicle from the server again
        run("back", "tap ll_my_car", "tap ll_perfect_info");
        assertShows("lb_value AppCompatEditText \"厢式\"", "lbtn_car_board_height", "edt_carmsg_weight AppCompatEditText \"32.00\"");
    }

    @Test
    public void vehicleCertificatePhotosShowTheirReviewStatePerTile() throws Exception {
        run("tap 我的", "tap ll_my_car", "tap rb_car_card");
        assertShows("\"行驶证正页\"", "\"道路运输证(不合格)\"", "\"人车合照(已过期)\"", "\"保险单(审核中)\"", "\"行驶证副页\"");
        // the seed's certificates have their pictures (data/seed9004.jpg), loaded into the tiles
        View tile = phone.find("保险单(审核中)");
        while (!(tile instanceof PictureButton)) {
            tile = (View) tile.getParent();
        }
        ImageView image = tile.findViewById(R.id.pb_image);
        for (int i = 0; i < 10 && ((BitmapDrawable) image.getDrawable()).getBitmap() == null; i++) {
            phone.run("wait 1");
        }
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // a shot draws the tiles without a picture (行驶证副页) as they stand
        File shot = File.createTempFile("certificates", ".png");
        run("shot " + shot);
        assertNotNull(ImageIO.read(shot));
        repick("道路运输证(不合格)");
        run("tap 保存");
        assertToast("必传证件照不能为空"); // the vehicle licence's side page

        pick("行驶证副页");
        run("tap 保存");
        assertToast("修改成功");
        assertShows("\"道路运输证(审核中)\"", "\"行驶证副页(审核中)\"");
        run("back", "tap ll_my_car", "tap rb_car_card");
        assertShows("\"道路运输证(审核中)\"", "\"行驶证副页(审核中)\"", "\"人车合照(已过期)\"");
    }

    @Test
    public void licenceMaintenanceRecognisesTheNewPhotosAndSavesTheData() {
        run("start MCardModifyActivity");
        assertShows("\"身份证正面(已通过)\"", "\"道路运输证(不合格)\"");
        repick("道路运输证(不合格)");
        run("tap tv_roadlicence_detail", "type et_transportation_license 豫交运管郑字410100777777号", "tap btn_next");
        assertToast("身份证反面不能为空"); // required

        pick("iv_drivercard_re");
        run("tap btn_next");
        assertToast("修改成功");
        assertShows("\"道路运输证(审核中)\"", "\"身份证反面(审核中)\"");
        run("back", "start MCardModifyActivity", "tap tv_roadlicence_detail");
        assertShows("et_transportation_license AppCompatEditText \"豫交运管郑字410100777777号\"");
    }

    @Test
    public void replacingTheOverdueLicenceClearsTheOrderScreensWarning() {
        BaseInfoManager.save(phone.app, new Gson().toJson(BaseInfoManager.getBasicConfig(phone.app))
                .replace("\"licOrderControl\":false", "\"licOrderControl\":true"), BaseInfoManager.BASIC_CONFIG);
        run("start OrderActivity orderid:s=1007");
        assertShows("请先维护人车合照后再接单，是否前往维护？");
        run("tap btn_dialog_right", "tap tv_other_detail");
        repick("人车合照(已过期)");
        pick("iv_drivercard_re"); // required
        run("tap btn_next");
        assertToast("修改成功");
        run("back", "back", "start OrderActivity orderid:s=1007", "wait 2");
        assertFalse(screen(), screen().contains("请先维护"));
    }

    @Test
    public void trailerIsBoundAfterItsPlateIsChecked() {
        run("tap 我的", "tap ll_my_car", "tap ll_trailer", "type et_trailer_plate 豫B1234");
        assertToast("挂车豫B1234挂已登记");
        assertFalse(phone.find("btn_mod").isEnabled());
        run("type et_trailer_plate 豫9999", "tap btn_mod");
        assertToast("车牌号格式不正确");

        run("type et_trailer_plate 豫A8866");
        pick("iv_vhcLicence");
        run("tap tv_vhcLicence_detail", "type et_vhc_type 重型普通半挂车", "type et_vhc_vin LA99FRG39K0XXX123",
                "type et_vhc_issue_organ 郑州市公安局交通管理支队", "tap tv_vhc_regist_date", "tap OK", "tap tv_vhc_issue_date", "tap OK",
                "type et_vhc_total_weight 40000", "type et_vhc_load_weight 31000", "tap btn_mod");
        assertToast("修改成功");
        assertTrue(phone.top() instanceof MyCarActivity);
        run("tap ll_trailer", "tap tv_vhcLicence_detail");
        assertShows("tv_title_bar_title AppCompatTextView \"编辑挂车\"", "\"豫A8866\"", "\"行驶证(审核中)\"",
                "et_vhc_vin AppCompatEditText \"LA99FRG39K0XXX123\"", "et_vhc_load_weight AppCompatEditText \"31000\"");
    }

    @Test
    public void frequentlyRunCitiesAreListedAddedAndDeletedAfterConfirmation() {
        run("tap 我的", "tap ll_driver_city");
        assertShows("tv_error AppCompatTextView \"暂无常跑城市，点击右下角添加\"");
        run("tap btn_add", "item lv_list 0", "tap btn_add", "item lv_list 2");
        assertShows("0: 河南 郑州市", "1: 湖北 武汉市");

        run("tap ll_delete", "item lv_citylist 0 iv_delete", "tap 取消");
        assertShows("0: 河南 郑州市");
        run("item lv_citylist 0 iv_delete", "tap 确定");
        assertShows("0: 湖北 武汉市");
        assertFalse(screen().contains("郑州"));
        run("tap btn_finish");
        assertShows("0: 湖北 武汉市");
    }
}
