/*
 * Immutable holder of one stopwatch record's hours, minutes, seconds and milliseconds, kept as the
 * strings given, with no parsing or checks, so null or any text passes through.
 */
package app.settings;

/**
 * One saved stopwatch record, its four parts as StopwatchDb keeps them.
 */
public class LapRecord {

    private final String hours, minutes, seconds, millis;

    public LapRecord(String hours, String minutes, String seconds, String millis) {
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;
    }

    public String getHours() {
        return hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getMillis() {
        return millis;
    }
}
