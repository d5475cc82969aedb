package com.meldarix.wlhy.vhc.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldarix.wlhy.vhc.common.util.GsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Map;

/** The reply envelope as the callers read it: Maps from Retrofit (numbers as Double) and raw text. */
public class BaseResponseTest {

    private static Map<String, Object> map(String json) {
        return GsonUtils.fromJson(json, Map.class);
    }

    @Test
    public void dataIsKeptAsTextThatReadsBack() {
        BaseResponse number = new BaseResponse(map("{\"success\":true,\"code\":200,\"data\":57}"));
        assertTrue(number.success);
        assertEquals(200, number.getCode());
        assertEquals("57", number.getData());

        BaseResponse object = new BaseResponse(map("{\"success\":true,\"data\":{\"vhcId\":101,\"plate\":\"豫A12345\",\"checkWeight\":18.5}}"));
        UserInfo info = object.getObj(UserInfo.class);
        assertEquals(101, info.getVhcId());
        assertEquals("豫A12345", info.getPlate());
        assertEquals(18.5, info.getCheckWeight(), 0);

        BaseResponse list = new BaseResponse("{\"success\":\"true\",\"code\":\"1001\",\"msg\":\"x\",\"data\":[{\"id\":7,\"guid\":\"g\"}]}");
        ArrayList<SysFile> files = list.getObjList(SysFile.class);
        assertEquals("7", files.get(0).getId());
        assertEquals(1001, list.getCode());
        assertTrue(list.getFlag());
    }

    @Test
    public void aMissingOrUnreadableReplyIsAFailure() {
        BaseResponse none = new BaseResponse((Map<String, Object>) null);
        assertFalse(none.success);
        assertEquals("", none.getData());
        assertNull(none.getObj(UserInfo.class));

        BaseResponse empty = new BaseResponse("");
        empty.setDescription("Connection refused");
        assertFalse(empty.success);
        assertEquals("Connection refused", empty.msg);

        assertFalse(new BaseResponse("<html>502</html>").success);
    }
}
