/*
 * Plain holder with public fields, read from the server reply. The nested button carries its
 * multiplier and code, plus an intent that has a code of its own.
 */
package vip.qfq.component.entities.qfq.ad;

/**
 * A reward pop-up from the server: title, ad code, coins and the multiply button.
 */
public class QfqAdDialogModel {
    public String title;
    public String adCode;
    public int coin;
    public MultipleBtn multipleBtn;

    /**
     * The multiply button: multiple and code describe it, and intent holds a further code.
     */
    public static class MultipleBtn {
        public int multiple;
        public String code;
        public Intent intent;
    }

    public static class Intent {
        public String code;
    }
}
