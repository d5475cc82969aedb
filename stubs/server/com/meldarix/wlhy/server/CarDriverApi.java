package com.meldarix.wlhy.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Vehicles and drivers (data/cardriver.json): the certificates of the logged-in driver's vehicle,
 * its trailer and its drivers with their review states, the vehicle's base information (kept in
 * CoreApi's account, so a new log-in shows it), the trailer binding and plate check, the drivers
 * of the vehicle (also the encrypted driverService methods) and the frequently-run cities
 * (StartApi's store). A certificate record holds code, fileId, status (1 passed, 0 in review, -1
 * not passed), level (2 overdue), fileStatus, licStatus and the typed certificate data; a new
 * picture puts it back in review. RegistApi's registrations add their vehicles and drivers here with
 * the pictures sent (add) and its gatherCert the typed data (details); vhcLicOcr is RegistApi's too.
 * checkAppLic (OrdersApi) names the overdue certificates (overdue).
 */
public final class CarDriverApi implements StubServer.Module {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern TRAILER_PLATE = Pattern.compile("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,5}挂$");
    /** Request field of a picture id, the certificate it replaces and that certificate's name. */
    private static final String[][] VEHICLE_PICTURES = {{"vhcLicenceId", "VHC_LICENCE", "行驶证正页"}, {"vhcLicSideId", "VHC_LIC_SIDE", "行驶证副页"},
            {"vhcLicSideReId", "VHC_LIC_SIDE_RE", "行驶证副页反面"}, {"roadLicenceId", "ROAD_LICENCE", "道路运输证"}, {"insuranceId", "INSURANCE", "保险单"},
            {"mancarId", "MANCAR", "人车合照"}, {"vhcPurchaseTaxId", "VHC_PURCHASE_TAX", "车辆购置税"}, {"sweepId", "SWEEP", "车牌照"}};
    private static final String[][] DRIVER_PICTURES = {{"driverLicenceId", "DRIVER_LICENCE", "驾驶证正页"}, {"driverLicIdReId", "DRIVER_LICENCE_RE", "驾驶证副页"},
            {"driverLicenceReId", "DRIVER_LICENCE_RE", "驾驶证副页"}, {"driverHeaderId", "DRIVER_HEADER", "司机头像"}, {"driverIdcardId", "DRIVER_IDCARD", "身份证正面"},
            {"driverIdcardReId", "DRIVER_IDCARD_RE", "身份证反面"}, {"certCardId", "QUALIFICATION_CERT", "从业资格证"}};
    /** Base information: request field, field of the account's vehicle, whether a whole number. */
    private static final String[][] BASE_INFO = {{"carBoardTypeId", "boardTypeId", "int"}, {"carBoardLenthId", "boardLengthId", "int"},
            {"plateColorId", "plateColorId", "int"}, {"carBoardWidthId", "boardWidthId", "int"}, {"carBoxHeightId", "carBoxHeightId", "int"},
            {"vhcEnergyType", "vhcEnergyType", "int"}, {"maxLoadWeight", "maxWeight", ""}, {"maxLoadVolume", "maxVolume", ""},
            {"checkWeight", "checkWeight", ""}};

    /** Certificate code, then pairs (key of the data gatherCert keeps, field of the certificate). */
    private static final String[][] CERT_DATA = {
            {"VHC_LICENCE", "vhc_type", "vhc_mode_desc", "vin", "vin", "vhc_issue_organ", "issue_organ", "vhc_regist_date", "register_time",
                    "vhc_issue_date", "issue_date", "total_weight", "total_weight", "load_weight", "load_weight"},
            {"ROAD_LICENCE", "transportation_license", "no", "buss_certification_no", "permit_number"},
            {"DRIVER_IDCARD", "name", "name", "idNo", "no"},
            {"DRIVER_LICENCE", "driving_no", "no", "driving_type", "vehicleClass", "driving_start_time", "start_date",
                    "driving_end_time", "end_date", "driving_issue_organ", "issue_organ"},
            {"QUALIFICATION_CERT", "certification_no", "no"}};

