package vip.qufenqian.crayfish.compat;

/**
 * Sticky event: the new-user sign-in reward was granted.
 */
public class ShowSignTipEvent {
}
