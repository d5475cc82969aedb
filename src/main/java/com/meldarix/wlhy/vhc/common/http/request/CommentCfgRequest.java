package com.meldarix.wlhy.vhc.common.http.request;

import java.util.List;
import java.util.Map;

/**
 * 评价配置：各评价指标及其分值说明
 */
public class CommentCfgRequest {

    public static class Suggestkpi {
        /** 指标名 -> 分值说明 */
        private Map<String, List<CommentCfg>> V2S;

        public Map<String, List<CommentCfg>> getV2S() {
            return V2S;
        }
    }

    public static class CommentCfg {
        private int id;
        private String name;
        private int score;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getScore() {
            return score;
        }
    }
}
