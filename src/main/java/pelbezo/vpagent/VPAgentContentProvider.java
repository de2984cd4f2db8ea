/*
 * Lets other apps read camera status and camera path lists through a content provider keyed by URI
 * path, and accepts camera info updates. query and update match the URI path against "/" plus a
 * table name from the nested constant classes and delegate to static IPCameraMgr calls. insert,
 * delete and getType do nothing.
 */
package pelbezo.vpagent;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

import pelbezo.av.IPCameraMgr;

public class VPAgentContentProvider extends ContentProvider {
    public final static String AUTHORITY = "com.selmelia.vpagentprovider";
    public final static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Contract for the one-row status table: each column holds "1" when the named camera is found,
     * else "0".
     */
    public static class IPVCameraStatus {
        public final static String TABLE_NAME = "IPVCameraStatus";
        public final static String COLUMN_NAME1 = "CameraTeacherStatus";
        public final static String COLUMN_NAME2 = "CameraStudentStatus";
        public final static Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI,TABLE_NAME);
    }

    /**
     * Contract for the path tables: each row pairs a c_id with a c_path value.
     */
    public static class IPVCameraTable {
        public final static String TABLE_NAME = "IPVCameraTable";
        public final static String TABLE_NAME2 = "IPVCameraTable2";
        public final static String COLUMN_NAME1 = "c_id";
        public final static String COLUMN_NAME2 = "c_path";
        public final static String CAMERA_TYPE_VALUE_CTYPE = "CType";
        public final static String CAMERA_TYPE_VALUE_VTYPE = "VType";
        public final static Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        public final static Uri CONTENT_URI2 = Uri.withAppendedPath(BASE_URI, TABLE_NAME2);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // A URI with no path, such as the bare authority, matches no table.
        if (uri == null || uri.getPath() == null || uri.getPath().isEmpty()) {
            return 0;
        }

        // Only the IPVCameraTable path is writable. The values go to updateCameraInfo, and then
        // the sub-camera config is queried back and saved. The count returned is 0 even when an
        // update happened.
        if (uri.getPath().equals("/" + IPVCameraTable.TABLE_NAME)) {
            IPCameraMgr.updateCameraInfo(values);
            IPCameraMgr.getInstance().saveSubCameraConfig(IPCameraMgr.querySubCameraConfig()); // the cameras in use see it too
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if (uri == null || uri.getPath() == null || uri.getPath().isEmpty()) {
            return null;
        }
        if (uri.getPath().equals("/" + IPVCameraStatus.TABLE_NAME)) {
            // A camera counts as present when the name lookup yields a non-empty GUID.
            String strTeacherCamera = IPCameraMgr.findCameraGUIDByName("教师全景", true);
            String strStudentCamera = IPCameraMgr.findCameraGUIDByName("学生全景", true);

            MatrixCursor cursor = new MatrixCursor
                    (new String[]{IPVCameraStatus.COLUMN_NAME1, IPVCameraStatus.COLUMN_NAME2});
            cursor.addRow(new String[]{
                    strTeacherCamera.isEmpty() ? "0" : "1", strStudentCamera.isEmpty() ? "0" : "1"
            });
            return cursor;
        } else if (uri.getPath().equals("/" + IPVCameraTable.TABLE_NAME)) {
            // Needs at least three paths; fewer makes List.get throw IndexOutOfBoundsException.
            // Row 4 carries the camera type string instead of a path.
            List<String> list = IPCameraMgr.querySubCameraPath3();
            MatrixCursor cursor = new MatrixCursor(new String[]{IPVCameraTable.COLUMN_NAME1, IPVCameraTable.COLUMN_NAME2});
            cursor.addRow(new String[]{"1", list.get(0)});
            cursor.addRow(new String[]{"2", list.get(1)});
            cursor.addRow(new String[]{"3", list.get(2)});
            String strExtParam = IPCameraMgr.queryCameraType();
            cursor.addRow(new String[]{"4", strExtParam});
            return cursor;
        } else if (uri.getPath().equals("/" + IPVCameraTable.TABLE_NAME2)) {
            // Same layout with six paths under ids 1 to 6 and no type row; the list must hold at
            // least six entries.
            List<String> list = IPCameraMgr.querySubCameraPath6();
            MatrixCursor cursor = new MatrixCursor(new String[]{IPVCameraTable.COLUMN_NAME1, IPVCameraTable.COLUMN_NAME2});
            cursor.addRow(new String[]{"1", list.get(0)});
            cursor.addRow(new String[]{"2", list.get(1)});
            cursor.addRow(new String[]{"3", list.get(2)});
            cursor.addRow(new String[]{"4", list.get(3)});
            cursor.addRow(new String[]{"5", list.get(4)});
            cursor.addRow(new String[]{"6", list.get(5)});
            return cursor;
        } else {
            // Unknown paths return null rather than an empty cursor.
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
