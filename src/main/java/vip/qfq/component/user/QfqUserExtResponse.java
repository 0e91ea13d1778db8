/*
 * Parent of the reply envelope, so any reply can be read for its ext balance.
 */
package vip.qfq.component.user;

import vip.qfq.component.storage.QfqExtModel;

/**
 * What the user centre reads of a reply: its {@code ext} balance.
 */
public class QfqUserExtResponse {
    public QfqExtModel ext;
}
