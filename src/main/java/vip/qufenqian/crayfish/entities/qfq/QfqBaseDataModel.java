/*
 * Generic holder whose model type is chosen per request, with ext carried next to model so that
 * any typed reply can include it.
 */
package vip.qufenqian.crayfish.entities.qfq;

/**
 * The app's name of the component's reply envelope, with the app's balance model.
 */
public class QfqBaseDataModel<T> {
    public int status;
    public String msg;
    public T model;
    public QfqExtModel ext;
}
