package pelbezo.docview;

import pelbezo.common.VPUtils;

/**
 * Document helpers: where the documents of the meeting are kept.
 */
public class DocUtil {
    public static String s_strDocDir = "";

    public static void Init() {
        s_strDocDir = VPUtils.getVPLocalDir("doc");
    }
}
