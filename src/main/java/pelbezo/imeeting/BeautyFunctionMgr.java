package pelbezo.imeeting;

/**
 * Beauty filters of the own camera, made with GPUImage when the app carries it.
 */
public class BeautyFunctionMgr {
    public static boolean isSupport() {
        try {
            Class.forName("jp.co.cyberagent.android.gpuimage.GPUImage");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
