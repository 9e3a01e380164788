package com.lorsalix.android.queeryme;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers for the HTML templates kept in res/raw.
 */
public class StringUtil {

    /**
     * Reads a raw resource as UTF-8 text, line endings kept as they are.
     */
    public static String loadRawResourceString(Resources res, int resourceId) throws IOException {
        // The finally block closes the stream even when a read throws.
        InputStream is = res.openRawResource(resourceId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The buffer size only limits how much one read fetches; the text comes out the same
            // for any size.
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding happens once, after all bytes are in, so a multi-byte UTF-8 character split
            // across two reads still decodes whole.
            return out.toString("UTF-8");
        } finally {
            is.close();
        }
    }

    /**
     * Replaces every match of the regular expression with the replacement. The replacement is
     * taken literally, so '$' and '\' in article bodies stay as they are; null replaces with "".
     */
    public static String replaceAll(String src, String regex, String replacement) {
        // A null source returns null instead of throwing.
        if (src == null) {
            return null;
        }
        if (replacement == null) {
            replacement = "";
        }
        // The pattern is compiled again on every call.
        return Pattern.compile(regex).matcher(src).replaceAll(Matcher.quoteReplacement(replacement));
    }
}
