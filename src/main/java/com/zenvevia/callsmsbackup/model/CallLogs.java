package com.zenvevia.callsmsbackup.model;

/**
 * One call as it is saved to call_logs.txt; Gson writes these field names and restoreCallLog reads
 * them back.
 */
public class CallLogs {
    private String name;
    private String number;
    private long date;
    private int duration;
    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setType(int type) {
        this.type = type;
    }
}
