package vip.qufenqian.crayfish.webbridge;

/**
 * Declares no members, so an instance carries no state.
 */
public class BridgeSpare {}
