/*
 * Pairs an integer code with a message in public mutable fields.
 */
package vip.qufenqian.crayfish.webbridge;

public class CodeMessageHolder {
    public int code;
    public String message;

    public CodeMessageHolder(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
