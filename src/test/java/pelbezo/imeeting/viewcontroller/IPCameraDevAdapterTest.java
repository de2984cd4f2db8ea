/*
 * Checks that resetData, when handed back the same list the adapter was built with, keeps that
 * list's rows and counts them all.
 */
package pelbezo.imeeting.viewcontroller;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pelbezo.imeeting.R;

/**
 * The network camera screen's device list.
 */
@RunWith(RobolectricTestRunner.class)
public class IPCameraDevAdapterTest {
    @Test
    public void theListItWasMadeWithKeepsItsRowsWhenHandedBack() {
        List<String> names = new ArrayList<String>(Arrays.asList("cam1"));
        IPCameraDevAdapter adapter = new IPCameraDevAdapter(RuntimeEnvironment.getApplication(), R.layout.ipcamera_listview_item, names);
        names.add("cam2");
        // Passing back the list the adapter already holds must neither clear it nor lose the row
        // added after construction.
        adapter.resetData(names);
        assertEquals(Arrays.asList("cam1", "cam2"), names);
        assertEquals(2, adapter.getCount());
    }
}
