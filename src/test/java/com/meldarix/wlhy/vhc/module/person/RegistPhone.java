package com.meldarix.wlhy.vhc.module.person;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.meldarix.wlhy.device.Phone;
import com.meldarix.wlhy.server.CarDriverApi;
import com.meldarix.wlhy.server.RegistApi;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The phone with the app, the stand-in server, and the steps a driver takes to reach the certificate screens. */
abstract class RegistPhone {
    @Rule
    public StubServerRule server = new StubServerRule();
    protected final ByteArrayOutputStream transcript = new ByteArrayOutputStream();
    protected Phone phone;

    @Before
    public void launch() {
        phone = new Phone(new PrintStream(transcript, true)).launch();
    }

    @After
    public void settingsOff() {
        System.clearProperty("app.newLicUi");
        System.clearProperty("login.plainCookie");
    }

    RegistApi regist() {
        return server.server().module(RegistApi.class);
    }

    void tap(String idOrText) {
        phone.tap(idOrText);
        phone.settle();
    }

    void type(String id, String text) {
        phone.type(id, text);
    }

    /** Taps the picture button and picks a photo of its own in the gallery app; waits while a screen loads or uploads. */
    void photo(String id) throws Exception {
        tap(id);
        tap("gallery_album");
        File picture = File.createTempFile("cert", ".png");
        ImageIO.write(new BufferedImage(80, 50, BufferedImage.TYPE_INT_RGB), "png", picture);
        phone.answer(picture);
        phone.settle();
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
    }

    /** Sets the date in the date picker the tapped field opens. */
    void date(String id, int year, int month, int day) {
        tap(id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DatePickerDialog).reduce((a, b) -> b).get();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.settle();
    }

    void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached; the phone said:\n" + transcript + phone.screen());
            }
            phone.pass(100);
        }
    }

    <T extends Activity> T awaitTop(Class<T> type) {
        await(() -> type.isInstance(phone.top()));
        return type.cast(phone.top());
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Map<String, String> draft(String group) {
        return new SavaFillMsgDao(phone.app).getWidgetValue(group);
    }

    /** From the home screen's log-in prompt to the log-in screen. */
    void openLogin() {
        tap("btn_dialog_right");
        awaitTop(LoginActivity.class);
    }

    /** The driver of data/core.json logs in and opens his vehicles. */
    void openMyCar() throws Exception {
        openLogin();
        type("et_login_name", "13800138000");
        type("et_password", "123456");
        tap("btn_login");
        await(() -> !(phone.top() instanceof LoginActivity));
        phone.start("MyCarActivity", Map.of());
        phone.settle();
    }

    /** From the driver's vehicles, a new vehicle 豫A88888 with its four certificate photos picked, before 下一步. */
    void newVehicleWithItsFourPhotos() throws Exception {
        openMyCar();
        tap("tv_add_car");
        vehicleStep(null, "豫A88888");
        awaitTop(BindNewCarCardActivity.class);
        for (String id : List.of("iv_vhcLicence", "iv_vhcLicenceSide", "iv_roadlicence", "iv_mancar")) {
            photo(id);
        }
    }

    /** The vehicle step: a registration (mobile with the SMS code the server sent, password) or a new vehicle. */
    void vehicleStep(String mobile, String carNo) {
        if (mobile != null) {
            type("et_mobile", mobile);
            tap("tv_get_code");
            type("et_code", regist().code(mobile));
            type("et_password", "abc12345");
        }
        type("et_carno", carNo);
        tap("lbtn_car_board_length");
        phone.item("select_dialog_listview", 2);
        tap("btn_next");
    }

    /** The certificate (code) of a vehicle in the vehicles-and-drivers store; null when none. */
    @SuppressWarnings("unchecked")
    Map<String, Object> licence(Map<String, Object> vhc, String code) {
        Map<String, Object> vehicle = server.server().module(CarDriverApi.class).vehicle(((Number) vhc.get("vhcId")).intValue());
        return ((List<Map<String, Object>>) vehicle.get("licences")).stream().filter(l -> code.equals(l.get("code"))).findFirst().orElse(null);
    }

    /** The picture a certificate tile with that label shows (null while none). */
    Bitmap picture(String label) {
        View tile = phone.find(label);
        while (!(tile instanceof PictureButton)) {
            tile = (View) tile.getParent();
        }
        return ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.pb_image)).getDrawable()).getBitmap();
    }

    void assertTop(Class<? extends Activity> type) {
        assertEquals(type, phone.top().getClass());
    }
}
