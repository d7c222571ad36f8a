/*
 * Mutable holder of the fields that describe a system event for a notification. The class has no
 * getters, so toString, which renders every field, is the only way its contents are read.
 */
package com.ibm.esa.notification;

/**
 * The details of a notification about a system.
 */
public class NotificationSNMPInfo {

    private String message;
    private String systemName;
    private int eventType;
    private String manufacturer;
    private String model;
    private String machineType;
    private String serial;
    private String other;
    private String eventDesc;

    /**
     * Leaves every string field null and the event type 0. Afterwards only the event type and the
     * event description can be set.
     */
    public NotificationSNMPInfo() {
    }

    /**
     * Sets every field except eventDesc, which only setIbmSaEventDesc fills.
     */
    public NotificationSNMPInfo(String message, String systemName, int eventType, String manufacturer, String model,
            String machineType, String serial, String other) {
        this.message = message;
        this.systemName = systemName;
        this.eventType = eventType;
        this.manufacturer = manufacturer;
        this.model = model;
        this.machineType = machineType;
        this.serial = serial;
        this.other = other;
    }

    /**
     * Overwrites any event type given to the constructor.
     */
    public void setIbmSaEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setIbmSaEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String toString() {
        return "[eventType=" + eventType + ", eventDesc=" + eventDesc + ", message=" + message + ", systemName="
            + systemName + ", manufacturer=" + manufacturer + ", model=" + model + ", machineType=" + machineType
            + ", serial=" + serial + ", other=" + other + "]";
    }
}
