package pelbezo.common;

import java.util.List;

/**
 * String field helpers. Indexes are 1-based.
 */
public class TfxStr {
    // splits s at sep into out (cleared first); a trailing empty field is kept
    public static int tfxSplitParm(String s, String sep, List<String> out) {
        out.clear();
        if (s == null) {
            return 0;
        }
        int start = 0;
        while (true) {
            int pos = s.indexOf(sep, start);
            if (pos < 0) {
                out.add(s.substring(start));
                break;
            }
            out.add(s.substring(start, pos));
            start = pos + sep.length();
        }
        return out.size();
    }

    public static String tfxGetParm(String s, String sep, int index) {
        List<String> parts = new java.util.ArrayList<String>();
        tfxSplitParm(s, sep, parts);
        if (index < 1 || index > parts.size()) {
            return "";
        }
        return parts.get(index - 1);
    }

    // splits at runs of blanks/tabs; the count is that of non-empty words
    public static int tfxSplitWords(String s, List<String> out) {
        out.clear();
        if (s == null) {
            return 0;
        }
        for (String w : s.trim().split("[ \\t]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out.size();
    }

    public static String tfxGetWord(String s, int index) {
        List<String> words = new java.util.ArrayList<String>();
        tfxSplitWords(s, words);
        if (index < 1 || index > words.size()) {
            return "";
        }
        return words.get(index - 1);
    }
}
