/*
 * Pairs a time zone name with an int value; neither constructor sets the value, so it stays 0
 * until assigned.
 */
package com.aldavio.aldavio_ipc.bean;

public class TimeZoneBean {
    public String name;
    public int value;

    public TimeZoneBean(String name) {
        super();
        this.name = name;
    }

    public TimeZoneBean() {
        super();
    }
}
