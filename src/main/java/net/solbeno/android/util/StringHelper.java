/*
 * Static string helpers for ad keywords, share links, API signing, download keys, file names,
 * number and byte formatting, HTTP date parsing, hex digests and span markup. Signed URLs add a
 * sig parameter: the MD5 of the path, plus the body when given, plus the constant C.ZIG. Both md5
 * and sha1 return lowercase hex.
 */
package net.solbeno.android.util;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.solbeno.android.net.C;

public class StringHelper {

    /**
     * Takes the first three comma tags and keeps those longer than one character. It then adds
     * space-separated words from item until there are six words. For example, tags
     * "a,rock,pop,jazz" and item "My Song" give "rock pop My Song".
     */
    public static String buildAdWords(String tags, String item) {
        List<String> aw = new ArrayList<String>();
        List<String> tl = Arrays.asList(tags.split(","));

        for (int i = 0; i < tl.size() && i < 3; i++) {

            if (tl.get(i).length() > 1) {
                aw.add(tl.get(i));
            }
        }

        List<String> il = Arrays.asList(item.split(" "));

        for (int i = 0; i < il.size() && aw.size() < 6; i++) {

            if (il.get(i).length() > 1) {
                aw.add(il.get(i));
            }
        }

        return implode(aw, " ");
    }

    public static String filterWord(String s, String word) {
        s.contains(word);
        return "";
    }

    /**
     * Integer division truncates the value. 1536 gives "1 kB", 3000000 gives "2 MB", and anything
     * below 1024 gives "0 kB".
     */
    public static String formatBytes(long bytes) {
        String ret = null;
        if (bytes >= 1024 * 1024) {
            ret = (bytes / (1024 * 1024)) + " MB";
        } else {
            ret = (bytes / 1024) + " kB";
        }
        return ret;
    }

    public static String generateShareLink(int id, int ctype) {
        String t = "";
        // Ctype 1 uses "w" and ctypes 4 and 50 use "r". Any other ctype gets no letter, so the
        // link holds only the id.
        switch (ctype) {
            case 1:
                t = "w";
                break;
            case 4:
            case 50:
                t = "r";
                break;
        }
        return "http://tonebay.example/" + t + id + "?src=a";
    }

    public static String getApiSignature(String s) {
        return md5(s + C.ZIG);
    }

    public static String getDownloadKey(int id, int ctype) {
        // i ranges from 2 to 54. The key joins id*i*7, i and ctype*i*3 with dashes. For example,
        // id 10, ctype 4 and i 5 give "350-5-60". Int products wrap around for very large ids.
        int i = (int) (Math.random() * 55);
        if (i < 2) {
            i = 2;
        }
        return (id * i * 7) + "-" + i + "-" + (ctype * i * 3);
    }

    public static String getFileName(int ctype, String title, long dwId) {
        // C.CONTENT_TYPES needs an entry for ctype, or map is null and the next line throws. For
        // example, title "A/B" with dwId 7 gives dir + "/A_B_7" + the extension.
        HashMap<C.CTYPEKEYS, String> map = C.CONTENT_TYPES.get(ctype);
        String dir = map.get(C.CTYPEKEYS.PATH);
        String suffix = map.get(C.CTYPEKEYS.EXTENSION);
        String fileName = dir + "/" + title.replace('/', '_') + "_" + dwId + suffix;
        return fileName;
    }

    public static String getSignedApiUrl(final String baseUrl, final String path) {
        // Only the path is signed, not baseUrl.
        return baseUrl + path + "&sig=" + md5(path + C.ZIG);
    }

    public static String getSignedApiUrlWithBody(final String baseUrl, final String path,
            final String body) {
        return baseUrl + path + "&sig=" + md5(path + body + C.ZIG);
    }

    public static String getSignedContentApiUrl(final String path) {
        return getSignedApiUrl("http://api.tonebay.example/api/content/", path);
    }

    // Implodes a list with the given glue
    public static String implode(List<String> a, String glue) {
        // Builds the result by repeated concatenation; an empty list gives "".
        String ret = "";
        for (int i = 0; i < a.size(); i++) {
            if (i != 0) {
                ret += glue;
            }
            ret += a.get(i);
        }
        return ret;
    }

    public static String md5(String s) {
        // getBytes uses the platform's default charset, so non-ASCII input can hash differently
        // from one device to another.
        return md5(s.getBytes());
    }

    public static String md5(byte[] s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s);
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask treats the byte as unsigned, and a single digit is padded with 0.
                // Each byte therefore gives two hex characters, 32 in all for MD5.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns an empty string when MD5 is not available.
        return "";
    }

    public static long parseHttpDate(String s) {
        // The pattern matches RFC 1123 style dates, and Locale.US makes the day and month names
        // English. Unparseable input returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        Date d = sdf.parse(s, new ParsePosition(0));
        if (d == null) {
            return 0;
        } else {
            return d.getTime();
        }
    }

    public static String prettifyNumber(int num) {
        String ret = "";
        String str = Integer.toString(num);
        int len = str.length();
        // For 1234567, the first pass builds ",567", the next builds ",234,567", and the leading
        // "1" gives "1,234,567".
        while (len > 3) {
            ret = "," + str.substring(len - 3, len) + ret;
            len -= 3;
        }
        ret = str.substring(0, len) + ret;
        return ret;
    }

    public static String prettifyNumber(int num, String format) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(num);
    }

    /**
     * Applies the spans to the text between each pair of tokens and removes the tokens.
     * @param text
     * @param token - on what we will split string
     * @param spans - what kind of span we will apply between string
     * @return SpannableStringBuilder with applied spans
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token,
            CharacterStyle... spans) {
        int tokenLen = token.length();

        // Each pass removes one pair of tokens. For example, "a**b**c" with "**" becomes "abc"
        // with the spans on "b". The closing token is deleted first so that start still points at
        // the right place.
        while (text.toString().contains(token)) {
            // Start and end refer to the points where the span will apply
            int start = text.toString().indexOf(token) + tokenLen;
            int end = text.toString().indexOf(token, start);

            if (start > -1 && end > -1) {
                // Copy the spannable string to a mutable spannable string
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                for (CharacterStyle span : spans) {
                    ssb.setSpan(span, start, end, 0);
                }
                ssb.delete(end, end + tokenLen);
                ssb.delete(start - tokenLen, start);

                text = ssb;
            } else {
                // A token without a closing pair is left as it is
                break;
            }
        }
        return text;
    }

    /**
     * Same hex encoding as md5, giving 40 characters.
     */
    public static String sha1(String s) {
        return sha1(s.getBytes());
    }

    public static String sha1(byte[] s) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("SHA-1");
            digest.reset();
            digest.update(s);
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String[] splitString(String string, String delimiter) {
        String[] ret = null;
        // Returns null for a null or empty string, or for an empty delimiter. The delimiter is
        // read as a regex by split.
        if (string == null || string.equals("") || delimiter.equals("")) {
            return ret;
        } else {
            ret = string.split(delimiter);
        }
        return ret;
    }

    /**
     * Adds comma tags, separated by ", ", while the current length plus the next tag stays under
     * 20, and stops at the first tag that does not fit. The separator is not counted, so
     * "rock,pop,classical" gives "rock, pop, classical", 20 characters long.
     */
    public static String truncateTags(String s) {
        StringBuilder st = new StringBuilder();
        String[] ss = s.split(",");
        for (String t : ss) {
            if ((st.length() + t.length()) < 20) {
                if (st.length() > 0) {
                    st.append(", ");
                }
                st.append(t);
            } else {
                break;
            }
        }
        return st.toString();
    }
}
