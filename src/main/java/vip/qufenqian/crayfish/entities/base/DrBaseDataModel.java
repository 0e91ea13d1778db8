/*
 * Generic reply holder filled field by field, where the caller chooses the type of model.
 */
package vip.qufenqian.crayfish.entities.base;

/**
 * The reward APIs' reply envelope: {@code {status, message, model}}.
 */
public class DrBaseDataModel<T> {
    public int status;
    public String message;
    public T model;
}
