/*
 * Extracts every entry of a zip in the app's assets into a local directory obtained from VPUtils,
 * creating parent directories and overwriting existing files, then returns that directory. Any
 * exception is logged and turns the result into an empty string.
 */
package pelbezo.integrationevent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import pelbezo.common.VPLog;
import pelbezo.common.VPUtils;

/**
 * Unpacks zip files of the app's assets (models, pictures) into the client's directory.
 */
public class AssetsDataMgr {
    private static AssetsDataMgr _instance = null;

    /**
     * Created lazily; synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized AssetsDataMgr getInstance() {
        if (_instance == null) {
            _instance = new AssetsDataMgr();
        }
        return _instance;
    }

    // the directory (ending in "/") holding the zip's files, or "" when it can't be unpacked
    public String prepareAssets(String strZipName, String strDirName) {
        String strDir = VPUtils.getVPLocalDir(strDirName);
        try (ZipInputStream zip = new ZipInputStream(VPUtils.getApplication().getAssets().open(strZipName))) {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(strDir, entry.getName());
                // Entries whose canonical path falls outside the target directory, such as one
                // named ../x, are skipped.
                if (!file.getCanonicalPath().startsWith(new File(strDir).getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int n;
                    // Reads stop at the end of the current entry, so each file gets only its own
                    // bytes.
                    while ((n = zip.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return strDir;
        } catch (Exception e) {
            VPLog.logW("prepareAssets %s: %s", strZipName, e.toString());
            return "";
        }
    }
}
