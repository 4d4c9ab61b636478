/*
 * Checks that AbstractJsonBean formats and parses dates in UTC whatever the JVM default time zone
 * is.
 */
package com.beltavia.pocket.jreceiver.model;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class AbstractJsonBeanTest {

    @Test
    public void writesAndReadsUtcWhateverTheDefaultZone() {
        TimeZone defaultZone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a formatter using the default zone would show
        // 09:00. The default is global to the JVM and is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("1970-01-02T00:00:00Z", AbstractJsonBean.formatDate(new Date(86400000L)));
            assertEquals(86400000L, AbstractJsonBean.parseDate("1970-01-02T00:00:00Z").getTime());
        } finally {
            TimeZone.setDefault(defaultZone);
        }
    }
}
