package gs.template.edit.videoeditor.pojo;

/**
 * What the make button offers for a material: plain making, making for subscribers only, or
 * making for subscribers or after a rewarded ad (see SubscriptionModel.buttonStatus).
 */
public enum MakeButtonStatus {
    FREE,
    PAY_ONLY,
    PAY_OR_AD
}
