/*
 * Percent-encodes text as a UTF-8 URL component.
 */
package vip.qufenqian.crayfish.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
    public static String urlEncode(String text) {
        try {
            // Null is encoded as an empty string. URLEncoder uses form encoding, so a space
            // becomes "+".
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            return "";
        }
    }
}
