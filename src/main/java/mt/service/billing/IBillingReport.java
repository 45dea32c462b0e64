/*
 * Billing statistics contract with two parts. Setters and getters hold session context: from,
 * adFrom, strategy, blStrategy, dispatch and BI ids, and the first-enter flag. Event methods
 * record each stage of a purchase, from product request and order creation through Google Play
 * purchase updates and confirmation, along with subscription screen shows, clicks, closes and stay
 * time.
 */
package mt.service.billing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 *
 * 支付统计表
 */
public interface IBillingReport {

   /**
    * Every string setter rejects null, but the matching getters below are nullable, so a value can
    * be read back as absent.
    */
   void setFrom(@NotNull String from);
   void setAdFrom(@NotNull String adFrom);
   void setBlStrategy(@NotNull String blStrategy);
   void setDispatchID(@NotNull String dispatchID);
   void setBiID(@NotNull String biID);
   void setFirstEnter(boolean firstEnter);
   void setStrategy(@NotNull String strategy);
   /**
    * Callers must handle null from each string getter, for example when the matching setter has
    * not been called.
    */
   @Nullable
   String getAdFrom();
   @Nullable
   String getBlStrategy();
   @Nullable
   String getDispatchID();
   @Nullable
   String getBiID();
   @Nullable
   String getFrom();
   @Nullable
   String getStrategy();
   /**
    * Returns a primitive boolean, so unlike the string getters it always yields a value.
    */
   boolean isFirstEnter();

   /**
    * Records the spportService outcome as a support flag plus an optional message.
    */
   void spportService(boolean support, @Nullable String message);
   /**
    * 请求Product信息
    */
   void requestProduct();

   /**
    * 请求Product信息完成（成功、失败）
    */
   void requestProductComplate(boolean success, @Nullable String message);

   /**
    * pending信息dialog显示
    */
   void pendingDialogShow(@Nullable String sku);

   /**
    * 验证购买的订单是否过期
    */
   void purchaseExpired(@Nullable String sku);

   /**
    * Sub界面，item点击事件
    */
   void itemClick(int pos, @Nullable String text);

   /**
    * Sub界面，关闭按钮点击事件
    */
   void clickCloseView();

   /**
    * 停留时长上报
    */
   void subStay(int second);

   /**
    * 创建订单，返回结果
    */
   void createOrder(@Nullable String sku, @Nullable String orderId, boolean success, @Nullable String message);

   /**
    * 更新购买信息
    */
   void uplpadPurchaseInfo(@Nullable String orderId, int state, @Nullable String sku);

   /**
    * 确认购买信息开始
    */
   void confirmBillingStart(@Nullable String sku, @Nullable String subPeriod, @Nullable String orderId);

   /**
    * 确认购买信息结果
    */
   void confirmBillingResult(@Nullable String sku, int resultCode, @Nullable String message, @Nullable String price, @Nullable String period, @Nullable String orderId);

   /**
    * 监听goole play购买信息（goole play返回信息）
    */
   void onPurchasesUpdated(@Nullable String skuIdList, int resultCode, @Nullable String message);

   /**
    * 跳冲VIP或者订阅界面
    */
   void gotoSubActivity(boolean success, @Nullable String errorMsg);

   /**
    * 购买界面展示
    */
   void subcriptionShow(int count, @Nullable String from, @Nullable String adFrom);

   /**
    * 购买事件点击
    */
   void subcriptionClick(@Nullable String productID, @Nullable String subPeriod);
}
