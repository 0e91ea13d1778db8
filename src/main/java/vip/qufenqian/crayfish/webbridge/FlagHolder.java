/*
 * Holds one public mutable boolean flag, false until set.
 */
package vip.qufenqian.crayfish.webbridge;

public class FlagHolder {
    public boolean enabled;
}
