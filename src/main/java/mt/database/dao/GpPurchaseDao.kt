/*
 * A Room DAO for gp_purchase, with one row per sku as primary key. insertOrUpdate uses REPLACE, so
 * writing a sku that is already stored replaces its row, and getById gives null for an unknown
 * sku.
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import mt.database.entity.GpPurchase

@Dao
abstract class GpPurchaseDao {

    @Query("SELECT * FROM gp_purchase")
    abstract fun getPurchases(): LiveData<List<GpPurchase>>

    @Query("SELECT * FROM gp_purchase WHERE sku = :sku")
    abstract fun getById(sku: String): GpPurchase?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdate(gpPurchase: GpPurchase)

    /**
     * Room deletes by matching the primary key, so only sku has to match.
     */
    @Delete
    abstract fun delete(gpPurchase: GpPurchase)
}
