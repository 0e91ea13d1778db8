/*
 * Row holder whose four values are all passed to the constructor. The fields stay public and
 * mutable after that.
 */
package vip.qfq.component.user;

/**
 * One row of the user centre's settings list.
 */
public class UserCenterSettingModel {
    public String name;
    public String code;
    public int resId;
    public String more;

    public UserCenterSettingModel(String name, String code, int resId, String more) {
        this.name = name;
        this.code = code;
        this.resId = resId;
        this.more = more;
    }
}
