/*
 * Base for JSON-building beans. It skips blank strings when adding members and converts dates to
 * and from UTC text in a fixed ISO 8601 pattern. The date helpers map missing or bad input to an
 * empty string or null instead of throwing.
 */
package com.beltavia.pocket.jreceiver.model;

import com.beltavia.pocket.jreceiver.internal.tools.JReceiverStringTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.json.JsonObjectBuilder;

abstract class AbstractJsonBean {
    
    /**
     * Z is quoted as a literal, so the formats below are set to UTC to make it true.
     */
    private static final String SNAPSHARE_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    protected void addIfNotEmpty(final JsonObjectBuilder builder, final String name, final String content) {
        // Blank or whitespace-only content leaves the member out rather than adding an empty
        // string.
        if (JReceiverStringTools.hasValue(content)) {
            builder.add(name, content);
        }
    }

    protected static String formatDate(final Date dateTime, final SimpleDateFormat format) {
        if (null == format || null == dateTime) {
            return "";
        }
        
        return format.format(dateTime);
    }

    protected static String formatDate(final Date dateTime) {
        if (null == dateTime) {
            return "";
        }
        
        // A new format is made on each call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        final SimpleDateFormat format = new SimpleDateFormat(SNAPSHARE_ISO_8601);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatDate(dateTime, format);
    }

    protected static Date parseDate(final String dateTimeStr, final SimpleDateFormat format) {
        if (null == format || !JReceiverStringTools.hasValue(dateTimeStr)) {
            return null;
        }
        
        try {
            // Unparsable text yields null, the same result as blank input.
            return format.parse(dateTimeStr);
        } catch (ParseException e) {
            return null;
        }
    }

    protected static Date parseDate(final String dateTimeStr) {
        if (!JReceiverStringTools.hasValue(dateTimeStr)) {
            return null;
        }
        
        final SimpleDateFormat format = new SimpleDateFormat(SNAPSHARE_ISO_8601);
        // The UTC zone must match formatDate so that a formatted date parses back to the same
        // instant.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return parseDate(dateTimeStr, format);
    }

}
