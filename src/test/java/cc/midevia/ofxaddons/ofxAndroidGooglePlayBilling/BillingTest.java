/*
 * Tests the billing addon against PaidStore, a test store that signs purchases with its own key,
 * which setup hands to the addon so those signatures verify. Purchases reach the addon through
 * onPurchasesUpdated, as the billing library would deliver them. Each test checks the native calls
 * recorded under the NativeApp log tag, what the store still holds, and the dialogs the addon
 * shows.
 */
package cc.midevia.ofxaddons.ofxAndroidGooglePlayBilling;

import static cc.midevia.ofxaddons.ofxAndroidGooglePlayBilling.ofxAndroidGooglePlayBilling.SIT_CONSUMABLE;
import static cc.midevia.ofxaddons.ofxAndroidGooglePlayBilling.ofxAndroidGooglePlayBilling.SIT_PREMIUM;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import cc.midevia.AppTest;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BillingTest extends AppTest {
    /**
     * A successful result shared by every simulated store reply.
     */
    private static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    private PaidStore store;
    private ofxAndroidGooglePlayBilling billing;

    @Before
    public void setUpStore() throws Exception {
        store = new PaidStore();
        billing = new ofxAndroidGooglePlayBilling();
        // Pack positions follow this array, with coins at 0 and premium at 1, which is why premium
        // purchases report setIsPackBought(1, true).
        billing.setPacks(new String[]{"pack.coins", "pack.premium"}, new int[]{SIT_CONSUMABLE, SIT_PREMIUM});
        billing.setItems(new int[]{7}, new String[]{"item.ball"}, new int[]{SIT_CONSUMABLE});
        // Gives the addon the store's own key, so purchases this store signs pass
        // Security.verifyPurchase.
        billing.setBase64EncodedPublicKey(store.publicKey());
    }

    /** The store answers the purchase flow with the user's payment. */
    private void paid(String sku) throws Exception {
        // Delivers what the billing library passes after a completed purchase flow: an OK result
        // with the store's signed purchase for sku.
        billing.onPurchasesUpdated(OK, singletonList(store.pay(sku)));
    }

    private String dialogMessage() throws Exception {
        // Dialogs are shown on the UI thread, possibly after a background step. The loop polls up
        // to 2000 rounds of 2 ms plus a looper idle, and a null result means no dialog appeared.
        for (int i = 0; i < 2000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void setUpFetchesDetailsAndRestoresPurchases() throws Exception {
        // Paying before loadBilling leaves a purchase on record for setup to restore. The native
        // side then hears once, and only about premium, since the consumable was never paid for.
        store.pay("pack.premium");
        billing.loadBilling();
        assertEquals(singletonList("setIsPackBought(1, true)"), nativeLog());
        assertTrue(billing.isPackBought("pack.premium"));
        // The item's details are fetched too, as the logged SKU shows, even though items come from
        // setItems rather than setPacks.
        assertTrue(logged("BILLING SKU:item.ball"));
        billing.buyItem("pack.coins");
        assertTrue(logged("Purchase flow for pack.coins"));
    }

    @Test
    public void buysPacksAndItems() throws Exception {
        billing.loadBilling();
        // Nothing answers this purchase flow, which the addon logs as cancelled. No native call is
        // made until paid delivers the purchase.
        billing.buyItem("pack.premium");
        assertTrue(logged("user cancelled the purchase flow"));
        assertEquals(emptyList(), nativeLog());
        paid("pack.premium");

        // Buying a pack for item 5 reports setIsPackBoughtForItem with 5 as its last argument.
        // buyItemDirectly reports its own number, 3 here, to setItemBoughtDirectly.
        billing.buyItem("pack.coins", 5);
        paid("pack.coins");
        billing.buyItemDirectly(3, "item.ball");
        paid("item.ball");

        assertEquals(asList("setIsPackBought(1, true)", "setIsPackBoughtForItem(7, true, 5)", "setItemBoughtDirectly(3, true)"), nativeLog());
        // Consumables are consumed after the native call, so the store no longer holds coins or
        // the ball, and the addon does not count coins as bought. The premium pack stays owned.
        assertTrue(billing.isPackBought("pack.premium"));
        assertFalse(billing.isPackBought("pack.coins"));
        assertTrue(store.holds("pack.premium"));
        assertFalse(store.holds("pack.coins"));
        assertFalse(store.holds("item.ball"));
        assertTrue(logged("Consume was successful."));
    }

    @Test
    public void buyingWithoutDetailsComplains() throws Exception {
        // No loadBilling has run, so no details have arrived, and the buy is refused with a
        // dialog.
        billing.buyItemDirectly(3, "item.ball");
        assertEquals("Error: inApp details is not received from Google Play yet. That may happen in your first launch.", dialogMessage());
    }

    @Test
    public void buyingOfflineComplains() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo for both types makes OFAndroid report wifi and mobile offline, so the
        // buy is refused before any purchase flow starts.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        billing.loadBilling();
        billing.buyItem("pack.premium");
        assertEquals("Error: No internet connection!", dialogMessage());
        assertFalse(logged("Purchase flow"));
    }

    @Test
    public void onlyVerifiedPaidPurchasesCount() throws Exception {
        // Three purchases are ignored: one signed with another store's key, one still pending, and
        // one checked against a key that cannot be read. None of them reaches the native side.
        Purchase forged = new PaidStore().signed("pack.premium", Purchase.PurchaseState.PURCHASED);
        Purchase pending = store.signed("pack.premium", Purchase.PurchaseState.PENDING);
        billing.onPurchasesUpdated(OK, asList(forged, pending));
        billing.setBase64EncodedPublicKey("not a key");
        billing.onPurchasesUpdated(OK, singletonList(store.signed("pack.premium", Purchase.PurchaseState.PURCHASED)));
        assertEquals(emptyList(), nativeLog());
        assertFalse(billing.isPackBought("pack.premium"));

        // This key value is not ignored the way the unreadable key above is: the addon throws a
        // RuntimeException, even for a pending purchase.
        billing.setBase64EncodedPublicKey("CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE");
        assertThrows(RuntimeException.class, () -> billing.onPurchasesUpdated(OK, singletonList(pending)));
    }

    @Test
    public void buysByHandAndRecordsTheDate() {
        assertEquals("0", ofxAndroidGooglePlayBilling.getLastBuyDate());
        // The clock is in milliseconds while the buy date is stored in whole seconds, so
        // 1800000000500 ms becomes "1800000000" with the half second dropped.
        SystemClock.setCurrentTimeMillis(1_800_000_000_500L);
        billing.manualBuyItem("pack.premium");
        // A second manual buy of a pack already owned makes no second native call, and an unknown
        // SKU makes none at all.
        billing.manualBuyItem("pack.premium");
        billing.manualBuyItem("pack.unknown");
        assertEquals(singletonList("setIsPackBought(1, true)"), nativeLog());
        assertTrue(billing.isPackBought("pack.premium"));
        assertEquals("1800000000", ofxAndroidGooglePlayBilling.getLastBuyDate());
        // setLastBuyDate replaces the stored string exactly as given.
        ofxAndroidGooglePlayBilling.setLastBuyDate("42");
        assertEquals("42", ofxAndroidGooglePlayBilling.getLastBuyDate());
    }

    @Test
    public void resumeRequeriesAndStopEndsTheConnection() throws Exception {
        store.pay("pack.premium");
        billing.loadBilling();
        // Each resume queries purchases again, so the restored premium pack is reported a second
        // time.
        controller.pause().resume();
        assertEquals(asList("setIsPackBought(1, true)", "setIsPackBought(1, true)"), nativeLog());
        // Stopping ends the billing connection, so the next resume's query fails with result code
        // -1 and reports nothing new.
        controller.pause().stop().restart().start().resume();
        assertEquals(2, nativeLog().size());
        assertTrue(logged("result code (-1) was bad"));
    }
}
