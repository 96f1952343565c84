/*
 * Drives Google Play in-app billing for two catalogs, packs and items, each held as parallel
 * arrays of SKU, type, bought flag and fetched SkuDetails. The caller sets the catalogs with
 * setPacks and setItems and sets the public key; loadBilling then connects, queries SKU details
 * and afterwards queries owned purchases, which are fed through onPurchasesUpdated like new ones.
 * The buy methods check connectivity and fetched details before launching the billing flow, and
 * handlePurchase verifies the signature, reports to OFAndroid and consumes consumable purchases so
 * they can be bought again. Static fields remember what a pending purchase was for, and the time
 * of the last purchase is saved in shared preferences.
 */
package cc.midevia.ofxaddons.ofxAndroidGooglePlayBilling;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import cc.midevia.OFAndroid;
import cc.midevia.OFAndroidObject;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ofxAndroidGooglePlayBilling extends OFAndroidObject implements PurchasesUpdatedListener{
    /**
     * Set by buyItem(sku, itemBuyFor) and read in handlePurchase, which then reports the pack
     * purchase through setIsPackBoughtForItem with itembuyfor and resets both fields.
     */
    private static boolean isbuyforitem = false;
    private static boolean isdirectbuy = false;
    private static int itembuyfor = -1;
    /**
     * Item number passed to setItemBoughtDirectly when an item SKU purchase is handled; -1 means
     * none is pending.
     */
    private static int directbuyitemno = -1;

    /**
     * Product type codes stored in SIT_PACK and SIT_ITEM; handlePurchase only tells SIT_CONSUMABLE
     * apart from every other value.
     */
    public static final int SIT_NONE = 0;
    public static final int SIT_PREMIUM = 1;
    public static final int SIT_CONSUMABLE = 2;
    public static final int SIT_SUBSCRIPTION = 3;

    // The helper object
    private BillingClient billingClient;

    // Provides inventory, for ofxAndroidGooglePlayBilling
    private SkuDetailsResponseListener mGotInventoryListener;

    // Item provides
    private String[] SKU_PACK;
    /**
     * Pack arrays are indexed by position in the setPacks input and all have length totalpacknum.
     */
    private int[] SIT_PACK;
    private boolean[] isPBought_Pack;
    private SkuDetails[] SKUDETAILS_PACK;

    /**
     * Item arrays are indexed by position in the setItems input; PACKNO_ITEM holds the caller's
     * number for each item.
     */
    private int[] PACKNO_ITEM;
    private String[] SKU_ITEM;
    private int[] SIT_ITEM;
    private boolean[] isPBought_Item;
    private SkuDetails[] SKUDETAILS_ITEM;

    private int totalpacknum;
    private int totalitemnum;

    /**
     * verifyValidSignature throws a RuntimeException while this value still contains the
     * placeholder marker, so setBase64EncodedPublicKey must be called before any purchase is
     * handled.
     */
    private String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    public ofxAndroidGooglePlayBilling(){
        super();
        // Matches each returned SKU against packs first and then items, storing its details in the
        // first matching slot, so a SKU listed in both catalogs only fills the pack slot. Owned
        // purchases are then queried.
        mGotInventoryListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // A failed query alerts the user and skips queryPurchases, leaving every details
                // slot null, so the buy methods complain later.
                if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null) {
                    complain("Couldn't get SKU List from Google Play!");

                    return;
                }
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    String title = skuDetails.getTitle();
                    boolean packfound = false;
                    for(int i = 0; i < totalpacknum; i++){
                        if(SKU_PACK[i].equals(sku)){
                            SKUDETAILS_PACK[i] = skuDetails;
                            packfound = true;
                            break;
                        }
                    }
                    if(!packfound) {
                        for (int i = 0; i < totalitemnum; i++) {
                            if (SKU_ITEM[i].equals(sku)) {
                                SKUDETAILS_ITEM[i] = skuDetails;
                                break;
                            }
                        }
                        Log.i("ofxAndroidGPBilling", "BILLING SKU:" +sku + ", PRICE:"+price +", TITLE:" + title);
                    }
                }

                queryPurchases();
            }
        };

        // Consume results are only logged or alerted; handlePurchase has already reset the local
        // bought flag before calling consumeAsync.
        mConsumeFinishedListener = new ConsumeResponseListener() {
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // if we were disposed of in the meantime, quit.
                if (billingClient == null ||  billingResult.getResponseCode() != BillingResponseCode.OK) {
                    Log.w("ofxAndroidGPBilling", "Billing client was null or result code (" + billingResult.getResponseCode()
                            + ") was bad - quitting");
                    complain("Error while consuming. Code:"+billingResult.getResponseCode() + ", Message:" + billingResult.getDebugMessage());
                    return;
                }
                else{
                    Log.d("ofxAndroidGPBilling", "Consume was successful.");
                }
            }
        };
    }

    public void setBase64EncodedPublicKey(String key){
        BASE_64_ENCODED_PUBLIC_KEY = key;
    }

    public void setPacks(String[] productSKUs, int[] productTypes){
        // With mismatched lengths the previous pack catalog is left unchanged.
        if(productSKUs.length != productTypes.length){
            Log.e("ofxAndroidGPBilling", "SKU_PACK num and Type num are different!");
            return;
        }
        // Replaces every pack array, discarding earlier details and bought flags, so this must run
        // before loadBilling for the packs to be queried.
        totalpacknum = productSKUs.length;
        SKU_PACK = new String[totalpacknum];
        SIT_PACK = new int[totalpacknum];
        isPBought_Pack = new boolean[totalpacknum];
        SKUDETAILS_PACK = new SkuDetails[totalpacknum];
        for(int i = 0; i < totalpacknum; i++){
            SKU_PACK[i] = productSKUs[i];
            SIT_PACK[i] = productTypes[i];
            isPBought_Pack[i] = false;
            SKUDETAILS_PACK[i] = null;
        }
    }

    public void setItems(int[] itemNOs, String[] itemSKUs, int[] itemTypes){
        // With mismatched lengths the previous item catalog is left unchanged.
        if(itemNOs.length != itemSKUs.length || itemNOs.length != itemTypes.length){
            Log.e("ofxAndroidGPBilling", "Item No num, Item SKU_PACK num and Item Type num are different!");
            return;
        }
        totalitemnum = itemNOs.length;
        PACKNO_ITEM = new int[totalitemnum];
        SKU_ITEM = new String[totalitemnum];
        SIT_ITEM = new int[totalitemnum];
        isPBought_Item = new boolean[totalitemnum];
        SKUDETAILS_ITEM = new SkuDetails[totalitemnum];
        for(int i = 0; i < totalitemnum; i++){
            PACKNO_ITEM[i] = itemNOs[i];
            SKU_ITEM[i] = itemSKUs[i];
            SIT_ITEM[i] = itemTypes[i];
            isPBought_Item[i] = false;
            SKUDETAILS_ITEM[i] = null;
        }
    }

    public void loadBilling() {
        // The library refuses to build a client without enablePendingPurchases; new purchase
        // results are delivered to this object's onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup starts the details query, which then triggers
                // queryPurchases.
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    querySKUDetails();
                }
                else{
                    complain("Problem setting up in-app billing. Code" + billingResult.getResponseCode() + ", DebugMessage:" + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    private void querySKUDetails() {
        // Packs come first and then items, all sent as one INAPP details query.
        List<String> skuList = new ArrayList<> ();
        for(int i = 0; i < totalpacknum; i++)
            skuList.add(SKU_PACK[i]);
        for(int i = 0; i < totalitemnum; i++)
            skuList.add(SKU_ITEM[i]);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), mGotInventoryListener);
    }

    private void queryPurchases() {
        long time = System.currentTimeMillis();
        // This query returns its result directly rather than through a callback, so its duration
        // is measured and logged here.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        Log.i("ofxAndroidGPBilling", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                + "ms");
        onQueryPurchasesFinished(purchasesResult);
    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, quit.
        if (billingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.w("ofxAndroidGPBilling", "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d("ofxAndroidGPBilling", "Query inventory was successful.");
        // Owned purchases are wrapped in an OK result so they take the same handlePurchase path as
        // new ones; an owned consumable that was never consumed is reported and consumed again.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), result.getPurchasesList());
    }

    /**
     * Marks a pack as bought locally without Google Play, reports it and stores the time; an
     * unknown or already bought SKU changes nothing.
     */
    public void manualBuyItem(String skuToBuy){
        if(!isPackBought(skuToBuy)){
            for(int i = 0; i < totalpacknum; i++){
                if(skuToBuy.equals(SKU_PACK[i])){
                    isPBought_Pack[i] = true;
                    OFAndroid.setIsPackBought(i, isPBought_Pack[i]);

                    // Stores whole seconds since the epoch as text; for example, 12345 ms becomes
                    // "12".
                    setLastBuyDate(Long.toString(System.currentTimeMillis() / 1000L));
                    break;
                }
            }
        }
        else{
            Log.i("ofxAndroidGPBilling", "Pack is already bought. Cancelling purchase.");
        }
    }

    public void buyItemDirectly(int itemNo, String skuToBuy){
        // The direct-buy state is set before the checks, so if a check fails directbuyitemno stays
        // set until the next item purchase is handled.
        isdirectbuy = true;
        directbuyitemno = itemNo;

        // Check internet connection
        if(!OFAndroid.isWifiOnline() && !OFAndroid.isMobileOnline()){
            complain("No internet connection!");
            return;
        }
        // Details stay null until the SKU query has answered after loadBilling.
        if(SKUDETAILS_ITEM[getItemNo(skuToBuy)] == null){
            complain("inApp details is not received from Google Play yet. That may happen in your first launch.");
            return;
        }
        launchPurchaseFlow(SKUDETAILS_ITEM[getItemNo(skuToBuy)]);
    }

    public void buyItem(String skuToBuy, int itemBuyFor){
        // Records which item the pack is bought for; the state is cleared here only when the pack
        // is already owned, otherwise it is cleared in handlePurchase.
        isbuyforitem = true;
        itembuyfor = itemBuyFor;

        if(!isPackBought(skuToBuy)){
            // Check internet connection
            if(!OFAndroid.isWifiOnline() && !OFAndroid.isMobileOnline()){
                complain("No internet connection!");
                return;
            }
            if(SKUDETAILS_PACK[getPackNo(skuToBuy)] == null){
                complain("inApp details is not received from Google Play yet. That may happen in your first launch.");
                return;
            }

            launchPurchaseFlow(SKUDETAILS_PACK[getPackNo(skuToBuy)]);
        }
        else{
            isbuyforitem = false;
            itembuyfor = -1;
            Log.i("ofxAndroidGPBilling", "Pack is already bought. Cancelling purchase.");
        }
    }

    public void buyItem(String skuToBuy){
        // Same checks as the two-argument overload, but without recording an item.
        if(!isPackBought(skuToBuy)){
            // Check internet connection
            if(!OFAndroid.isWifiOnline() && !OFAndroid.isMobileOnline()){
                complain("No internet connection!");
                return;
            }
            if(SKUDETAILS_PACK[getPackNo(skuToBuy)] == null){
                complain("inApp details is not received from Google Play yet. That may happen in your first launch.");
                return;
            }

            launchPurchaseFlow(SKUDETAILS_PACK[getPackNo(skuToBuy)]);
        }
        else{
            Log.i("ofxAndroidGPBilling", "Pack is already bought. Cancelling purchase.");
        }
    }

    private void launchPurchaseFlow(SkuDetails skuDetails){
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The outcome arrives later in onPurchasesUpdated, not from this call.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    private int getPackNo(String packSku){
        // Linear search returning the first matching index, or -1 when the SKU is not a pack.
        int packno = -1;
        for(int i = 0; i < totalpacknum; i++){
            if(packSku.equals(SKU_PACK[i])) {
                packno = i;
                break;
            }
        }
        return packno;
    }

    private int getItemNo(String itemSku){
        // Linear search returning the first matching index, or -1 when the SKU is not an item.
        int itemno = -1;
        for(int i = 0; i < totalitemnum; i++){
            if(itemSku.equals(SKU_ITEM[i])) {
                itemno = i;
                break;
            }
        }
        return itemno;
    }

    public boolean isPackBought(String packSKU){
        boolean isItBought = false;
        // Loops over isPBought_Pack, so setPacks must have run first; an unknown SKU gives false.
        for(int i = 0; i < isPBought_Pack.length; i++) {
            if (SKU_PACK[i].equals(packSKU)){
                isItBought = isPBought_Pack[i];
                break;
            }
        }
        return isItBought;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Only an OK result processes purchases; cancellation and other codes are logged and leave
        // state unchanged.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            // handles signature verification, consumables, and updating the local state
            if(purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            // handle canceled
            Log.i("ofxAndroidGPBilling", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            // handle any other error codes.
            Log.w("ofxAndroidGPBilling", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
    }

    private void handlePurchase(Purchase purchase){
        // Purchases that fail verification are logged and ignored, so no flag changes.
        if(verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())){

            Log.d("ofxAndroidGPBilling", "Got a verified purchase: " + purchase);

            boolean packbought = false;
            // Packs are matched first. A matching pack that is not in the PURCHASED state, for
            // example a pending one, leaves packbought false, so the item loop runs next.
            for(int i = 0; i < totalpacknum; i++){
                if (SKU_PACK[i].equals(purchase.getSku())){
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        //if purchase is successfull
                        isPBought_Pack[i] = true;

                        setLastBuyDate(Long.toString(System.currentTimeMillis() / 1000L));

                        // A consumable reports true and then resets its flag at once, so
                        // isPackBought stays false and the pack can be bought again.
                        if(SIT_PACK[i] == SIT_CONSUMABLE){
                            if(isbuyforitem){
                                OFAndroid.setIsPackBoughtForItem(PACKNO_ITEM[i], isPBought_Pack[i], itembuyfor);
                                itembuyfor = -1;
                                isbuyforitem = false;
                                isPBought_Pack[i] = false;
                            }
                            else{
                                OFAndroid.setIsPackBought(i, isPBought_Pack[i]);
                                isPBought_Pack[i] = false;
                            }

                            // Consuming hands the same token back to Google Play, which is what
                            // lets the SKU be purchased again.
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .setDeveloperPayload(purchase.getDeveloperPayload())
                                            .build();

                            billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
                        }
                        else{
                            // A non-consumable keeps its flag true, so later buy calls for it are
                            // refused as already bought.
                            if(isbuyforitem){
                                OFAndroid.setIsPackBoughtForItem(PACKNO_ITEM[i], isPBought_Pack[i], itembuyfor);
                                itembuyfor = -1;
                                isbuyforitem = false;
                            }
                            else {
                                OFAndroid.setIsPackBought(i, isPBought_Pack[i]);
                            }
                        }
                        packbought = true;
                        break;
                    }
                }
            }
            if(!packbought){
                // Item purchases are reported with directbuyitemno, the number stored by
                // buyItemDirectly, not with the array index.
                for(int i = 0; i   < totalitemnum; i++){
                    if (SKU_ITEM[i].equals(purchase.getSku())) {
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            isPBought_Item[i] = true;

                            setLastBuyDate(Long.toString(System.currentTimeMillis() / 1000L));

                            // Consumable items reset their flag and clear the direct-buy state
                            // before consumeAsync, the same way consumable packs do.
                            if (SIT_ITEM[i] == SIT_CONSUMABLE) {
                                OFAndroid.setItemBoughtDirectly(directbuyitemno, isPBought_Item[i]);
                                isPBought_Item[i] = false;
                                directbuyitemno = -1;
                                isdirectbuy = false;

                                ConsumeParams consumeParams =
                                        ConsumeParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .setDeveloperPayload(purchase.getDeveloperPayload())
                                                .build();

                                billingClient.consumeAsync(consumeParams, mConsumeFinishedListener);
                            }
                            else {
                                OFAndroid.setItemBoughtDirectly(directbuyitemno, isPBought_Item[i]);
                                directbuyitemno = -1;
                                isdirectbuy = false;
                            }
                            break;
                        }
                    }
                }
            }
        }
        else{
            Log.i("ofxAndroidGPBilling", "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
        }
    }

    /**
     * Assigned in the constructor and shared by both consume calls in handlePurchase.
     */
    private ConsumeResponseListener mConsumeFinishedListener;

    private boolean verifyValidSignature(String signedData, String signature) {
        // Some sanity checks to see if the developer (that's you!) really followed the
        // instructions to run this sample (don't put these checks on your app!)
        if (BASE_64_ENCODED_PUBLIC_KEY.contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }

        boolean verifyPurchase;
        try {
            verifyPurchase = Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            verifyPurchase = false;
            Log.e("ofxAndroidGPBilling", "Got an exception trying to validate a purchase: " + e);
        }
        return verifyPurchase;
    }

    @Override
    protected void appPause() {
    }

    @Override
    protected void appResume() {
        // Owned purchases are read again on every resume, so a purchase that finished while the
        // app was paused is handled then.
        if(billingClient != null)
            queryPurchases();
    }

    @Override
    protected void appStop() {
        // The client is not rebuilt here; purchases need loadBilling to run again after this.
        if(billingClient != null)
            billingClient.endConnection();

    }

    public static String getLastBuyDate(){
        // Activity preferences are private to this activity; "0" is returned when no purchase time
        // has been stored.
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        return prefs.getString("lastbuydate", "0");
    }

    public static void setLastBuyDate(String unixDate){
        SharedPreferences prefs = activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor spe = prefs.edit();
        spe.putString("lastbuydate", unixDate);
        // commit writes to storage synchronously on the calling thread before returning.
        spe.commit();
    }

    private void complain(String message) {
        Log.e("ofxAndroidGPBilling", "**** Billing Error: " + message);
        // Every billing error is both logged and shown to the user as a dialog.
        alert("Error: " + message);
    }

    private void alert(final String message) {
        // The dialog is built inside runOnUiThread, so complain can be called from billing
        // callbacks on any thread; the extra thread only posts that work.
        new Thread(){
            public void run(){
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                        bld.setMessage(message);
                        bld.setNeutralButton("OK", null);
                        bld.create().show();
                    }
                });
            }
        }.start();
    }
}
