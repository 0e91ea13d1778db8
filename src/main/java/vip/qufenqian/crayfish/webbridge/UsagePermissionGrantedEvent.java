package vip.qufenqian.crayfish.webbridge;

/**
 * Event: usage access was granted, so the app usage lists load again.
 */
public class UsagePermissionGrantedEvent {}
