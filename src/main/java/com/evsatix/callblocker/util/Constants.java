/*
 * String keys shared across the package; PHONENO and NAME are read as column names from the rows
 * the call blocker loads from its database.
 */
package com.evsatix.callblocker.util;

public class Constants {

    public static final String TIME = "time";
    public static final String DATE = "date";
    public static final String NAME = "name";
    public static final String PHONENO = "phone_no";
    public static final String ISREAD = "is_read";
    public static final String TYPE = "type";
    public static final String DURATION = "duration";

}
