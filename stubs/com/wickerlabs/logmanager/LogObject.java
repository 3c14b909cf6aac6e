// Stand-in for the wickerlabs LogManager library (served by no registry we reach): one call of the
// phone's call log.
package com.wickerlabs.logmanager;

public class LogObject {
    private final String contactName;
    private final String number;
    private final long date;
    private final int duration;
    private final int type;

    LogObject(String contactName, String number, long date, int duration, int type) {
        this.contactName = contactName;
        this.number = number;
        this.date = date;
        this.duration = duration;
        this.type = type;
    }

    public String getContactName() {
        return contactName;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public int getType() {
        return type;
    }
}
