package com.meldarix.wlhy.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Suggestions, reports and complaints (with their pictures, voice and the shipper rating) and the
 * driver's bank cards (banks, branches, the save check, the SMS check, save and delete). Data:
 * data/feedback.json. The logged-in driver comes from {@link CoreApi#user}; uploaded files from
 * {@link CoreApi#file}.
 */
public final class FeedbackApi implements StubServer.Module {
    /** Branch rows per page of listSubBank. */
    private static final int BRANCH_PAGE = 10;
    private static final long CODE_LIFE = 5 * 60 * 1000L;

    private StubServer server;
    private Map<String, Object> store;
    private List<Map<String, Object>> suggestions;
    private List<Map<String, Object>> banks;
    private List<Map<String, Object>> branches;
    private List<Map<String, Object>> ebanks;
    /** SMS codes sent and not yet used, and passed checks, by driver id. */
    private final Map<Integer, Object[]> codes = new HashMap<>();
    private final Map<Integer, Long> verified = new HashMap<>();
    private final Random random = new Random();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        this.server = server;
        store = server.load("feedback");
        suggestions = (List<Map<String, Object>>) store.get("suggestions");
        banks = (List<Map<String, Object>>) store.get("banks");
        branches = (List<Map<String, Object>>) store.get("branches");
        ebanks = (List<Map<String, Object>>) store.get("ebanks");
        server.route("api/AppSuggestService/addSuggest", r -> addSuggest(r, false));
        server.route("api/AppSuggestService/addSuggestInform", r -> addSuggest(r, true));
        server.route("api/AppSuggestService/getSuggestDetail", this::suggestDetail);
        server.route("api/AppService/getSuggestKpi", r -> user(r) == null ? CoreApi.fail("请先登录") : CoreApi.ok(store.get("suggestKpi")));
        server.route("api/AppService/addVhcKpi", this::addVhcKpi);
        server.route("api/AppFnService/findBankList", r -> CoreApi.ok(banks));
        server.route("api/AppFnService/listSubBank", this::listSubBank);
        server.route("api/AppFnService/listAccountEbanks", this::listEbanks);
        server.route("api/AppFnService/getEbank", this::getEbank);
        server.route("api/AppFnService/getAccountByVhc", this::accountByVhc);
        server.route("api/AppFnService/getAbnBill", this::abnBill);
        server.route("api/AppFnService/checkNeeedRegistCCbAccount", this::checkPayoutCard);
        server.route("api/AppFnService/saveEbankCheck", r -> saveEbank(r, true));
        server.route("api/AppFnService/saveEbank", r -> saveEbank(r, false));
        server.route("api/AppFnService/checkEbankDelete", this::checkDelete);
        server.route("api/AppFnService/deleteEbank", this::deleteEbank);
        server.route("api/AppFnService/requestVerify", this::requestVerify);
        server.route("api/AppFnService/checkVerify", this::checkVerify);
    }

    /**
     * The id of the driver's latest report (type 0, hazardous goods) or complaint (type 1) on an
     * order, 0 when there is none: for the order areas' replies (reportId, complainId).
     */
    public int reportId(String orderId, int type) {
        int id = 0;
        for (Map<String, Object> s : suggestions) {
            if (String.valueOf(orderId).equals(s.get("orderId")) && num(s.get("type")) == type) {
                id = Math.max(id, num(s.get("id")));
            }
        }
        return id;
    }

    private Map<String, Object> user(StubServer.Request request) {
        return server.module(CoreApi.class).user(request);
    }

    private static int num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : (int) Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(StubServer.Request request, String name) {
        String value = request.param(name);
        return value == null ? "" : value.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    // ---- suggestions, reports, complaints

    /**
     * addSuggest (type "2", a suggestion, with or without an order) and addSuggestInform (an
     * order's report: no type = hazardous goods 0, "1" = complaint); one report of each type per
     * order. Needs text, a picture or the voice; the files must be uploaded ones.
     */
    private Object addSuggest(StubServer.Request request, boolean inform) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        String orderId = text(request, "orderId");
        String content = text(request, "content");
        List<String> pictures = new ArrayList<>();
        for (String id : text(request, "picFileIds").split(",")) {
            if (!id.trim().isEmpty()) {
                pictures.add(id.trim());
            }
        }
        String voice = text(request, "voiceFileId");
        for (String id : pictures) {
            if (server.module(CoreApi.class).file(id) == null) {
                return CoreApi.fail("图片不存在，请重新上传");
            }
        }
        if (!voice.isEmpty() && server.module(CoreApi.class).file(voice) == null) {
            return CoreApi.fail("语音不存在，请重新上传");
        }
        if (content.isEmpty() && pictures.isEmpty() && voice.isEmpty()) {
            return CoreApi.fail("信息不能为空");
        }
        int type = inform ? ("1".equals(text(request, "type")) ? 1 : 0) : num(text(request, "type"));
        if (inform) {
            if (orderId.isEmpty() || "0".equals(orderId)) {
                return CoreApi.fail("请选择运单");
            }
            if (reportId(orderId, type) != 0) {
                return CoreApi.fail(type == 1 ? "该运单已投诉" : "该运单已举报");
            }
        }
        Map<String, Object> s = new LinkedHashMap<>();
        int id = 0;
        for (Map<String, Object> other : suggestions) {
            id = Math.max(id, num(other.get("id")));
        }
        s.put("id", id + 1);
        s.put("userId", user.get("id"));
        s.put("vhcId", text(request, "vhcId"));
        s.put("orderId", orderId.isEmpty() ? "0" : orderId);
        s.put("type", type);
        s.put("content", content);
        s.put("picFileIds", pictures);
        s.put("voiceFileId", voice);
        s.put("status", "待处理");
        s.put("createTime", now());
        suggestions.add(s);
        StubServer.log("suggestion " + (id + 1) + " type " + type + " order " + s.get("orderId") + ": " + content
                + " pictures " + pictures + " voice " + voice
                + (voice.isEmpty() ? "" : " (" + server.module(CoreApi.class).file(voice).get("fileSize") + " bytes)"));
        Map<String, Object> reply = CoreApi.ok(true);
        reply.put("msg", inform ? "已提交，平台将尽快核实处理" : "感谢您的反馈，我们会尽快处理");
        return reply;
    }

    private Map<String, Object> suggestion(Map<String, Object> user, String id) {
        for (Map<String, Object> s : suggestions) {
            if (num(s.get("id")) == num(id) && num(s.get("userId")) == num(user.get("id"))) {
                return s;
            }
        }
        return null;
    }

    /** {tdSuggest: content, status and handling, kpiDtl; fileList: [{type: {value: 1 picture, 2 voice}, file_path}]} */
    private Object suggestDetail(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> s = suggestion(user, text(request, "id"));
        if (s == null) {
            return CoreApi.fail("记录不存在");
        }
        Map<String, Object> td = new LinkedHashMap<>();
        for (String key : new String[] {"id", "type", "content", "status", "handle_by", "handle_time", "handle_result", "kpiDtl", "createTime"}) {
            td.put(key, s.get(key));
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (Object picture : (List<?>) s.get("picFileIds")) {
            files.add(fileOf(String.valueOf(picture), 1));
        }
        if (!String.valueOf(s.get("voiceFileId")).isEmpty()) {
            files.add(fileOf(String.valueOf(s.get("voiceFileId")), 2));
        }
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("tdSuggest", td);
        detail.put("fileList", files);
        return CoreApi.ok(detail);
    }

    private Map<String, Object> fileOf(String id, int type) {
        Map<String, Object> file = new LinkedHashMap<>();
        Map<String, Object> kind = new LinkedHashMap<>();
        kind.put("value", type);
        file.put("type", kind);
        Map<String, Object> meta = server.module(CoreApi.class).file(id);
        file.put("file_path", meta == null ? "" : meta.get("file_path"));
        return file;
    }

    /**
     * The shipper rating of a handled complaint: kpi is one chosen score description id for every
     * KPI of suggestKpi. The complaint keeps it as kpiDtl {id, score: the rounded mean, name: each
     * KPI with its description}.
     */
    @SuppressWarnings("unchecked")
    private Object addVhcKpi(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> s = suggestion(user, text(request, "id"));
        if (s == null || num(s.get("type")) != 1) {
            return CoreApi.fail("投诉不存在");
        }
        if (!"已处理".equals(s.get("status"))) {
            return CoreApi.fail("投诉处理后才能评价");
        }
        if (s.get("kpiDtl") != null) {
            return CoreApi.fail("已评价");
        }
        Map<String, List<Map<String, Object>>> kpis = (Map<String, List<Map<String, Object>>>) ((Map<String, Object>) store.get("suggestKpi")).get("V2S");
        Map<String, Map<String, Object>> chosen = new LinkedHashMap<>();
        for (String id : text(request, "kpi").split(",")) {
            for (Map.Entry<String, List<Map<String, Object>>> kpi : kpis.entrySet()) {
                for (Map<String, Object> desc : kpi.getValue()) {
                    if (!id.trim().isEmpty() && num(desc.get("id")) == num(id.trim())) {
                        if (chosen.put(kpi.getKey(), desc) != null) {
                            return CoreApi.fail(kpi.getKey() + "只能选一项");
                        }
                    }
                }
            }
        }
        if (chosen.size() != kpis.size()) {
            return CoreApi.fail("发货人评分不能为空");
        }
        int total = 0;
        StringBuilder name = new StringBuilder();
        for (Map.Entry<String, Map<String, Object>> kpi : chosen.entrySet()) {
            total += num(kpi.getValue().get("score"));
            name.append(name.length() == 0 ? "" : "，").append(kpi.getKey()).append(kpi.getValue().get("name"));
        }
        Map<String, Object> dtl = new LinkedHashMap<>();
        dtl.put("id", s.get("id"));
        dtl.put("score", Math.round((float) total / chosen.size()));
        dtl.put("name", name.toString());
        s.put("kpiDtl", dtl);
        StubServer.log("complaint " + num(s.get("id")) + " rated: " + name + " = " + dtl.get("score"));
        Map<String, Object> reply = CoreApi.ok(true);
        reply.put("msg", "评价已提交，感谢您的评价");
        return reply;
    }

    // ---- banks and bank cards

    private Map<String, Object> bank(String name) {
        for (Map<String, Object> bank : banks) {
            if (bank.get("name").equals(name)) {
                return bank;
            }
        }
        return null;
    }

    /** The app's city is a short name ("郑州"); the store may hold the full one. */
    private static boolean sameCity(Object a, Object b) {
        String x = String.valueOf(a);
        String y = String.valueOf(b);
        return !x.isEmpty() && !y.isEmpty() && (x.startsWith(y) || y.startsWith(x));
    }

    /** Branches of bankName in cityName whose name holds subBankName, after id subBankId, by id, one page. */
    private Object listSubBank(StubServer.Request request) {
        String search = text(request, "subBankName");
        int after = num(text(request, "subBankId"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> branch : branches) {
            if (branch.get("bank").equals(text(request, "bankName")) && sameCity(branch.get("city"), text(request, "cityName"))
                    && String.valueOf(branch.get("short_name")).contains(search) && num(branch.get("id")) > after
                    && page.size() < BRANCH_PAGE) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", branch.get("id"));
                row.put("short_name", branch.get("short_name"));
                page.add(row);
            }
        }
        return CoreApi.ok(page);
    }

    private List<Map<String, Object>> cardsOf(Map<String, Object> user) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : ebanks) {
            if (num(card.get("userId")) == num(user.get("id"))) {
                cards.add(card);
            }
        }
        return cards;
    }

    private Map<String, Object> card(Map<String, Object> user, String ebankId) {
        for (Map<String, Object> card : cardsOf(user)) {
            if (card.get("ebank_id").equals(ebankId)) {
                return card;
            }
        }
        return null;
    }

    /** A card as the app reads it (BankItemInfo). */
    private Map<String, Object> view(Map<String, Object> card) {
        Map<String, Object> view = new LinkedHashMap<>();
        for (String key : new String[] {"ebank_id", "card_no", "card_user", "bank", "bank_id", "flag", "province", "city", "card_site"}) {
            view.put(key, card.get(key));
        }
        return view;
    }

    private Object listEbanks(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> card : cardsOf(user)) {
            list.add(view(card));
        }
        return CoreApi.ok(list);
    }

    /** An empty ebank_id is a new card: no data. */
    private Object getEbank(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        String id = text(request, "ebank_id");
        if (id.isEmpty()) {
            return CoreApi.ok(null);
        }
        Map<String, Object> card = card(user, id);
        return card == null ? CoreApi.fail("银行卡不存在") : CoreApi.ok(view(card));
    }

    /**
     * The vehicle's payout account: its driver's default card (BankCardInfo: bank, branch,
     * branchSite, bankCardNo, bankMan, pendingDraw, city), no data when he has none.
     */
    @SuppressWarnings("unchecked")
    private Object accountByVhc(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> vhc = (Map<String, Object>) user.get("vhc");
        if (vhc == null || num(vhc.get("vhcId")) != num(text(request, "vhcId"))) {
            return CoreApi.fail("车辆不存在");
        }
        for (Map<String, Object> card : cardsOf(user)) {
            if (num(card.get("flag")) == 1) {
                Map<String, Object> account = new LinkedHashMap<>();
                account.put("bank", bank(String.valueOf(card.get("bank"))));
                Map<String, Object> branch = new LinkedHashMap<>();
                branch.put("id", card.get("branch_id"));
                branch.put("name", card.get("card_site"));
                account.put("branch", branch);
                account.put("branchSite", card.get("card_site"));
                account.put("bankCardNo", card.get("card_no"));
                account.put("bankMan", card.get("card_user"));
                account.put("pendingDraw", "");
                Map<String, Object> city = new LinkedHashMap<>();
                city.put("id", card.get("cityId"));
                account.put("city", city);
                return CoreApi.ok(account);
            }
        }
        return CoreApi.ok(null);
    }

    /** Code 1001 while the driver has no default (payout) card: the app then offers its bank cards. */
    private Object checkPayoutCard(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        for (Map<String, Object> card : cardsOf(user)) {
            if (num(card.get("flag")) == 1) {
                return CoreApi.ok(null);
            }
        }
        Map<String, Object> reply = CoreApi.fail("您还没有设置默认收款银行卡，运费将无法结算到账，请先设置。");
        reply.put("code", 1001);
        return reply;
    }

    /** {num}: the vehicle's abnormal bills still to be settled. */
    @SuppressWarnings("unchecked")
    private Object abnBill(StubServer.Request request) {
        int count = 0;
        for (Map<String, Object> bill : (List<Map<String, Object>>) store.get("abnormalBills")) {
            if (num(bill.get("vhcId")) == num(text(request, "vhcId"))) {
                count++;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("num", count);
        return CoreApi.ok(data);
    }

    private Map<String, Object> branch(String bankName, String city, String name) {
        for (Map<String, Object> branch : branches) {
            if (branch.get("bank").equals(bankName) && sameCity(branch.get("city"), city) && branch.get("short_name").equals(name)) {
                return branch;
            }
        }
        return null;
    }

    /**
     * saveEbankCheck (check = true) and saveEbank: the number (5 to 25 digits; an edited card keeps
     * its number and no card is added twice), a listed bank and its branch in the card's city. The
     * check answers code 1002 when the holder is not the driver; saving needs a passed SMS check
     * and keeps one default card.
     */
    private Object saveEbank(StubServer.Request request, boolean check) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        String id = text(request, "ebank_id");
        String no = text(request, "card_no").replace(" ", "");
        String holder = text(request, "card_user");
        Map<String, Object> card = id.isEmpty() ? null : card(user, id);
        if (!id.isEmpty() && card == null) {
            return CoreApi.fail("银行卡不存在");
        }
        if (!no.matches("\\d{5,25}")) {
            return CoreApi.fail("银行账号输入有误");
        }
        if (card != null && !card.get("card_no").equals(no)) {
            return CoreApi.fail("卡号不能修改");
        }
        for (Map<String, Object> other : cardsOf(user)) {
            if (other != card && other.get("card_no").equals(no)) {
                return CoreApi.fail("该银行卡已添加");
            }
        }
        if (holder.isEmpty()) {
            return CoreApi.fail("开户姓名不能为空");
        }
        Map<String, Object> bank = bank(text(request, "bank_name"));
        if (bank == null) {
            return CoreApi.fail("暂不支持该银行");
        }
        Map<String, Object> branch = branch(text(request, "bank_name"), text(request, "city"), text(request, "card_site"));
        if (branch == null) {
            return CoreApi.fail("请选择开户行所在地的支行");
        }
        if (check) {
            if (!holder.equals(user.get("realName"))) {
                Map<String, Object> reply = CoreApi.fail("开户人（" + holder + "）与司机（" + user.get("realName") + "）不一致");
                reply.put("code", 1002);
                return reply;
            }
            return CoreApi.ok(null);
        }
        if (!passedCheck(user)) {
            return CoreApi.fail("请先完成短信验证");
        }
        if (card == null) {
            int max = 0;
            for (Map<String, Object> other : ebanks) {
                max = Math.max(max, num(other.get("ebank_id")));
            }
            card = new LinkedHashMap<>();
            card.put("ebank_id", String.valueOf(max + 1));
            card.put("userId", user.get("id"));
            card.put("card_no", no);
            ebanks.add(card);
        }
        boolean isDefault = "1".equals(text(request, "flag")) || cardsOf(user).size() == 1;
        if (isDefault) {
            for (Map<String, Object> other : cardsOf(user)) {
                other.put("flag", 0);
            }
        }
        card.put("card_user", holder);
        card.put("bank", bank.get("name"));
        card.put("bank_id", bank.get("id"));
        card.put("flag", isDefault ? 1 : 0);
        card.put("province", text(request, "province"));
        card.put("city", text(request, "city"));
        card.put("cityId", branch.get("cityId"));
        card.put("card_site", branch.get("short_name"));
        card.put("branch_id", branch.get("id"));
        StubServer.log("bank card " + card.get("ebank_id") + " saved: " + bank.get("name") + " " + no + " " + holder
                + (isDefault ? " (default)" : ""));
        return CoreApi.ok(card.get("ebank_id"));
    }

    /** Data: a warning to confirm ("" for none): the default card, or the driver's last card. */
    private Object checkDelete(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> card = card(user, text(request, "id"));
        if (card == null) {
            return CoreApi.fail("银行卡不存在");
        }
        if (cardsOf(user).size() == 1) {
            return CoreApi.ok("这是您唯一的银行卡，删除后运费将无法结算，确定删除吗？");
        }
        if (num(card.get("flag")) == 1) {
            return CoreApi.ok("这是您的默认收款卡，删除后请重新设置默认卡，确定删除吗？");
        }
        return CoreApi.ok("");
    }

    private Object deleteEbank(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> card = card(user, text(request, "id"));
        if (card == null) {
            return CoreApi.fail("银行卡不存在");
        }
        if (!passedCheck(user)) {
            return CoreApi.fail("请先完成短信验证");
        }
        ebanks.remove(card);
        StubServer.log("bank card " + card.get("ebank_id") + " deleted");
        return CoreApi.ok(true);
    }

    // ---- SMS check

    /** Sends a 6-digit code to the driver's own mobile (the log shows it); it holds 5 minutes. */
    private Object requestVerify(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        if (!String.valueOf(user.get("mobile")).equals(text(request, "mobile"))) {
            return CoreApi.fail("只能发送到本人手机号");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(num(user.get("id")), new Object[] {code, System.currentTimeMillis()});
        StubServer.log("SMS to " + user.get("mobile") + ": 验证码 " + code + "，5分钟内有效");
        return CoreApi.ok(null);
    }

    /** A right code is used up and lets one save or delete follow within 5 minutes. */
    private Object checkVerify(StubServer.Request request) {
        Map<String, Object> user = user(request);
        if (user == null) {
            return CoreApi.fail("请先登录");
        }
        int id = num(user.get("id"));
        Object[] sent = codes.get(id);
        if (sent == null || !String.valueOf(user.get("mobile")).equals(text(request, "mobile"))) {
            return CoreApi.fail("请先获取验证码");
        }
        if (System.currentTimeMillis() - (Long) sent[1] > CODE_LIFE) {
            codes.remove(id);
            return CoreApi.fail("验证码已过期，请重新获取");
        }
        if (!sent[0].equals(text(request, "code"))) {
            return CoreApi.fail("验证码错误");
        }
        codes.remove(id);
        verified.put(id, System.currentTimeMillis());
        return CoreApi.ok(true);
    }

    private boolean passedCheck(Map<String, Object> user) {
        Long at = verified.remove(num(user.get("id")));
        return at != null && System.currentTimeMillis() - at <= CODE_LIFE;
    }

    /** The driver's bank cards (ebank_id, card_no, card_user, bank, flag 1 = default, ...): for the order areas. */
    public List<Map<String, Object>> cards(Map<String, Object> user) {
        return cardsOf(user);
    }
}
