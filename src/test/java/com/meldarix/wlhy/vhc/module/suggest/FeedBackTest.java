package com.meldarix.wlhy.vhc.module.suggest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.meldarix.wlhy.vhc.common.widget.PictureButton;
import com.meldarix.wlhy.vhc.constant.Constant;
import com.meldarix.wlhy.vhc.testing.PhoneUser;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.RuleChain;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Suggestions, reports and complaints, and the shipper rating. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
    private final StubServerRule server = new StubServerRule();
    private final PhoneUser user = new PhoneUser();
    @Rule
    public RuleChain chain = RuleChain.outerRule(server).around(user);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();


    /** Background work the phone does not watch (the draft store, the recorder) gets its moment. */
    private void settle() throws InterruptedException {
        Thread.sleep(500);
        user.run("wait 1");
    }

    @Test
    public void aSuggestionWithAPhotoAndAVoiceNoteIsKeptAsDraftAndSent() throws Exception {
        // past the start's payout-card prompt, its notice and the vehicle prompt
        user.logIn().run("tap 取消", "tap 确定", "back", "tap 我的", "tap 意见反馈", "type ed_msg    ");
        assertFalse("blank text is no suggestion", user.phone.find("tv_title_bar_save").isEnabled());
        user.run("type ed_msg 装货点排队两小时，希望增加装货口", "tap iv_card1", "tap gallery_camera",
                "answer " + PhoneUser.jpeg(folder.getRoot(), "queue.jpg", ""));
        // hold to talk: the microphone records until the button is let go, the speaker plays it back
        user.run("press iv_voice 2");
        assertTrue(user.printed().contains("→ toast 录音完成"));
        user.run("tap view_play");
        assertEquals("正在播放…", user.phone.text("tv_play"));
        user.run("wait 3");
        assertTrue(user.printed().endsWith("→ toast 播放结束\n"));

        // back: the draft is kept for this driver and comes back on the next visit
        user.run("tap iv_title_bar_cancel");
        settle();
        user.run("tap 意见反馈");
        assertEquals("装货点排队两小时，希望增加装货口", user.phone.text("ed_msg"));
        assertTrue(((PictureButton) user.phone.find("iv_card1")).getValue().endsWith(".jpg"));
        assertEquals(View.VISIBLE, user.phone.find("view_play").getVisibility());

        user.run("wait 1", "tap tv_title_bar_save", "wait 3");
        assertTrue(user.serverLog(), user.serverLog().matches(
                "(?s).*suggestion 2 type 2 order 0: 装货点排队两小时，希望增加装货口 pictures \\[\\d+] voice \\d+ \\([1-9]\\d* bytes\\)\n.*"));
        assertTrue(user.printed().endsWith("→ toast 感谢您的反馈，我们会尽快处理\n"));
        assertEquals("HomeActivity", user.phone.top().getClass().getSimpleName());
        user.run("tap 意见反馈");
        assertEquals("sent: the draft is gone", "", user.phone.text("ed_msg"));
    }

    @Test
    public void anOrdersReportAndComplaintGoOutWithTheirTypesAndAHandledComplaintIsRated() throws Exception {
        user.logIn().run("tap 取消", "tap 确定", "back", "tap 运单", "item lv_list 0", "wait 2", "tap btn_report", "item select_dialog_listview 0");
        assertEquals("危险品举报", user.phone.text("tv_title_bar_title"));
        user.run("type ed_msg 同车装载了无标识的液体桶", "wait 1", "tap tv_title_bar_save", "wait 3",
                "tap btn_report", "item select_dialog_listview 1");
        assertEquals("运单投诉", user.phone.text("tv_title_bar_title"));
        user.run("type ed_msg 装货地址与运单不符，多跑了40公里", "wait 1", "tap tv_title_bar_save", "wait 3");
        assertTrue(user.serverLog().contains("suggestion 2 type 0 order 1003: 同车装载了无标识的液体桶 pictures [] voice \n"));
        assertTrue(user.serverLog().contains("suggestion 3 type 1 order 1003: 装货地址与运单不符，多跑了40公里 pictures [] voice \n"));

        // a finished order's complaint that was handled
        user.run("start OrderTranActivity orderid:s=1004", "wait 2", "tap btn_report", "item select_dialog_listview 1");
        assertFalse(user.phone.find("ed_msg").isEnabled());
        assertEquals("客服 李敏", user.phone.text("tv_handle_by"));
        assertEquals("服务态度：", user.phone.text("tv_v2s_name"));
        assertEquals("结算速度：", user.phone.text("tv_v2s_name#2"));
        user.run("tap 4星", "tap 5星#2");
        assertEquals("5分", user.phone.text("mrb_v2s_score#2"));
        user.run("wait 1", "tap btn_comment", "wait 1");
        assertTrue(user.serverLog().contains("complaint 1 rated: 服务态度满意，结算速度很快 = 5\n"));
        assertTrue(user.printed().endsWith("→ toast 评价已提交，感谢您的评价\n"));

        user.run("start FeedBackActivity orderid:s=1004 report_type=1 suggest_id=1");
        assertEquals("已评论", user.phone.text("btn_comment"));
        assertEquals("服务态度满意，结算速度很快：", user.phone.text("tv_v2s_name"));
    }

    @Test
    public void aReportOfAVoiceNoteAloneIsSentAndPlaysFromTheServerWhenReopened() throws Exception {
        user.logIn().run("tap 取消", "tap 确定", "back", "tap 运单", "item lv_list 0", "wait 2", "tap btn_report", "item select_dialog_listview 0",
                "press iv_voice 3", "tap tv_title_bar_save", "wait 3");
        assertTrue(user.serverLog(), user.serverLog().matches("(?s).*suggestion 2 type 0 order 1003:  pictures \\[] voice \\d+ \\([1-9]\\d* bytes\\)\n.*"));
        user.run("tap btn_report", "item select_dialog_listview 0", "tap tv_play");
        assertEquals("正在播放…", user.phone.text("tv_play"));
        user.run("wait 4");
        assertTrue(user.printed().endsWith("→ toast 播放结束\n"));
    }

    @Test
    public void eachOrderKeepsItsOwnDraftAndViewingAComplaintLeavesItAlone() throws Exception {
        user.logIn().run("start FeedBackActivity orderid:s=1004 report_type=0", "type ed_msg 车厢有异味", "back");
        settle();
        user.run("start FeedBackActivity orderid:s=1004 report_type=1 suggest_id=1", "back");
        settle();
        user.run("start FeedBackActivity orderid:s=1004 report_type=0");
        assertEquals("车厢有异味", user.phone.text("ed_msg"));
        user.run("back", "start FeedBackActivity orderid:s=1003 report_type=0");
        assertEquals("", user.phone.text("ed_msg"));
    }

    @Test
    public void aHeldPressIsTimeForTheCountDownAndShowsThePlayControl() throws Exception {
        try {
            user.logIn().run("tap 取消", "tap 确定", "back", "tap 我的", "tap 意见反馈", "press iv_voice 3");
            assertTrue(user.printed().endsWith("→ toast 录音完成\n"));
            assertEquals("3秒", user.phone.text("chmt_player_time"));
            assertEquals(View.VISIBLE, user.phone.find("view_play").getVisibility());
        } finally {
            // the sound folder outlives the test (Constant keeps the first test's path)
            for (File recording : new File(Constant.SOUND_PATH).listFiles()) {
                recording.delete();
            }
        }
    }
}
