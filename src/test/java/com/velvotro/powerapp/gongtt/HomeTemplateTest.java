/*
 * Opens the home activity against the local gateway and checks the template views it builds in
 * container_ll. shown() turns the container's children into their class names, and waitFor() polls
 * until the container holds a first child other than the one given. Building the activity shows
 * the first list; a pull refresh must then replace every view with new ones while the count stays
 * the same.
 */
package com.velvotro.powerapp.gongtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.selmelia.android.powersdk.page.R;
import com.selmelia.android.powersdk.page.home.PwrHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTemplateTest {

    private static List<String> shown(LinearLayout container) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(container.getChildAt(i).getClass().getSimpleName());
        }
        return names;
    }

    private static void waitFor(LinearLayout container, View old) throws Exception {
        // With old null this waits only for any child; each round sleeps real time so the network
        // thread can answer and idles the looper so posted view updates run, for at most 250
        // rounds of about 20 ms, roughly 5 s.
        for (int i = 0; i < 250 && (container.getChildCount() == 0 || container.getChildAt(0) == old); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void homeShowsOneViewPerKnownModuleInServerOrderAndPullReloads() throws Exception {
        AppStart.useStandInGateway(RuntimeEnvironment.getApplication());
        PwrHomeActivity activity = Robolectric.buildActivity(PwrHomeActivity.class).setup().get();
        LinearLayout container = activity.findViewById(R.id.container_ll);
        waitFor(container, null);
        // the stand-in's list ends with an unknown and a blank module code, which are skipped
        assertEquals("[PwrTemplateBannerView, PwrTemplateHeadView, PwrTemplateCardView, PwrTemplateTabView, "
                + "PwrTemplateNewsView, PwrTemplateHotQueryView, PwrTemplateNoticeView, PwrTemplateChartView, "
                + "PwrTemplateServiceCenterView]", shown(container).toString());

        View first = container.getChildAt(0);
        SmartRefreshLayout refreshLayout = activity.findViewById(R.id.refresh_layout);
        // Advancing the clock lets the first refresh finish, so the autoRefresh call below can
        // start a new one.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the first refresh's closing animation
        assertTrue(refreshLayout.autoRefresh());
        waitFor(container, first);
        // A reload builds new view objects, so the first child differs while the count stays at
        // nine.
        assertNotSame(first, container.getChildAt(0));
        assertEquals(9, container.getChildCount());
    }
}
