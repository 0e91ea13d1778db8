/*
 * Pairs a name with an on/off state in public mutable fields.
 */
package vip.qufenqian.crayfish.webbridge;

public class NamedToggle {
    public String name;
    public boolean enabled;

    public NamedToggle(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }
}
