package dk.selbevio;

/**
 * A time of day as hour and minute, for comparing picker times.
 */
public class OwnDefinedTime {

    private int hour;
    private int minute;

    public OwnDefinedTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    // True when first is not later than second; hours outside 0-23 are compared as they are
    public static boolean compareTime(OwnDefinedTime first, OwnDefinedTime second) {
        return first.hour * 60 + first.minute <= second.hour * 60 + second.minute;
    }
}
