package com.meldarix.wlhy.vhc.entity;

/**
 * 评价
 */
public class OrderComments {

    /** 一项评价：指标名（或评价说明）、所选分值说明的id、分值 */
    public static class OrderComment {
        private int id;
        private int score;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
