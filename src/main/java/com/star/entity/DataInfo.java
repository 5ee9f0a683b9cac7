package com.star.entity;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * Cached curve data of one device for one date (table DATA_INFO).
 */
@Entity
public class DataInfo {
    @Id(autoincrement = true)
    private Long id;
    private String dtuNumber;
    private int deviceIndex;
    private String date;
    private String result;

    @Generated(hash = 1988547613)
    public DataInfo(Long id, String dtuNumber, int deviceIndex, String date,
            String result) {
        this.id = id;
        this.dtuNumber = dtuNumber;
        this.deviceIndex = deviceIndex;
        this.date = date;
        this.result = result;
    }

    @Generated(hash = 577700327)
    public DataInfo() {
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

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