    private StubServer server;
    private List<Map<String, Object>> vehicles;
    private List<Map<String, Object>> trailers;
    private List<Map<String, Object>> drivers;

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        this.server = server;
        Map<String, Object> store = server.load("cardriver");
        vehicles = (List<Map<String, Object>>) store.get("vehicles");
        trailers = (List<Map<String, Object>>) store.get("trailers");
        drivers = (List<Map<String, Object>>) store.get("drivers");
        server.route("api/AppUserService/getVhcInfo", this::vhcInfo);
        server.route("api/AppVhcService/updateVhcInfo", this::updateVhcInfo);
        server.route("api/AppVhcService/getVhcLics", this::vhcLics);
        server.route("api/AppVhcService/updateVhcLic", this::updateVhcLic);
        server.route("api/AppVhcService/getDriverLics", this::driverLics);
        server.route("api/AppVhcService/updateDriverLic", this::updateDriverLic);
        server.route("api/AppVhcService/validateVhcPlate", this::validatePlate);
        server.route("api/AppUserService/bindNewJkVhcInfo", this::bindTrailer);
        server.route("api/AppVhcService/searchCarDriver", this::vehicleDrivers);
        server.route("api/AppVhcRegionService/getCityList", this::cities);
        server.route("api/AppVhcRegionService/addCity", this::addCity);
        server.route("api/AppVhcRegionService/delCity", this::delCity);
        server.method("driverService.getDriverPics", this::driverLics);
        server.method("driverService.modDriverPics", this::updateDriverLic);
        server.method("driverService.addDriver", this::addDriver);
    }

    /** The logged-in driver's vehicle in CoreApi's account (vhcId, plate, base information), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> account(StubServer.Request request) {
        Map<String, Object> user = server.module(CoreApi.class).user(request);
        return user == null ? null : (Map<String, Object>) user.get("vhc");
    }

    private static int number(Object value) {
        String text = value == null ? "" : String.valueOf(value).replaceFirst("\\.0$", "");
        return text.matches("-?\\d{1,9}") ? Integer.parseInt(text) : -1;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, int id) {
        for (Map<String, Object> item : list) {
            if (number(item.get(key)) == id) {
                return item;
            }
        }
        return null;
    }

    /** The store's record of the request's vehicle when it is the logged-in driver's, else null. */
    private Map<String, Object> ownVehicle(StubServer.Request request) {
        Map<String, Object> account = account(request);
        int vhcId = number(request.param("vhcId"));
        return account == null || vhcId != number(account.get("vhcId")) ? null : find(vehicles, "vhcId", vhcId);
    }

    /** The driver of the request (driverId) when he drives the logged-in driver's vehicle, else null. */
    private Map<String, Object> ownDriver(StubServer.Request request) {
        Map<String, Object> account = account(request);
        Map<String, Object> driver = find(drivers, "driverId", number(request.param("driverId")));
        return account == null || driver == null || number(driver.get("vhcId")) != number(account.get("vhcId")) ? null : driver;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> licences(Map<String, Object> holder) {
        return (List<Map<String, Object>>) holder.computeIfAbsent("licences", k -> new ArrayList<>());
    }

    private static Map<String, Object> licence(Map<String, Object> holder, String code) {
        for (Map<String, Object> licence : licences(holder)) {
            if (code.equals(licence.get("code"))) {
                return licence;
            }
        }
        Map<String, Object> licence = new LinkedHashMap<>();
        licence.put("code", code);
        licence.put("fileId", "0");
        licences(holder).add(licence);
        return licence;
    }

    /** The certificates as the app reads them: with the stored file's guid and address. */
    private List<Map<String, Object>> pictures(Map<String, Object> holder) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> licence : licences(holder)) {
            Map<String, Object> item = new LinkedHashMap<>(licence);
            Map<String, Object> file = server.module(CoreApi.class).file(String.valueOf(licence.get("fileId")));
            boolean none = number(licence.get("fileId")) == 0;
            item.put("guid", file != null ? file.get("guid") : none ? "" : licence.get("guid"));
            item.put("filePath", file != null ? file.get("file_path") : none ? ""
                    : "http://127.0.0.1:" + server.port() + "/filestorage/" + licence.get("guid"));
            list.add(item);
        }
        return list;
    }

    /**
     * Puts the pictures the request names (fields of table; missing, "" or 0 = unchanged) on the
     * holder's certificates, each back in review. Null when done, else the failure (nothing changed).
     */
    private Map<String, Object> replacePictures(StubServer.Request request, Map<String, Object> holder, String[][] table) {
        Map<String, String> changes = new LinkedHashMap<>();
        for (String[] field : table) {
            String id = request.param(field[0]);
            if (id == null || id.isEmpty() || number(id) == 0) {
                continue;
            }
            if (server.module(CoreApi.class).file(id) == null) {
                return CoreApi.fail("证件照文件不存在：" + id);
            }
            changes.put(field[1], id);
        }
        changes.forEach((code, id) -> putPicture(holder, code, id));
        return null;
    }

    private static void putPicture(Map<String, Object> holder, String code, String fileId) {
        Map<String, Object> licence = licence(holder, code);
        licence.put("fileId", fileId);
        licence.put("status", 0.0);
        licence.put("level", 0.0);
        licence.put("fileStatus", true);
        licence.put("licStatus", false);
        StubServer.log("certificate " + code + " now file " + fileId + ", in review");
    }

    /** The store's record of vehicle vhcId (ownerId, trailerId, licences), or null. */
    public Map<String, Object> vehicle(int vhcId) {
        return find(vehicles, "vhcId", vhcId);
    }

    /**
     * A vehicle (list "vehicles": vhcId, ownerId) or driver ("drivers": driverId, vhcId, name, mobile)
     * that RegistApi registered, with the pictures sent (certificate code to file id), each in review.
     */
    public void add(String list, Map<String, Object> record, Map<String, String> pictures) {
        (list.equals("drivers") ? drivers : vehicles).add(record);
        pictures.forEach((code, id) -> putPicture(record, code, id));
    }

    /**
     * gatherCert's typed data (keys of CERT_DATA) on the certificates of vehicle vhcId and, when
     * driverId is not 0, of driver driverId (his name too). The failure when one is unknown, else null.
     */
    public String details(int vhcId, int driverId, Map<String, Object> cert) {
        Map<String, Object> vehicle = find(vehicles, "vhcId", vhcId);
        Map<String, Object> driver = driverId == 0 ? null : find(drivers, "driverId", driverId);
        if (vehicle == null || driverId != 0 && driver == null) {
            return vehicle == null ? "车辆不存在" : "司机不存在";
        }
        for (String[] data : CERT_DATA) {
            Map<String, Object> holder = name(VEHICLE_PICTURES, data[0]) != null ? vehicle : driver;
            for (int i = 1; holder != null && i < data.length; i += 2) {
                if (cert.containsKey(data[i])) {
                    licence(holder, data[0]).put(data[i + 1], cert.get(data[i]));
                }
            }
        }
        if (driver != null && cert.get("name") != null) {
            driver.put("name", cert.get("name"));
        }
        return null;
    }

    /** The names of the overdue certificates (level 2) of vehicle vhcId and of its driver driverId. */
    public List<String> overdue(int vhcId, int driverId) {
        List<String> names = new ArrayList<>();
        Map<String, Object> driver = find(drivers, "driverId", driverId);
        for (Map<String, Object> holder : java.util.Arrays.asList(find(vehicles, "vhcId", vhcId),
                driver != null && number(driver.get("vhcId")) == vhcId ? driver : null)) {
            for (Map<String, Object> licence : holder == null ? new ArrayList<Map<String, Object>>() : licences(holder)) {
                if (number(licence.get("level")) == 2) {
                    String code = String.valueOf(licence.get("code"));
                    names.add(name(VEHICLE_PICTURES, code) != null ? name(VEHICLE_PICTURES, code) : name(DRIVER_PICTURES, code));
                }
            }
        }
        return names;
    }

    /** The name of the certificate code in table, or null. */
    private static String name(String[][] table, String code) {
        for (String[] field : table) {
            if (field[1].equals(code)) {
                return field[2];
            }
        }
        return null;
    }

    private Object vhcInfo(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>(account(request));
        info.put("is_owner", number(vehicle.get("ownerId")) == number(server.module(CoreApi.class).user(request).get("id")) ? 1 : 0);
        Map<String, Object> trailer = find(trailers, "id", number(vehicle.get("trailerId")));
        if (trailer != null) {
            Map<String, Object> brief = new LinkedHashMap<>();
            brief.put("id", trailer.get("id"));
            brief.put("plate", trailer.get("plate"));
            info.put("trailer", brief);
        }
        return CoreApi.ok(info);
    }

    private Object updateVhcInfo(StubServer.Request request) {
        if (ownVehicle(request) == null) {
            return CoreApi.fail("车辆不存在");
        }
        Map<String, Double> values = new LinkedHashMap<>();
        for (String[] field : BASE_INFO) {
            String text = request.param(field[0]);
            if (text == null || text.isEmpty()) {
                continue;
            }
            if (!text.matches(field[2].isEmpty() ? "\\d{1,6}(\\.\\d{1,2})?" : "\\d{1,6}")) {
                return CoreApi.fail("车辆信息格式不正确：" + field[0]);
            }
            values.put(field[1], Double.parseDouble(text));
        }
        account(request).putAll(values);
        StubServer.log("vehicle " + request.param("vhcId") + " base information " + values);
        return CoreApi.ok(true);
    }

    /** The certificates of the driver's vehicle or of its trailer. */
    private Object vhcLics(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            Map<String, Object> trailer = find(trailers, "id", number(request.param("vhcId")));
            Map<String, Object> account = account(request);
            if (trailer == null || account == null || number(trailer.get("vhcId")) != number(account.get("vhcId"))) {
                return CoreApi.fail("车辆不存在");
            }
            return CoreApi.ok(pictures(trailer));
        }
        return CoreApi.ok(pictures(vehicle));
    }

    private Object updateVhcLic(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        Map<String, Object> error = replacePictures(request, vehicle, VEHICLE_PICTURES);
        return error != null ? error : CoreApi.ok(true);
    }

    private Object driverLics(StubServer.Request request) {
        Map<String, Object> driver = ownDriver(request);
        return driver == null ? CoreApi.fail("司机不存在") : CoreApi.ok(pictures(driver));
    }

    private Object updateDriverLic(StubServer.Request request) {
        Map<String, Object> driver = ownDriver(request);
        if (driver == null) {
            return CoreApi.fail("司机不存在");
        }
        Map<String, Object> error = replacePictures(request, driver, DRIVER_PICTURES);
        return error != null ? error : CoreApi.ok(true);
    }

    /** A new driver of the vehicle by his mobile and certificate pictures (code 500: already a driver). */
    private Object addDriver(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        String mobile = request.param("mobile");
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return CoreApi.fail("手机号格式不正确");
        }
        for (Map<String, Object> driver : drivers) {
            if (mobile.equals(driver.get("mobile")) && number(driver.get("vhcId")) == number(vehicle.get("vhcId"))) {
                return CoreApi.fail("该手机号已是本车司机");
            }
        }
        Map<String, Object> driver = new LinkedHashMap<>();
        int id = 201;
        while (find(drivers, "driverId", id) != null) {
            id++;
        }
        driver.put("driverId", (double) id);
        driver.put("vhcId", vehicle.get("vhcId"));
        driver.put("name", "待实名");
        driver.put("mobile", mobile);
        Map<String, Object> error = replacePictures(request, driver, DRIVER_PICTURES);
        if (error != null) {
            return error;
        }
        drivers.add(driver);
        StubServer.log("driver " + id + " (" + mobile + ") added to vehicle " + number(vehicle.get("vhcId")));
        return CoreApi.ok(true);
    }

    private Object vehicleDrivers(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> driver : drivers) {
            if (number(driver.get("vhcId")) == number(vehicle.get("vhcId"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("driverId", driver.get("driverId"));
                row.put("name", driver.get("name"));
                row.put("mobile", driver.get("mobile"));
                list.add(row);
            }
        }
        return CoreApi.ok(list);
    }

    /** Copies pairs (key of from, certificate field) that from holds. */
    private static void copy(Map<String, Object> from, Map<String, Object> to, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            if (from.containsKey(pairs[i])) {
                to.put(pairs[i + 1], from.get(pairs[i]));
            }
        }
    }

    private Map<String, Object> trailerByPlate(String plate) {
        for (Map<String, Object> trailer : trailers) {
            if (plate.equals(trailer.get("plate"))) {
                return trailer;
            }
        }
        return null;
    }

    private Object validatePlate(StubServer.Request request) {
        String plate = request.param("plate");
        if (plate == null || !TRAILER_PLATE.matcher(plate).matches()) {
            return CoreApi.fail("车牌号格式不正确");
        }
        return trailerByPlate(plate) != null ? CoreApi.fail("挂车" + plate + "已登记") : CoreApi.ok(true);
    }

    /**
     * Binds a trailer to the vehicle (dataInfo: id = the vehicle, gId = the trailer when editing,
     * plate, licInfoDtos with the VHC_LICENCE_G and ROAD_LICENCE_G pictures and data).
     */
    @SuppressWarnings("unchecked")
    private Object bindTrailer(StubServer.Request request) {
        Map<String, Object> account = account(request);
        Map<String, Object> info = request.param("dataInfo") == null ? null : StubServer.GSON.fromJson(request.param("dataInfo"), Map.class);
        if (account == null || info == null || number(info.get("id")) != number(account.get("vhcId"))) {
            return CoreApi.fail("车辆不存在");
        }
        Map<String, Object> vehicle = find(vehicles, "vhcId", number(info.get("id")));
        String plate = String.valueOf(info.get("plate")).toUpperCase();
        if (!TRAILER_PLATE.matcher(plate).matches()) {
            return CoreApi.fail("车牌号格式不正确");
        }
        Map<String, Object> trailer = info.get("gId") == null ? null : find(trailers, "id", number(info.get("gId")));
        if (info.get("gId") != null && (trailer == null || number(trailer.get("vhcId")) != number(vehicle.get("vhcId")))) {
            return CoreApi.fail("挂车不存在");
        }
        Map<String, Object> other = trailerByPlate(plate);
        if (other != null && other != trailer) {
            return CoreApi.fail("挂车" + plate + "已登记");
        }
        List<Map<String, Object>> dtos = info.get("licInfoDtos") instanceof List ? (List<Map<String, Object>>) info.get("licInfoDtos") : new ArrayList<>();
        for (Map<String, Object> dto : dtos) {
            String id = String.valueOf(dto.get("id")).replaceFirst("\\.0$", "");
            if (number(id) != 0 && server.module(CoreApi.class).file(id) == null) {
                return CoreApi.fail("证件照文件不存在：" + id);
            }
        }
        if (trailer == null) {
            trailer = new LinkedHashMap<>();
            int id = 301;
            while (find(trailers, "id", id) != null) {
                id++;
            }
            trailer.put("id", (double) id);
            trailer.put("vhcId", vehicle.get("vhcId"));
            trailers.add(trailer);
        }
        trailer.put("plate", plate);
        for (Map<String, Object> dto : dtos) {
            String code = String.valueOf(dto.get("code"));
            String id = String.valueOf(dto.get("id")).replaceFirst("\\.0$", "");
            if (number(id) != 0 && !id.equals(licence(trailer, code).get("fileId"))) {
                putPicture(trailer, code, id);
            }
            copy(dto, licence(trailer, code), "vhcMode", "vhc_mode_desc", "vin", "vin", "issueOrgan", "issue_organ", "registerTime", "register_time",
                    "issueDate", "issue_date", "checkWeight", "total_weight", "maxWeight", "load_weight", "no", "no");
        }
        vehicle.put("trailerId", trailer.get("id"));
        account.put("trailer_plate", plate);
        StubServer.log("trailer " + number(trailer.get("id")) + " " + plate + " bound to vehicle " + number(vehicle.get("vhcId")));
        return CoreApi.ok(true);
    }

    /** The city of the base data with that id (id, name, short_name, pid), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> city(String id) {
        for (Map<String, Object> province : server.module(StartApi.class).regions()) {
            for (Map<String, Object> city : (List<Map<String, Object>>) province.getOrDefault("citys", new ArrayList<>())) {
                if (city.get("id").equals(id)) {
                    return city;
                }
            }
        }
        return null;
    }

    /** The vehicle's frequently-run cities: id, code and name of each. */
    private Object cities(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object id : server.module(StartApi.class).vhcCities(number(vehicle.get("vhcId")))) {
            Map<String, Object> city = city(String.valueOf(id));
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("code", id);
            row.put("name", city == null ? "" : city.get("name"));
            list.add(row);
        }
        return CoreApi.ok(list);
    }

    private Object addCity(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        String cityId = request.param("cityId");
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        if (cityId == null || city(cityId) == null) {
            return CoreApi.fail("城市不存在");
        }
        List<Object> cities = server.module(StartApi.class).vhcCities(number(vehicle.get("vhcId")));
        if (cities.contains(cityId)) {
            return CoreApi.fail("已是常跑城市");
        }
        cities.add(cityId);
        StubServer.log("vehicle " + number(vehicle.get("vhcId")) + " runs to city " + cityId);
        return CoreApi.ok(true);
    }

    private Object delCity(StubServer.Request request) {
        Map<String, Object> vehicle = ownVehicle(request);
        if (vehicle == null) {
            return CoreApi.fail("车辆不存在");
        }
        boolean removed = server.module(StartApi.class).vhcCities(number(vehicle.get("vhcId"))).remove(request.param("cityId"));
        if (removed) {
            StubServer.log("vehicle " + number(vehicle.get("vhcId")) + " no longer runs to city " + request.param("cityId"));
        }
        return removed ? CoreApi.ok(true) : CoreApi.fail("不是常跑城市");
    }
}
