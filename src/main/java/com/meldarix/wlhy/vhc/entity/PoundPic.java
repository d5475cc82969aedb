package com.meldarix.wlhy.vhc.entity;

import java.util.List;

/**
 * 散货磅单：提货/卸货重量（或方数）和两组磅单图片
 */
public class PoundPic {
    private String deliWeight;
    private String arriWeight;
    private String deliVolume;
    private String arriVolume;
    private List<Pounds> deli_pounds;
    private List<Pounds> arri_pounds;

    public String getDeliWeight() {
        return deliWeight;
    }

    public String getArriWeight() {
        return arriWeight;
    }

    public String getDeliVolume() {
        return deliVolume;
    }

    public String getArriVolume() {
        return arriVolume;
    }

    public List<Pounds> getDeli_pounds() {
        return deli_pounds;
    }

    public List<Pounds> getArri_pounds() {
        return arri_pounds;
    }

    /** 一张磅单图片 */
    public static class Pounds {
        private int status;
        private String uuid;
        private String filePath;
        private String status_name;
        private String fileId;

        public int getStatus() {
            return status;
        }

        public String getUuid() {
            return uuid;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getStatus_name() {
            return status_name;
        }

        public String getFileId() {
            return fileId;
        }
    }
}
