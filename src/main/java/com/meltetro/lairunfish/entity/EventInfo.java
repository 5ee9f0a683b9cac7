/*
 * Holds one operation-log entry as two plain strings, content and creation time, which
 * EventAdapter shows unchanged in a row.
 */
package com.meltetro.lairunfish.entity;

/**
 * 操作日志事件
 */
public class EventInfo {

    private String eventContent;//事件内容
    private String createTime;//创建时间

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        // Prints both fields for logging; a null field appears as the word null.
        return "EventInfo{" +
                "eventContent='" + eventContent + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
