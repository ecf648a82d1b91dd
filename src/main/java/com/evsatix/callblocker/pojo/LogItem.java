/*
 * Immutable record of one blocked call. All fields are strings except the read flag, and tests
 * read getNo and isRead after calls are logged.
 */
package com.evsatix.callblocker.pojo;

/**
 * One row of missed_listno_tbl: a blocked call, as DataHelper.getRecordList returns it.
 */
public class LogItem {

    private final String id, no, name, date, time;
    /**
     * Stays false until markRead is given this row's id; the incoming-call test checks that only
     * the listed ids change.
     */
    private final boolean isRead;

    public LogItem(String id, String no, String name, String date, String time, boolean isRead) {
        this.id = id;
        this.no = no;
        this.name = name;
        this.date = date;
        this.time = time;
        this.isRead = isRead;
    }

    public String getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return isRead;
    }
}
