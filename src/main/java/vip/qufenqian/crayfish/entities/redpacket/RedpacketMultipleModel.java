/*
 * Flat set of public fields for one reward reply; ext and findhongbao are nested objects that stay
 * null when absent, while numbers default to 0.
 */
package vip.qufenqian.crayfish.entities.redpacket;

import vip.qufenqian.crayfish.entities.qfq.QfqExtModel;

/** A red-packet reward: paid or not, the wait until the next, balance, cash, multiple and code. */
public class RedpacketMultipleModel {
    public boolean result;
    public long second;
    public QfqExtModel ext;
    public String money;
    public int multiple;
    public String code;
    public int coin;
    public FindHongBaoModel findhongbao;
}
