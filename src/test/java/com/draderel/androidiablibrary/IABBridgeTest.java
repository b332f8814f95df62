/*
 * Drives IABBridge the way Unity would and checks the messages it sends back for init, the product
 * query, purchases, restores and teardown. storeAnswers must run before initBridge: it registers
 * the store as the service bound for the billing component, and a bridge set up without that
 * binding reports InitFailed. Setup only answers once the looper idles, so readyBridge idles
 * before handing the bridge on. Tests then add purchases to the shared store and watch the
 * bridge's messages, using await where answers come from background work.
 */
package com.draderel.androidiablibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.android.vending.billing.StandInPlayStore;
import com.draderel.unityutilities.UnityTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class IABBridgeTest extends UnityTest
{
    /**
     * Unity method names used by several tests to filter the recorded messages through sent(...).
     */
    private static final String FAILED = "AndroidPurchaseProvider_PurchaseFailed";
    private static final String RESTORED = "AndroidPurchaseProvider_RestoreFinished";

    /**
     * One store per test instance; purchases added to it after setup are seen by the bridge on its
     * next query.
     */
    private final StandInPlayStore store = new StandInPlayStore();

    /** The host's part: the billing service's binding is answered by the stand-in store. */
    private void storeAnswers() throws Exception
    {
        store.addProduct("coins", "0.99 €", "Coins", "A bag of coins");
        store.addProduct("noads", "2.99 €", "No ads", "Removes the ads");
        // The binding is matched by ComponentName, so this package and class must be exactly what
        // the bridge binds to, or it is left without a service and init fails.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** A bridge created and initialised as Unity does; its setup answers once the looper idles. */
    private static IABBridge initBridge()
    {
        IABBridge bridge = new IABBridge();
        call(bridge, "init", "key");
        return bridge;
    }

    private IABBridge readyBridge() throws Exception
    {
        storeAnswers();
        IABBridge bridge = initBridge();
        idle();
        return bridge;
    }

    /** Idles the UI thread until count messages reached method, answers from background work included. */
    private static List<String> await(String method, int count) throws InterruptedException
    {
        // Polls every 5 ms for at most 5 seconds and returns whatever has arrived, even if fewer
        // than count, so a missing answer fails the assertion instead of hanging. For example,
        // await(RESTORED, 2) keeps idling until the second restore answer lands.
        for (long end = System.currentTimeMillis() + 5000; sent(method).size() < count && System.currentTimeMillis() < end; Thread.sleep(5))
        {
            idle();
        }
        return sent(method);
    }

    @Test
    public void initSucceedsOnlyWhenTheBillingServiceAnswers() throws Exception
    {
        // No binding is registered yet, so the setup fails once the looper idles.
        IABBridge alone = initBridge();
        idle();
        assertEquals(List.of(""), sent("AndroidPurchaseProvider_InitFailed"));
        assertFalse(alone.isIabPossible());

        storeAnswers();
        IABBridge bridge = initBridge();
        idle();
        assertEquals(List.of(""), sent("AndroidPurchaseProvider_InitSuccessful"));
        assertTrue(bridge.isIabPossible());
    }

    @Test
    public void productInfoListsEachProductAfterSetupOnly() throws Exception
    {
        storeAnswers();
        IABBridge bridge = initBridge();
        // Called before idle, while setup has not answered, so the request is refused at once with
        // an empty failure message.
        bridge.requestProductInfo("coins;noads", "true;false");
        assertEquals(List.of(""), sent("AndroidPurchaseProvider_ProductRequestFailed"));

        idle();
        bridge.requestProductInfo("coins;noads", "true;false");
        String message = await("AndroidPurchaseProvider_ProductRequestSuccessful", 1).get(0);
        // After the count, each product is one ';'-separated group of id, price, title and
        // description. Both orders of the two groups are accepted because the order is not fixed.
        String coins = ";coins;0.99 €;Coins;A bag of coins";
        String noads = ";noads;2.99 €;No ads;Removes the ads";
        assertTrue(message, List.of("2" + coins + noads, "2" + noads + coins).contains(message));
    }

    @Test
    public void unpaidPurchaseFailsAsCancelledAndReleasesTheLock() throws Exception
    {
        IABBridge bridge = readyBridge();
        // The store holds no payment, so the started purchase ends in a failure. The second
        // purchase also starting shows the first one released the lock.
        assertTrue(bridge.startPurchase("coins"));
        idle();
        assertEquals(List.of("coins;;;;;2"), sent(FAILED));

        assertTrue(bridge.startPurchase("coins", "cookie"));
        idle();
        assertEquals(List.of("coins;;;;;2", "coins;;;;;2"), sent(FAILED));
    }

    @Test
    public void restoreFindsNothingAndRefusesAPurchaseThatDoesNotVerify() throws Exception
    {
        IABBridge bridge = readyBridge();
        assertTrue(bridge.restoreNonConsumablePurchases("noads", "false"));
        // With nothing owned, the restore finishes with "1".
        assertEquals(List.of("1"), await(RESTORED, 1));

        // This purchase's signature does not verify against the bridge's key. The next restore
        // therefore finishes with "0" and restores nothing.
        store.addPurchase("noads", "", "c2lnbmVkIGJ5IG5vYm9keQ==");
        assertTrue(bridge.restoreNonConsumablePurchases("noads", "false"));
        assertEquals(List.of("1", "0"), await(RESTORED, 2));
        assertTrue(sent("AndroidPurchaseProvider_PurchaseRestored").isEmpty());

        // The check before a purchase refuses it too: the query fails instead of finding it owned.
        assertFalse(bridge.startPurchase("noads"));
        assertEquals(List.of("noads;;;;;1"), sent(FAILED));
    }

    @Test
    public void finishingAProductNotOwnedConsumesAndSendsNothing() throws Exception
    {
        IABBridge bridge = readyBridge();
        // Registers coins with the flag "true". Coins was never bought, so finishPurchase has
        // nothing to consume.
        bridge.forceUpdateProductList("coins", "true");
        // Counts every message beforehand, so anything finishPurchase sends would show up as a
        // change in size.
        int before = sent().size();
        bridge.finishPurchase("coins", "order.1", "token.1");
        idle();
        assertEquals(before, sent().size());
    }

    @Test
    public void destroyDisposesTheHelper() throws Exception
    {
        IABBridge bridge = readyBridge();
        // Driving the activity to destroy must dispose the helper: purchases become impossible and
        // exactly one service connection is unbound.
        controller.pause().stop().destroy();
        assertFalse(bridge.isIabPossible());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }
}
