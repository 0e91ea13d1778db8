/*
 * Plain public fields; an unset multiple reads as 0 and an unset code as null.
 */
package vip.qufenqian.crayfish.entities.qfq;

/** A multiplied reward waiting to be claimed with its code. */
public class PostMultipleDoModel {
    public String code;
    public int multiple;
}
