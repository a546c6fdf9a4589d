package com.melnorio.yunxiaozhi.bean;

/**
 * One course of today as the home tab lists it: row id, name, section ("3-4") and address.
 */
public class TodayViewBean {
    private int id;
    private String name;
    private String section;
    private String address;

    public TodayViewBean(int id, String name, String section, String address) {
        this.id = id;
        this.name = name;
        this.section = section;
        this.address = address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSection() {
        return section;
    }

    public String getAddress() {
        return address;
    }
}
