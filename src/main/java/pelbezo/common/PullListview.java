/*
 * A ListView subclass that adds no behaviour; its two constructors serve creation from code and
 * inflation from layout XML.
 */
package pelbezo.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullListview extends ListView {
    public PullListview(Context context) {
        super(context);
    }

    public PullListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
