package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 运单自定义步骤：提货（deli）与卸货（arri）两组，active 为当前步骤的序号。
 */
public class OrderStep {
    private List<Step> deli_steps;
    private List<Step> arri_steps;
    private int deli_active;
    private int arri_active;

    public List<Step> getDeli_steps() {
        return deli_steps;
    }

    public List<Step> getArri_steps() {
        return arri_steps;
    }

    public int getDeli_active() {
        return deli_active;
    }

    public int getArri_active() {
        return arri_active;
    }

    public static class Step {
        private int id;
        private Detail detail;
        private Status status;

        public int getId() {
            return id;
        }

        public Detail getDetail() {
            return detail;
        }

        public Status getStatus() {
            return status;
        }

        /** 步骤定义：code 含 DELI_ 为装货步骤，含 _POUND 为磅单；limitNum 为上传数量上限。 */
        public static class Detail implements Serializable {
            private String name;
            private String code;
            private String remark;
            private int limitNum;

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }

            public String getRemark() {
                return remark;
            }

            public int getLimitNum() {
                return limitNum;
            }
        }

        /** 步骤状态：value 1 为已完成。 */
        public static class Status {
            private int value;

            public int getValue() {
                return value;
            }
        }
    }
}
