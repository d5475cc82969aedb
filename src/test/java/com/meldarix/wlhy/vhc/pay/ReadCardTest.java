package com.meldarix.wlhy.vhc.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.meldarix.wlhy.vhc.testing.PhoneUser;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A card read with the camera goes through BankCardConfirm into the form. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardTest {
    private final StubServerRule server = new StubServerRule();
    private final PhoneUser user = new PhoneUser();
    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(user);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    @Test
    public void theCardReadFillsTheFormOrTheBankIsLeftToChoose() throws Exception {
        user.logIn().run("tap 立即前往", "tap btn_add_bank", "wait 1", "tap camera",
                "answer " + PhoneUser.jpeg(folder.getRoot(), "card1.jpg", "6230 5800 0012 3456 789\n借记卡"));
        assertEquals("", user.phone.text("et_card_name"));
        assertEquals("6230 5800 0012 3456 789", user.phone.text("et_card_no"));
        assertEquals("借记卡", user.phone.text("tv_card_type"));
        user.run("tap btn_confirm");
        assertTrue(user.printed().endsWith("→ toast 未识别出开户行，请手动选择\n"));
        assertEquals("6230580000123456789", user.phone.text("edt_blank_no"));

        user.run("wait 1", "tap camera", "answer " + PhoneUser.jpeg(folder.getRoot(), "card2.jpg",
                "中国工商银行\n6222 0202 0000 8888 123\n借记卡"), "tap btn_confirm");
        assertEquals(EditBankActivity.class, user.phone.top().getClass());
        assertEquals("中国工商银行", user.phone.text("lb_value"));
        assertEquals("6222020200008888123", user.phone.text("edt_blank_no"));
    }
}
