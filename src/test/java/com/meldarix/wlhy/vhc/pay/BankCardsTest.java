package com.meldarix.wlhy.vhc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.server.CoreApi;
import com.meldarix.wlhy.vhc.testing.PhoneUser;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The bank cards of a driver with no default payout card, from the home screen's prompt. */
@RunWith(RobolectricTestRunner.class)
public class BankCardsTest {
    private final StubServerRule server = new StubServerRule();
    private final PhoneUser user = new PhoneUser();
    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(user);


    private int rows(String id) {
        return ((ListView) user.phone.find(id)).getAdapter().getCount();
    }

    private String row(String id, int position) {
        StringBuilder text = new StringBuilder();
        android.view.View view = ((ListView) user.phone.find(id)).getAdapter().getView(position, null, null);
        for (String child : new String[] {"tv_bank_name", "tv_bank_no", "tv_bank_user", "tv_bank_default"}) {
            TextView field = view.findViewById(view.getResources().getIdentifier(child, "id", view.getContext().getPackageName()));
            if (field.getVisibility() == android.view.View.VISIBLE) {
                text.append(field.getText()).append(' ');
            }
        }
        return text.toString().trim();
    }

    @Test
    public void aCardIsEditedAndSavedAfterTheHolderConfirmationAndTheSmsCheck() {
        user.logIn().run("tap 立即前往");
        assertEquals(2, rows("lv_bank"));
        user.run("item lv_bank 1", "tap lbtn_bank_name", "item select_dialog_listview 0", "wait 1", "tap tv_blank_branch");
        assertEquals(10, rows("lv_list"));
        user.run("tap tv_list_more");
        assertEquals(12, rows("lv_list"));
        user.run("type et_list_search 花园", "tap btn_list_search");
        assertEquals(1, rows("lv_list"));
        user.run("item lv_list 0", "tap cb", "type edt_blank_man 李四", "wait 1", "tap btn_next");
        assertTrue(user.printed().contains("→ toast 开户人（李四）与司机（张建国）不一致"));
        assertEquals("您的银行账户和开户人不一致，是否继续？", user.phone.text("tv_dialog_msg"));

        user.run("tap 继续", "tap btn_get_code");
        user.run("type et_code " + (Integer.parseInt(user.smsCode()) + 1) % 1000000, "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 验证码错误\n"));
        user.run("type et_code " + user.smsCode(), "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 银行卡已保存\n"));
        assertEquals(BankListActivity.class, user.phone.top().getClass());
        assertEquals("中国工商银行 **** **** **** 4321 李四 默认", row("lv_bank", 1));
    }

    @Test
    public void aCardIsDeletedAfterItsPreCheckAndTheSmsCheck() {
        user.logIn().run("tap 立即前往", "item lv_bank 1", "wait 1", "tap tv_title_bar_save", "tap btn_bank_delete");
        user.run("tap btn_get_code");
        user.run("type et_code " + user.smsCode(), "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 银行卡已删除\n"));
        assertEquals(1, rows("lv_bank"));

        // the last card: the server's pre-check asks first
        user.run("item lv_bank 0", "wait 1", "tap tv_title_bar_save", "tap btn_bank_delete");
        assertEquals("这是您唯一的银行卡，删除后运费将无法结算，确定删除吗？", user.phone.text("tv_dialog_msg"));
        user.run("tap btn_dialog_right");
        assertEquals(BankPhoneValActivity.class, user.phone.top().getClass());
    }

    @Test
    public void aBoundAccountWithoutABankFillsTheNewCardsForm() {
        server.server().route("api/AppFnService/getAccountByVhc",
                request -> CoreApi.ok(Map.of("bankCardNo", "6230000000000000001", "bankMan", "张建国")));
        user.logIn().run("tap 立即前往", "tap btn_add_bank", "wait 1");
        assertEquals("6230000000000000001", user.phone.text("edt_blank_no"));
    }

    @Test
    public void theFormRefusesBadInputInOrder() {
        user.logIn().run("tap 立即前往", "tap btn_add_bank", "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 请选择开户行\n"));
        user.run("tap lbtn_bank_name", "item select_dialog_listview 7");
        assertTrue(user.printed().endsWith("→ toast 其它银行不可选择\n"));
        user.run("tap lbtn_bank_name", "item select_dialog_listview 2", "wait 1", "tap btn_next"); // 中国银行
        assertTrue(user.printed().endsWith("→ toast 银行账号不能为空\n"));
        user.run("type edt_blank_no 6217a00", "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 银行账号输入有误\n"));
        user.run("type edt_blank_no 6217000200009999", "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 开户姓名不能为空\n"));
        user.run("type edt_blank_man 张建国", "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 开户省市不能为空\n"));
        user.run("tap layout_province", "item gv_city_pop 0", "tap layout_city", "item gv_city_pop 0", "wait 1", "tap btn_next");
        assertTrue(user.printed().endsWith("→ toast 请选择开户行所在地的支行\n"));

        // the holder is the driver: no confirmation, straight to the SMS check
        user.run("wait 1", "tap tv_blank_branch", "item lv_list 0", "wait 1", "tap btn_next");
        assertEquals(BankPhoneValActivity.class, user.phone.top().getClass());
    }
}
