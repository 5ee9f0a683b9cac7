package com.star.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * A DTU device module stored locally (table DTU_INFO).
 */
@Entity
public class DtuInfo {
    @Id(autoincrement = true)
    private Long id;
    private String dtuNumber;
    private int deviceIndex;
    private String comment;
    private String date;

    @Generated(hash = 1454466823)
    public DtuInfo(Long id, String dtuNumber, int deviceIndex, String comment,
            String date) {
        this.id = id;
        this.dtuNumber = dtuNumber;
        this.deviceIndex = deviceIndex;
        this.comment = comment;
        this.date = date;
    }

    @Generated(hash = 1106203417)
    public DtuInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDtuNumber() {
        return this.dtuNumber;
    }

    public void setDtuNumber(String dtuNumber) {
        this.dtuNumber = dtuNumber;
    }

    public int getDeviceIndex() {
        return this.deviceIndex;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
