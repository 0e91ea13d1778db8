package vip.qufenqian.crayfish.entities.qfq;

/**
 * The app's name of the component's reward pop-up model.
 */
public class QfqAdDialogModel extends vip.qfq.component.entities.qfq.ad.QfqAdDialogModel {
}
