/*
 * Public-field holder. All fields stay null or false until they are filled from the login model.
 */
package vip.qfq.component.user;

/**
 * The component's view of the logged-in user, parsed from the login reply's model.
 */
public class QfqUserInfo {
    public String userId;
    public String nickname;
    public boolean isNewMember;
    public String shareCode;
}
