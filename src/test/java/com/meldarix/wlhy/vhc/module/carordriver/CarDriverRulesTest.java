package com.meldarix.wlhy.vhc.module.carordriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.vhc.common.widget.PictureButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the certificate jobs rest on: required photos, the draft, the plate form, review labels. */
@RunWith(RobolectricTestRunner.class)
public class CarDriverRulesTest extends CarDriverPhoneTest {

    private PictureButton tile(String id) {
        return (PictureButton) phone.find(id);
    }

    @Test
    public void aMissingRequiredPhotoIsRefusedUntilItIsGiven() {
        run("tap 我的", "tap ll_my_car", "tap tv_driver_card");
        pick("iv_cert");
        printed();
        run("tap btn_mod");
        assertToast("必传证件照不能为空"); // the ID card's back
        pick("iv_drivercardRe");
        run("tap btn_mod");
        assertToast("修改成功");
        assertEquals("身份证反面(审核中)", tile("iv_drivercardRe").getText());
        assertEquals("从业资格证(审核中)", tile("iv_cert").getText());
    }

    @Test
    public void theDraftKeepsEveryPhotoUntilTheDriverIsRegistered() {
        run("tap 我的", "tap ll_my_car", "tap tv_drivers", "tap btn_add", "type et_mobile 13900001111", "tap btn_next");
        pick("iv_sweep");
        pick("iv_driverLicence_re");
        // leaving by the title bar first shows the frequently-run cities the vehicle lacks
        run("tap iv_title_bar_cancel", "back", "tap btn_next");
        String portrait = tile("iv_sweep").getValue();
        assertFalse(portrait.isEmpty());
        assertFalse(tile("iv_driverLicence_re").getValue().isEmpty());
        assertEquals("", tile("iv_drivercard").getValue());

        pick("iv_drivercard");
        run("tap btn_mod", "tap 确定", "item lv_list 1");
        assertTrue("the portrait went with the registration", tile("iv_sweep").getValue().startsWith("http"));
        assertTrue(tile("iv_driverLicence_re").getValue().startsWith("http"));
        run("back", "tap btn_add", "type et_mobile 13900002222", "tap btn_next");
        assertEquals("a registered draft is gone", "", tile("iv_sweep").getValue());
    }

    @Test
    public void aWeightOfOnlySpacesCountsAsEmpty() {
        run("tap 我的", "tap ll_my_car");
        phone.type("edt_carmsg_weight", "   ");
        run("tap 保存", "tap 确定");
        assertToast("修改成功");
    }

    @Test
    public void aTrailerPlateMustBeAProvinceALetterAndFourOrFiveMore() {
        run("tap 我的", "tap ll_my_car", "tap ll_trailer");
        // six characters are checked by the server as they are typed; the others only by the pattern
        for (String plate : new String[]{"豫A123", "豫1234567", "A123456", "豫A12-45", "豫A123456"}) {
            printed();
            run("type et_trailer_plate " + plate, "tap btn_mod");
            assertToast("车牌号格式不正确");
        }
        run("type et_trailer_plate 豫A12345", "tap btn_mod");
        assertToast("修改成功");
        assertTrue(screen().contains("tv_trailer AppCompatTextView \"豫A12345挂\""));
    }

    @Test
    public void reviewLabelsFollowTheServerAndANewPhotoGoesIntoReview() {
        run("tap 我的", "tap ll_my_car", "tap tv_drivers", "item lv_list 0");
        assertEquals("驾驶证正页", tile("iv_driverLicence").getText());
        assertEquals("驾驶证副页(不合格)", tile("iv_driverLicence_re").getText());
        repick("iv_driverLicence_re");
        run("tap btn_mod");
        assertToast("修改成功");
        assertEquals("驾驶证副页(审核中)", tile("iv_driverLicence_re").getText());

        run("back", "back", "tap tv_driver_card");
        assertEquals("驾驶证正页", tile("iv_driverLicence").getText());
        assertEquals("the back page was replaced, not the front", "驾驶证副页(审核中)", tile("iv_driverLicenceRe").getText());
        run("back", "start MCardModifyActivity", "tap tv_other_detail");
        assertTrue(screen().contains("\"人车合照(已过期)\""));
        assertEquals("驾驶证(已通过)", tile("iv_driverLicence").getText());
    }
}
