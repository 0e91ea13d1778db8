/*
 * Extends the week's model with ext, so one object carries both the sign-in state and the balance.
 */
package vip.qufenqian.crayfish.entities.redpacket;

import vip.qufenqian.crayfish.entities.qfq.QfqExtModel;

/** A sign-in's answer: the week's state and the new balance. */
public class WeekSigninInfo extends WeekSigninModel {
    public QfqExtModel ext;
}
