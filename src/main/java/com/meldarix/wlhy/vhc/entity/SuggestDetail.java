package com.meldarix.wlhy.vhc.entity;

import java.util.List;

/**
 * 意见反馈/举报/投诉详情：内容与处理结果，附件（图片、语音）
 */
public class SuggestDetail {
    private TdSuggest tdSuggest;
    private List<File> fileList;

    public TdSuggest getTdSuggest() {
        return tdSuggest;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public static class TdSuggest {
        /** "已处理" 为已处理 */
        private String status;
        private String handle_by;
        private String handle_time;
        private String handle_result;
        private String content;
        /** 对发货人的评价，未评价为null */
        private OrderComments.OrderComment kpiDtl;

        public String getStatus() {
            return status;
        }

        public String getHandle_by() {
            return handle_by;
        }

        public String getHandle_time() {
            return handle_time;
        }

        public String getHandle_result() {
            return handle_result;
        }

        public String getContent() {
            return content;
        }

        public OrderComments.OrderComment getKpiDtl() {
            return kpiDtl;
        }
    }

    /** 附件：type 1 图片，2 语音；file_path 为完整地址 */
    public static class File {
        private FileType type;
        private String file_path;

        public FileType getType() {
            return type;
        }

        public String getFile_path() {
            return file_path;
        }
    }

    public static class FileType {
        private int value;

        public int getValue() {
            return value;
        }
    }
}
