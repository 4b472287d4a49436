package com.vc.utils.convertvalues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

    /**
     * The time of day of a millisecond time, as "HH:mm:ss.SSS" in the default time zone.
     */
    public static String getTimeStringWithMilis(long timeMillis) {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timeMillis));
    }
}
