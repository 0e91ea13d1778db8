/*
 * Holds the amounts as boxed Doubles. list is null unless a reply sets it.
 */
package vip.qfq.component.storage;

import java.util.List;

/**
 * The {@code withdrawlist} model: the cash amounts the user can withdraw.
 */
public class QfqWithdrawListModel {
    public List<Double> list;
}
