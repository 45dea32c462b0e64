/*
 * Keeps per-session billing attributes set by callers through setters: biID, three strategy
 * fields, the entry source and a first-entry flag. It attaches these to analytics events. Each
 * event method starts from buildBaseProperty and adds numbered keys from its arguments and the
 * stored fields. The methods that report then send the Property with HiidoSDK.reportTimesEvent
 * under event id "30000" and a label of their own. Stored fields are read at event time, so the
 * setters must run before the events that should carry their values.
 */
package gs.video.proxy.data;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.obj.Property;

import mt.service.billing.IBillingProxyService;
import mt.service.billing.IBillingReport;

import org.jetbrains.annotations.Nullable;

import tv.athena.core.axis.Axis;

public class BillingReport implements IBillingReport{

    private String biID = "";

    private String blStrategy = "";
    private String dispatchID = "";
    private String strategy = "";


    private String from = "";
    private String adFrom = "";

    /**
     * Reported as "1" when true and "2" when false, not "0".
     */
    private boolean firstEnter = true;

    @Nullable
    @Override
    public String getBiID() {
        return biID;
    }
    @Nullable
    @Override
    public String getBlStrategy() {
        return blStrategy;
    }
    @Nullable
    @Override
    public String getDispatchID() {
        return dispatchID;
    }
    @Nullable
    @Override
    public String getStrategy() {
        return strategy;
    }
    @Nullable
    @Override
    public String getFrom() {
        return from;
    }
    @Nullable
    @Override
    public String getAdFrom() {
        return adFrom;
    }
    @Override
    public boolean isFirstEnter() {
        return firstEnter;
    }
    /**
     * Setters only store values; nothing is reported until an event method reads them.
     */
    @Override
    public void setBiID(String biID) {
        this.biID = biID;
    }
    @Override
    public void setBlStrategy(String blStrategy) {
        this.blStrategy = blStrategy;
    }
    @Override
    public void setDispatchID(String dispatchID) {
        this.dispatchID = dispatchID;
    }
    @Override
    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }
    @Override
    public void setFrom(String from) {
        this.from = from;
    }
    @Override
    public void setAdFrom(String adFrom) {
        this.adFrom = adFrom;
    }
    @Override
    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    /**
     * Starts each event's Property. key16 is set here only when an IBillingProxyService is
     * registered in Axis, and the methods that write key16 themselves do so after this call, under
     * the same key name.
     */
    private static Property buildBaseProperty(){
        Property property = new Property();
        IBillingProxyService billingService = Axis.Companion.getService(IBillingProxyService.class);
        if(billingService != null){
            property.putString("key16", billingService.isGooglePlayBilling() ? "1" : "0");
        }
        return property;
    }

    @Override
    public void spportService(boolean support, String causeCode) {
        Property ext = buildBaseProperty();
        ext.putString("key1", support ? "1" : "0");
        if(causeCode != null){
            ext.putString("key2", causeCode);
        }
    }
    @Override
    public void requestProduct() {
        Property ext = buildBaseProperty();
    }

    @Override
    public void requestProductComplate(boolean success, String causeCode) {
        Property ext = buildBaseProperty();
        ext.putString("key1", success ? "1" : "0");
        if(causeCode != null){
            ext.putString("key2", causeCode);
        }
    }

    @Override
    public void subcriptionShow(int style, String productIds,final String extcause) {
        Property ext = buildBaseProperty();
        ext.putString("key1", String.valueOf(style));
        // productIds is put under both key2 and key10.
        ext.putString("key2", productIds);
        ext.putString("key3", biID);
        ext.putString("key4", extcause);
        ext.putString("key10", productIds);
        // Sub style, config sort and islegal are read from BillingProxyConfig.INSTANCE at the
        // moment of each event and are not kept in this object.
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        // The labels run from "0004" to "0020", one per reporting method, and the sequence has
        // gaps.
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0004", ext);
    }

    @Override
    public void subcriptionClick(String productId,String subtype) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        ext.putString("key2", subtype);
        ext.putString("key3", biID);
        ext.putString("key4", firstEnter? "1" : "2");
        ext.putString("key5", from);
        ext.putString("key10", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0005", ext);
    }

    @Override
    public void onPurchasesUpdated(String productId, int result, String causeCode) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        ext.putString("key2", String.valueOf(result));
        if(causeCode != null){
            ext.putString("key3", causeCode);
        }
        ext.putString("key4", firstEnter? "1" : "2");
        ext.putString("key5", from);
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0006", ext);
    }

    @Override
    public void confirmBillingStart(String productId, String subtype, String paltAppID) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        ext.putString("key2", subtype);
        ext.putString("key3", biID);
        ext.putString("key4", paltAppID);
        ext.putString("key5", firstEnter? "1" : "2");
        ext.putString("key6", from);
        // Here from goes under key6 and key7 rather than key10.
        ext.putString("key7", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0007", ext);
    }
    @Override
    public void confirmBillingResult(String productId, int result, String causeCode,
                                     String orderId, String paltAppID, String uid) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        ext.putString("key2", String.valueOf(result));
        // causeCode, orderId, paltAppID and biID are skipped when null, so the number of keys
        // varies, while uid is always put.
        if(causeCode != null){
            ext.putString("key3", causeCode);
        }
        if(orderId != null){
            ext.putString("key4", orderId);
        }
        if(paltAppID != null){
            ext.putString("key5", paltAppID);
        }
        if(biID != null){
            ext.putString("key6", biID);
        }
        ext.putString("key7", uid);
        ext.putString("key8", firstEnter? "1" : "2");
        ext.putString("key9", from);
        ext.putString("key10", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        // The three strategy fields are reported only by this event.
        ext.putString("key12", blStrategy);
        ext.putString("key13", dispatchID);
        ext.putString("key14", strategy);
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0008", ext);
    }

    @Override
    public void gotoSubActivity(boolean firstentry,final String idf) {
        Property ext = buildBaseProperty();
        // This flag comes from the argument and is encoded "1"/"0", unlike the stored firstEnter's
        // "1"/"2".
        ext.putString("key1", firstentry ? "1" : "0");
        if(idf != null){
            ext.putString("key2", idf);
        }
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0009", ext);
    }

    @Override
    public void clickCloseView() {
        // Reads only stored state, so biID, firstEnter and from must be set before the close is
        // reported.
        Property ext = buildBaseProperty();
        ext.putString("key1", biID);
        ext.putString("key2", firstEnter? "1" : "2");
        ext.putString("key3", from);
        ext.putString("key10", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0010", ext);
    }

    @Override
    public void uplpadPurchaseInfo(String productId, int result, String causeCode) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        ext.putString("key2", String.valueOf(result));
        ext.putString("key3", causeCode);
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0011", ext);
    }

    @Override
    public void pendingDialogShow(String purchaseId) {
        Property ext = buildBaseProperty();
        ext.putString("key1", purchaseId);
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0012", ext);
    }

    @Override
    public void purchaseExpired(String productId) {
        Property ext = buildBaseProperty();
        ext.putString("key1", productId);
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0013", ext);
    }

    @Override
    public void itemClick(int position,String productId) {
        Property ext = buildBaseProperty();
        ext.putString("key1", String.valueOf(position));
        ext.putString("key2", productId);
        // String.valueOf turns a null from into the text "null", while the other events pass from
        // unchanged.
        ext.putString("key3", String.valueOf(from));
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0014", ext);
    }

    @Override
    public void subStay(int time) {
        Property ext = buildBaseProperty();
        // Milliseconds become whole seconds by integer division and are capped at 10: 4500 gives
        // "4", 9999 gives "9" and 12000 gives "10".
        int secondt = time / 1000;
        if(secondt >= 10){
            ext.putString("key1", "10");
        }else{
            ext.putString("key1", String.valueOf(secondt));
        }
        ext.putString("key2", biID);
        ext.putString("key3", firstEnter ? "1" : "2");
        ext.putString("key10", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0016", ext);
    }

    @Override
    public void createOrder(@Nullable final String productId, @Nullable final String purchaseSku,
                            boolean isSubproduct, @Nullable String idf) {
        Property ext = buildBaseProperty();
        // productId, purchaseSku and idf are added only when non-null, while biID, the flags and
        // the config values are always added.
        if(productId != null){
            ext.putString("key1", productId);
        }
        ext.putString("key2", biID);
        if(purchaseSku != null){
            ext.putString("key3", purchaseSku);
        }
        ext.putString("key4", firstEnter ? "1" : "2");
        ext.putString("key5", isSubproduct ? "1" : "0");
        if(idf != null){
            ext.putString("key6", idf);
        }
        ext.putString("key10", from);
        ext.putString("key11", String.valueOf(BillingProxyConfig.INSTANCE.getSubStyle()));
        ext.putString("key15", BillingProxyConfig.INSTANCE.getConfigSort());
        ext.putString("key16", BillingProxyConfig.INSTANCE.islegal() ? "1" : "0");
        HiidoSDK.instance().reportTimesEvent(0, "30000", "0020", ext);
    }
}
