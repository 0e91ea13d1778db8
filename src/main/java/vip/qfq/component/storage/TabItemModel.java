/*
 * Public-field data holder. id is an Object, so it takes whatever JSON type the reply sends.
 * actionSetting groups the package, url and name the action uses.
 */
package vip.qfq.component.storage;

/**
 * A task entry of the user centre ({@code model.tabs.usercenter}).
 */
public class TabItemModel {
    public Object id;
    public int action;
    public String title;
    public String desc;
    public String icon;
    public ActionSetting actionSetting;

    public static class ActionSetting {
        public String packageName;
        public String url;
        public String name;
    }
}
