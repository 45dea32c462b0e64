/*
 * A Room entity for table order_info, with orderId as its only column and primary key.
 */
package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "order_info")
class OrderInfo(
    @PrimaryKey
    var orderId: String
)
