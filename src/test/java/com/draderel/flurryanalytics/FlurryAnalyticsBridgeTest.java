/*
 * Checks that FlurryAnalyticsBridge's static calls reach FlurryAgent, using the agent's log lines
 * under the FlurryAgent tag as the record of what it was told. freshProcess and agent are public
 * so that other bridge tests depending on the agent can reset it and read it. Every test starts
 * from freshProcess because both classes keep their state in static fields, which outlive a single
 * test in the same JVM.
 */
package com.draderel.flurryanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.draderel.unityutilities.UnityTest;
import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FlurryAnalyticsBridgeTest extends UnityTest
{
    /** Statics outlive a test: puts the bridge and the agent back as a new process has them. */
    public static void freshProcess() throws ReflectiveOperationException
    {
        // Each row gives the class, the private static field and the value a fresh class load
        // gives it. A new static field in either class needs a row here, or its value carries over
        // between tests.
        Object[][] fields = {
            {FlurryAnalyticsBridge.class, "_unityActivity", null}, {FlurryAnalyticsBridge.class, "_initialized", false},
            {FlurryAnalyticsBridge.class, "debugLogsEnabled", false}, {FlurryAgent.class, "apiKey", null},
            {FlurryAgent.class, "session", 0}, {FlurryAgent.class, "active", false}, {FlurryAgent.class, "endedAt", null}};
        for (Object[] field : fields)
        {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            // The null target selects the static field. Boxed false and 0 are unboxed by Field.set
            // into the primitive fields.
            f.set(null, field[2]);
        }
    }

    /** What the agent reported, one line each. */
    public static List<String> agent()
    {
        List<String> lines = new ArrayList<String>();
        // Only each entry's message text is kept, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    @Before
    public void fresh() throws ReflectiveOperationException
    {
        freshProcess();
    }

    @Test
    public void sessionEventsReachTheAgent()
    {
        FlurryAnalyticsBridge.startSession("key");
        // Init completes asynchronously, so getInitialized reads true only after idle.
        idle();
        assertTrue(FlurryAnalyticsBridge.getInitialized());
        FlurryAnalyticsBridge.logEvent("start");
        FlurryAnalyticsBridge.logEventWithParams("level", "{\"lvl\":3,\"mode\":\"hard\"}");
        FlurryAnalyticsBridge.logTimedEvent("boss");
        // Advances the main looper's clock by exactly 1500 ms, so the timed event is logged as
        // lasting 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        FlurryAnalyticsBridge.endTimedEvent("boss");
        FlurryAnalyticsBridge.onError("e1", "disk full", "IOException");
        FlurryAnalyticsBridge.onPageView();
        FlurryAnalyticsBridge.endSession();
        idle();

        // Events without parameters log {}. JSON parameters arrive as a map whose values print
        // plainly: 3 and hard.
        assertEquals(List.of("init key", "session 1 started for key", "session 1: event start {}",
            "session 1: event level {lvl=3, mode=hard}", "session 1: timed event boss {}",
            "session 1: end timed event boss after 1500 ms", "session 1: error e1 IOException: disk full",
            "session 1: page view 1", "session 1 ended"), agent());
    }

    @Test
    public void settingsReachTheAgentAndGenderIsZeroOneOrUnknown()
    {
        FlurryAnalyticsBridge.setUserId("u1");
        FlurryAnalyticsBridge.setAge(30);
        // Gender values 0 and 1 pass through unchanged; 2 and -5 both reach the agent as -1.
        for (int gender : new int[] {0, 1, 2, -5})
        {
            FlurryAnalyticsBridge.setGender(gender);
        }
        FlurryAnalyticsBridge.setContinueSessionMillis(5000);
        FlurryAnalyticsBridge.setCaptureUncaughtExceptions(true);
        FlurryAnalyticsBridge.setCaptureUncaughtExceptions(false);
        FlurryAnalyticsBridge.setDebugLogsEnabled(true);
        idle();

        assertEquals(List.of("user id u1", "age 30", "gender 0", "gender 1", "gender -1", "gender -1",
            "continue session millis 5000", "capture uncaught exceptions true", "capture uncaught exceptions false",
            "log enabled true"), agent());
    }

    @Test
    public void badOrEmptyJsonParamsSendTheEventWithNoParameters()
    {
        FlurryAnalyticsBridge.startSession("key");
        // Truncated JSON, an empty string and a JSON array rather than an object each still log
        // their event, with no parameters.
        FlurryAnalyticsBridge.logEventWithParams("a", "{\"lvl\":");
        FlurryAnalyticsBridge.logEventWithParams("b", "");
        FlurryAnalyticsBridge.logTimedEventWithParams("c", "[1]");
        idle();

        // subList(2, 5) skips the init line and the session-start line.
        assertEquals(List.of("session 1: event a {}", "session 1: event b {}", "session 1: timed event c {}"),
            agent().subList(2, 5));
    }
}
