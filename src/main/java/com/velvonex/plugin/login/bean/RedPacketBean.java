/*
 * Holds one red packet as plain mutable data: a name, an integer level type and a list of
 * per-level prizes. Getters and setters store and return values as given, with no validation or
 * copying. LevelPrize nests inside it to describe one entry of that list.
 */
package com.velvonex.plugin.login.bean;

import java.util.List;

public class RedPacketBean {
    private String packetName;
    /**
     * The list is kept by reference as passed to the setter and stays null until set.
     */
    private List<LevelPrize> levelPrizeList;
    /**
     * A primitive int, so it reads as 0 until setLevelType is called.
     */
    private int levelType;

    public String getPacketName() {
        return packetName;
    }

    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }

    public int getLevelType() {
        return levelType;
    }

    public void setLevelType(int levelType) {
        this.levelType = levelType;
    }

    public List<LevelPrize> getLevelPrizeList() {
        return levelPrizeList;
    }

    public void setLevelPrizeList(List<LevelPrize> levelPrizeList) {
        this.levelPrizeList = levelPrizeList;
    }

    @Override
    public String toString() {
        // Builds a debug string. levelType is wrapped in quotes like the text fields. The prize
        // list prints through the list's own toString, which for standard lists prints each
        // LevelPrize through its toString.
        return "RedPacketRecordBean{" +
                "packetName='" + packetName + '\'' +
                ", levelType='" + levelType + '\'' +
                ", levelPrize=" + levelPrizeList +
                '}';
    }

    /**
     * One prize entry: text for the prize, its description and its level, plus an integer status
     * that defaults to 0.
     */
    public static class LevelPrize {
        private String prize;
        private String desc;
        private int status;
        private String level;

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        @Override
        public String toString() {
            // Status is printed in quotes even though it is an int.
            return "LevelPrizeBean{" +
                    "prize='" + prize + '\'' +
                    ", desc='" + desc + '\'' +
                    ", status='" + status + '\'' +
                    ", level='" + level + '\'' +
                    '}';
        }
    }
}
