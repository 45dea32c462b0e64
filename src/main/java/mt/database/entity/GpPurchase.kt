package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The paid state of one Play sku: payed is true only once a verified purchase of it is granted.
 */
@Entity(tableName = "gp_purchase")
class GpPurchase(
    @PrimaryKey
    var sku: String,
    var type: String,
    var payed: Boolean
)
