package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * One product offered on the subscription page: the store's details (originalJson and the fields
 * read from it) joined with the app's own flags (canPurchase, consumables, discount, isDefault,
 * payType).
 */
@Entity(tableName = "augmented_sku_details")
class AugmentedSkuDetails(
    @PrimaryKey
    var sku: String,
    var type: String?,
    var price: String?,
    var title: String?,
    var description: String?,
    var currency: String?,
    var discount: String?,
    var originalJson: String?,
    var payType: String?,
    var canPurchase: Boolean,
    var consumables: Boolean,
    var isDefault: Boolean
)
