/*
 * Generic reply holder in which T is the model's type. The ext balance comes from the parent
 * class.
 */
package vip.qfq.component.storage;

import vip.qfq.component.user.QfqUserExtResponse;

/**
 * The server's reply envelope: {@code {status, msg, model, ext}}.
 */
public class QfqBaseDataModel<T> extends QfqUserExtResponse {
    public int status;
    public String msg;
    public T model;
}
