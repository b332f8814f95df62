/*
 * Runs the bridge's ordinary path once (init, load, loaded check and show) against the activity
 * that UnityTest starts, and prints what Unity would receive after each step. The messages come
 * from sent(); the printed counter remembers how many have already been shown, so each step prints
 * only its own.
 */
import com.brideTia.brideTiaBridge.BrideTiaBridge;
import com.draderel.unityutilities.UnityTest;

import org.junit.Test;

/**
 * The start (mvn -B test -Dtest=UnityHostExample): UnityTest launches UnityPluginActivity as Android
 * would; this then calls BrideTiaBridge as Unity's C# would, idling the main looper after each call,
 * and prints every UnitySendMessage.
 */
public class UnityHostExample extends UnityTest
{
    private static final String PLACEMENT = "demo_interstitial";

    private int printed;

    @Test
    public void run()
    {
        BrideTiaBridge bridge = create(BrideTiaBridge.class);
        call(bridge, "init", PLACEMENT);
        idleAndPrint("init(" + PLACEMENT + ")");
        call(bridge, "loadInterstitial", PLACEMENT);
        idleAndPrint("loadInterstitial(" + PLACEMENT + ")");
        // Checked after the load step has been idled, so the load callback has already run.
        boolean loaded = call(bridge, "isInterstitialLoaded", PLACEMENT);
        idleAndPrint("isInterstitialLoaded(" + PLACEMENT + ") = " + loaded);
        // 600 is the interstitial's width in pixels, as BrideTiaBridgeTest's check of adLayer's
        // width against 260 shows.
        call(bridge, "showInterstitial", PLACEMENT, 600);
        idleAndPrint("showInterstitial(" + PLACEMENT + ", 600)");
    }

    private void idleAndPrint(String step)
    {
        idle();
        System.out.println("Unity called " + step);
        for (String message : sent().subList(printed, sent().size()))
        {
            System.out.println("  UnitySendMessage " + message);
        }
        // Moves the counter to the end, so the next step prints only the messages that arrive
        // after this one.
        printed = sent().size();
    }
}
