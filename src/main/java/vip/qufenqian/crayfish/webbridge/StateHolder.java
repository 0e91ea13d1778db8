/*
 * Holds a success flag and a message, both public and mutable.
 */
package vip.qufenqian.crayfish.webbridge;

public class StateHolder {
    public boolean success;
    public String message;
}
