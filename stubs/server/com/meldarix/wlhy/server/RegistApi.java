package com.meldarix.wlhy.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registration and new vehicles: the account a new driver registers with his mobile (an SMS code
 * and a password), his first vehicle with the certificate photos that make him a driver, further
 * vehicles of a driver, the certificate details (gatherCert), the oil card linked to a new vehicle,
 * and the certificate reading (vhcLicOcr). Accounts live in CoreApi's store: a driver's first
 * vehicle is his "vhc" (as in core.json), further ones are added to his list "vhcs". The vehicle
 * and the new driver, with their certificate photos (waiting for review) and details, go to
 * CarDriverApi's store, which the vehicle pages show. SMS codes are logged.
 */
public final class RegistApi implements StubServer.Module {
    /** Request fields holding photo ids of the driver's own papers, with their certificate codes; the others belong to the vehicle. */
    private static final String[][] DRIVER_PICS = {{"driverImgId", "DRIVER_LICENCE"}, {"driverLicIdReId", "DRIVER_LICENCE_RE"},
            {"certCardId", "QUALIFICATION_CERT"}, {"driverIdcardFt", "DRIVER_IDCARD"}, {"driverIdcardRe", "DRIVER_IDCARD_RE"},
            {"driverHeaderId", "DRIVER_HEADER"}};
    private static final String[][] VEHICLE_PICS = {{"drivingLicenseImgId", "VHC_LICENCE"}, {"vhcLicSideId", "VHC_LIC_SIDE"},
            {"vhcLicSideReId", "VHC_LIC_SIDE_RE"}, {"roadTransportImgId", "ROAD_LICENCE"}, {"vhcPurchaseTaxId", "VHC_PURCHASE_TAX"},
            {"sweepImgId", "SWEEP"}, {"insuranceImgId", "INSURANCE"}, {"manCarId", "MANCAR"}};
    private static final String PLATE = "[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}";

    private StubServer server;
    private CoreApi core;
    private final Map<String, String> codes = new LinkedHashMap<>();
    private final List<Map<String, Object>> oilCards = new ArrayList<>();
    private final Random random = new Random();

    @Override
    public void register(StubServer server) {
        this.server = server;
        core = server.module(CoreApi.class);
        server.route("api/AppService/validateMobilePlate", this::validateMobilePlate);
        server.route("api/AppService/sendRegisterCode", this::sendRegisterCode);
        server.route("api/AppService/userRegister", this::userRegister);
        server.route("api/AppService/carRegister", this::carRegister);
        server.route("api/AppService/carRegisterV2", this::carRegister);
        server.route("api/AppService/gatherCert", this::gatherCert);
        server.route("api/AppOilService/addNewLinkOilCard", this::addNewLinkOilCard);
        server.route("api/OcrService/vhcLicOcr", this::vhcLicOcr);
    }

    /** The code last sent to a mobile; null when none is waiting. */
    public String code(String mobile) {
        return codes.get(mobile);
    }

    /** The vehicle with that plate, whoever drives it; null when none. */
    public Map<String, Object> vehicleByPlate(String plate) {
        for (Map<String, Object> vhc : vehicles()) {
            if (plate.equals(vhc.get("plate"))) {
                return vhc;
            }
        }
        return null;
    }

    /** The oil cards linked so far: plate, mobile, cardNo. */
    public List<Map<String, Object>> oilCards() {
        return oilCards;
    }

    /** carNo must be a free plate; mobile, when sent, must not belong to an account other than userId. */
    private Object validateMobilePlate(StubServer.Request request) {
        String carNo = request.param("carNo");
        String mobile = request.param("mobile");
        if (carNo == null || !carNo.matches(PLATE)) {
            return CoreApi.fail("车牌号格式不正确");
        }
        if (vehicleByPlate(carNo) != null) {
            return CoreApi.fail("该车牌已注册");
        }
        Map<String, Object> owner = mobile == null ? null : account(mobile);
        if (owner != null && number(owner.get("id")) != number(request.param("userId"))) {
            return CoreApi.fail("该手机号已注册");
        }
        return CoreApi.ok(null);
    }

