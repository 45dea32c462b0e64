/*
 * Copies billing-library purchases into entity rows (token, sku, orderId, JSON, signature) and
 * removes them by token. A purchase object is all a caller needs for either step.
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import mt.database.entity.Purchase

/**
 * Verified store purchases not yet consumed or acknowledged, keyed by purchase token.
 */
@Dao
abstract class PurchaseDao {

    @Query("SELECT * FROM purchase_table")
    abstract fun getPurchases(): LiveData<List<Purchase>>

    /**
     * The token is the primary key, so storing the same purchase twice leaves a single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertAll(vararg purchases: Purchase)

    @Query("DELETE FROM purchase_table WHERE purchaseToken = :purchaseToken")
    abstract fun deleteByToken(purchaseToken: String)

    @Transaction
    open fun insert(vararg purchases: com.android.billingclient.api.Purchase) {
        // All purchases go in one insertAll call inside the transaction. An empty vararg writes
        // nothing.
        insertAll(*purchases.map { Purchase(it.purchaseToken, it.sku, it.orderId, it.originalJson, it.signature) }.toTypedArray())
    }

    /**
     * Only the token is read, so any purchase with the same token removes the row.
     */
    fun delete(purchase: com.android.billingclient.api.Purchase) = deleteByToken(purchase.purchaseToken)
}
