/*
 * Wraps one string that is set once in the constructor and read through getText.
 */
package vip.qufenqian.crayfish.webbridge;

public class StringHolder {
    private String text;

    public StringHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