    private Object sendRegisterCode(StubServer.Request request) {
        String mobile = request.param("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return CoreApi.fail("手机号输入不正确");
        }
        if (account(mobile) != null) {
            return CoreApi.fail("该手机号已注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        StubServer.log("SMS to " + mobile + ": 注册验证码 " + code);
        return CoreApi.ok(null);
    }

    /** Creates the account of mobile (code as sent, password of 6 or more) and answers it as UserInfo. */
    private Object userRegister(StubServer.Request request) {
        String mobile = request.param("mobile");
        String password = request.param("password");
        if (mobile == null || code(mobile) == null || !code(mobile).equals(request.param("code"))) {
            return CoreApi.fail("验证码不正确");
        }
        if (account(mobile) != null) {
            return CoreApi.fail("该手机号已注册");
        }
        if (password == null || password.length() < 6) {
            return CoreApi.fail("密码至少6位");
        }
        codes.remove(mobile);
        Map<String, Object> driver = new LinkedHashMap<>();
        driver.put("id", (double) (max(core.drivers(), "id") + 1));
        driver.put("loginName", mobile);
        driver.put("mobile", mobile);
        driver.put("password", password);
        driver.put("realName", "");
        driver.put("idcardNo", "");
        driver.put("verified", false);
        core.drivers().add(driver);
        StubServer.log("registered account " + mobile);
        return CoreApi.ok(core.userInfo(driver));
    }

    /**
     * carRegister and carRegisterV2: a new vehicle (carNo, carBoardLenth) with its certificate
     * photos for the account userId. driverId 0 makes the account a driver (his papers' photos are
     * kept); otherwise it must be the account's driver. Answers the account as UserInfo, with
     * currentVhcId the new vehicle.
     */
    @SuppressWarnings("unchecked")
    private Object carRegister(StubServer.Request request) {
        Map<String, Object> driver = null;
        for (Map<String, Object> d : core.drivers()) {
            if (number(d.get("id")) == number(request.param("userId"))) {
                driver = d;
            }
        }
        if (driver == null) {
            return CoreApi.fail("用户不存在");
        }
        Map<String, Object> main = (Map<String, Object>) driver.get("vhc");
        int driverId = number(request.param("driverId"));
        if (driverId == 0 ? main != null : main == null || driverId != number(main.get("driver_id"))) {
            return CoreApi.fail(driverId == 0 ? "该账号已是司机" : "司机信息不符");
        }
        String carNo = request.param("carNo");
        if (carNo == null || !carNo.matches(PLATE)) {
            return CoreApi.fail("车牌号格式不正确");
        }
        if (vehicleByPlate(carNo) != null) {
            return CoreApi.fail("该车牌已注册");
        }
        Map<String, String> driverPics = pictures(request, DRIVER_PICS);
        Map<String, String> vehiclePics = pictures(request, VEHICLE_PICS);
        if (driverPics == null || vehiclePics == null) {
            return CoreApi.fail("证件照片不存在，请重新上传");
        }
        if (driverId == 0 && !driverPics.containsKey("DRIVER_IDCARD")) {
            return CoreApi.fail("请上传身份证正面照");
        }
        Map<String, Object> vhc = new LinkedHashMap<>();
        vhc.put("vhcId", (double) (max(vehicles(), "vhcId") + 1));
        vhc.put("plate", carNo);
        vhc.put("driver_id", (double) (driverId != 0 ? driverId : max(vehicles(), "driver_id") + 1));
        vhc.put("boardLengthId", (double) number(request.param("carBoardLenth")));
        Map<String, Object> vehicle = new LinkedHashMap<>();
        vehicle.put("vhcId", vhc.get("vhcId"));
        vehicle.put("ownerId", driver.get("id"));
        server.module(CarDriverApi.class).add("vehicles", vehicle, vehiclePics);
        if (main == null) {
            driver.put("vhc", vhc);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("driverId", vhc.get("driver_id"));
            record.put("vhcId", vhc.get("vhcId"));
            record.put("name", driver.get("realName"));
            record.put("mobile", driver.get("mobile"));
            server.module(CarDriverApi.class).add("drivers", record, driverPics);
        } else {
            ((List<Object>) driver.computeIfAbsent("vhcs", k -> new ArrayList<>())).add(vhc);
        }
        StubServer.log("vehicle " + carNo + " registered for " + driver.get("mobile"));
        Map<String, Object> info = core.userInfo(driver);
        info.put("currentVhcId", vhc.get("vhcId"));
        return CoreApi.ok(info);
    }

    /**
     * certInfo (JSON): the details of vehicle vhc's papers and, when driver is not 0, the driver's,
     * kept on their certificates in CarDriverApi's store; his name and ID number go to his account too.
     */
    @SuppressWarnings("unchecked")
    private Object gatherCert(StubServer.Request request) {
        Map<String, Object> cert = StubServer.GSON.fromJson(request.param("certInfo"), Map.class);
        if (cert == null) {
            return CoreApi.fail("缺少证件信息");
        }
        int driverId = number(cert.get("driver"));
        String error = server.module(CarDriverApi.class).details(number(cert.get("vhc")), driverId, cert);
        if (error != null) {
            return CoreApi.fail(error);
        }
        for (Map<String, Object> d : core.drivers()) {
            Map<String, Object> main = (Map<String, Object>) d.get("vhc");
            if (driverId != 0 && main != null && number(main.get("driver_id")) == driverId) {
                d.put("realName", cert.getOrDefault("name", d.get("realName")));
                d.put("idcardNo", cert.getOrDefault("idNo", d.get("idcardNo")));
            }
        }
        StubServer.log("certificate details of vehicle " + number(cert.get("vhc")) + (driverId != 0 ? " and driver " + driverId : ""));
        return CoreApi.ok(null);
    }

    /** Links an oil card to the vehicle plate of the driver mobile; a plate has one card. */
    private Object addNewLinkOilCard(StubServer.Request request) {
        String plate = request.param("plate");
        Map<String, Object> owner = account(request.param("mobile"));
        Map<String, Object> vhc = plate == null ? null : vehicleByPlate(plate);
        if (owner == null || vhc == null || !owner.get("id").equals(ownerOf(vhc).get("id"))) {
            return CoreApi.fail("车辆与手机号不符");
        }
        for (Map<String, Object> card : oilCards) {
            if (plate.equals(card.get("plate"))) {
                return CoreApi.ok(card);
            }
        }
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("cardNo", String.format("9100%012d", oilCards.size() + 1));
        card.put("plate", plate);
        card.put("mobile", owner.get("mobile"));
        card.put("driverName", request.param("driverName"));
        oilCards.add(card);
        StubServer.log("oil card " + card.get("cardNo") + " linked to " + plate);
        return CoreApi.ok(card);
    }

    /**
     * The certificate reading: no recognition engine stands behind this stand-in, so no text can be
     * read off a picture. A stored picture of a known type is answered as unreadable, which the app
     * treats as nothing recognised (the fields are typed by hand).
     */
    private Object vhcLicOcr(StubServer.Request request) {
        String fileId = request.param("fileId");
        if (fileId == null || core.file(fileId) == null) {
            return CoreApi.fail("文件不存在");
        }
        if (!List.of(1, 2, 3, 10, 11).contains(number(request.param("type")))) {
            return CoreApi.fail("不支持的证件类型");
        }
        return CoreApi.fail("未能识别证件信息，请手动填写");
    }

    /** The request's photo ids among the fields (each a stored file) by certificate code, or null when one is not stored. */
    private Map<String, String> pictures(StubServer.Request request, String[][] fields) {
        Map<String, String> pics = new LinkedHashMap<>();
        for (String[] field : fields) {
            String id = request.param(field[0]);
            if (id != null && !id.isEmpty()) {
                if (core.file(id) == null) {
                    return null;
                }
                pics.put(field[1], id);
            }
        }
        return pics;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> vehicles() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> d : core.drivers()) {
            if (d.get("vhc") != null) {
                all.add((Map<String, Object>) d.get("vhc"));
            }
            if (d.get("vhcs") != null) {
                all.addAll((List<Map<String, Object>>) d.get("vhcs"));
            }
        }
        return all;
    }

    private Map<String, Object> ownerOf(Map<String, Object> vhc) {
        for (Map<String, Object> d : core.drivers()) {
            if (d.get("vhc") == vhc || d.get("vhcs") instanceof List && ((List<?>) d.get("vhcs")).contains(vhc)) {
                return d;
            }
        }
        return null;
    }

    private Map<String, Object> account(String mobile) {
        for (Map<String, Object> d : core.drivers()) {
            if (mobile != null && (mobile.equals(d.get("mobile")) || mobile.equals(d.get("loginName")))) {
                return d;
            }
        }
        return null;
    }

    /**
     * The highest key of rows, at least 1000: new accounts, vehicles and drivers are numbered after
     * it, since the seed data names other drivers' accounts and vehicles below (orders.json's quotes
     * and order 1006 of vehicle 102, cardriver.json's trailer 302 and the drivers added from 201 on).
     */
    private static int max(List<Map<String, Object>> rows, String key) {
        int max = 1000;
        for (Map<String, Object> row : rows) {
            max = Math.max(max, number(row.get(key)));
        }
        return max;
    }

    /** A number sent as text ("12", "12.0") or stored as Double; 0 when absent or not a number. */
    private static int number(Object value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
