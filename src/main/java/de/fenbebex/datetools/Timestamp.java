package de.fenbebex.datetools;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * A point in time in milliseconds since the epoch, as stored with a receipt version.
 */
public class Timestamp implements Comparable<Timestamp> {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every
     * timestamp.
     */
    private static final DateTimeFormatter DISPLAY_FORMAT = DateTimeFormatter.ofPattern ("dd.MM.yyyy HH:mm:ss");

    private final long millis;

    /**
     * The current time.
     */
    public Timestamp () {
        this (System.currentTimeMillis ());
    }

    public Timestamp (long millis) {
        this.millis = millis;
    }

    /**
     * The milliseconds as a decimal string, the form written to XML.
     */
    public String getStringValue () {
        return Long.toString (millis);
    }

    @Override
    public int compareTo (Timestamp other) {
        // Long.compare instead of subtracting, because the difference of two longs can overflow
        // and flip the sign.
        return Long.compare (millis, other.millis);
    }

    /**
     * The local date and time, e.g. "31.12.2024 14:05:09".
     */
    @Override
    public String toString () {
        // Uses the JVM's default zone, so the same millis show a different local time on machines
        // set to other zones.
        return DISPLAY_FORMAT.format (Instant.ofEpochMilli (millis).atZone (ZoneId.systemDefault ()));
    }

}
