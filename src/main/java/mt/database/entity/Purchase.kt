package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * A verified store purchase kept until it is consumed or acknowledged.
 */
@Entity(tableName = "purchase_table")
class Purchase(
    @PrimaryKey
    var purchaseToken: String,
    var sku: String,
    var orderId: String?,
    var originalJson: String,
    var signature: String
)
