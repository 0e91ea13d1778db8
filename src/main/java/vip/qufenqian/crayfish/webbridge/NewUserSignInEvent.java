package vip.qufenqian.crayfish.webbridge;

/**
 * Event: the sign-in tip was tapped, so the main screen runs the new-user sign-in.
 */
public class NewUserSignInEvent {}
