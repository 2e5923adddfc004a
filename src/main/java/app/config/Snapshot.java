/*
 * Plain data record of names, labels, flags, a count and a timestamp, with no logic.
 */
package app.config;

public final class Snapshot {
    public int count;
    public String extra;
    public String code;
    public String detail;
    public String label;
    public String name;
    public boolean enabled;
    public long timestamp;
    public boolean visible;
}
