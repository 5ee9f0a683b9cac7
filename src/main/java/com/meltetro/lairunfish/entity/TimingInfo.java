/*
 * Holds one timer entry: an integer cycle code and start and end times as strings, which
 * TimerAdapter shows, labelling only cycle 1 as once and any other value as daily.
 */
package com.meltetro.lairunfish.entity;

/**
 * 定时信息
 */
public class TimingInfo {

    private int cycle;//周期：1单次，0每天
    private String startTime;//开始时间
    private String endTime;//结束时间

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
