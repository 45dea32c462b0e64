/*
 * A Room entity for table product_info, with prodId as its only column and primary key.
 */
package mt.database.entity

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "product_info")
class ProductInfo(
    @PrimaryKey
    var prodId: String
)
