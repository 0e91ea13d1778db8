package vip.qufenqian.crayfish.entities.qfq;

/**
 * The app's name of the component's balance model ({@code ext}).
 */
public class QfqExtModel extends vip.qfq.component.storage.QfqExtModel {
}
