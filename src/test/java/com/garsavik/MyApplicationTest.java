/*
 * Checks under Robolectric that the app runs as MyApplication, that xUtils is given it, and that
 * the first MiStatInterface log line ends with channel=mi.
 */
package com.garsavik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startInitialisesStatisticsAndXUtils() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(x.app() instanceof MyApplication);
        assertTrue(ShadowLog.getLogsForTag("MiStatInterface").get(0).msg.endsWith("channel=mi"));
    }
}
