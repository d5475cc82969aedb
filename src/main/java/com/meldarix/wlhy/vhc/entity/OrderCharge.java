package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 运单收付款：all 为各环节合计，step 为同一环节键下的明细。
 */
public class OrderCharge implements Serializable {
    private Map<String, Step> all;
    private Map<String, List<StepDtl>> step;

    public Map<String, Step> getAll() {
        return all;
    }

    public Map<String, List<StepDtl>> getStep() {
        return step;
    }

    public static class Step implements Serializable {
        private String stepName;
        private String amount;

        public String getStepName() {
            return stepName;
        }

        public String getAmount() {
            return amount;
        }
    }

    public static class StepDtl implements Serializable {
        private String typeName;
        private String amount;

        public String getTypeName() {
            return typeName;
        }

        public String getAmount() {
            return amount;
        }
    }
}
