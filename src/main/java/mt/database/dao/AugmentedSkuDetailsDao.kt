/*
 * A Room DAO that builds one row per sku from three sources: the app's sku config, purchase
 * availability, and the store's SkuDetails. Each insertOrUpdate reads the row by sku, or makes a
 * default row, then sets only its own columns and writes the whole row back. They run as
 * transactions, so the read and the write are not interleaved with another update. The Google Pay
 * queries filter on payType "googlepay".
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import com.android.billingclient.api.SkuDetails
import mt.database.entity.AugmentedSkuDetails

@Dao
abstract class AugmentedSkuDetailsDao {

    /**
     * Room's LiveData emits again whenever the table changes.
     */
    fun getGooglePaySkuDetails(): LiveData<List<AugmentedSkuDetails>> = getSkuDetailsByPayType(GOOGLE_PAY)

    fun deleteGooglePayProduct() = deleteByPayType(GOOGLE_PAY)

    @Query("SELECT * FROM augmented_sku_details WHERE payType = :payType")
    abstract fun getSkuDetailsByPayType(payType: String): LiveData<List<AugmentedSkuDetails>>

    @Query("DELETE FROM augmented_sku_details WHERE payType = :payType")
    abstract fun deleteByPayType(payType: String)

    @Query("SELECT * FROM augmented_sku_details WHERE sku = :sku")
    abstract fun getById(sku: String): AugmentedSkuDetails?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(augmentedSkuDetails: AugmentedSkuDetails)

    /**
     * The app's config of a sku (from SkuConfig); the store's fields of an existing row stay.
     */
    @Transaction
    open fun insertOrUpdate(sku: String, consumables: Boolean, discount: String?, type: String, isDefault: Boolean, payType: String) {
        // A new row starts with the store columns null and canPurchase true.
        val row = getById(sku) ?: AugmentedSkuDetails(sku, type, null, null, null, null, null, null, payType, true, consumables, isDefault)
        row.consumables = consumables
        row.discount = discount
        row.type = type
        row.isDefault = isDefault
        row.payType = payType
        // REPLACE rewrites the whole row, which is why each method loads the existing row first
        // and keeps the columns it does not own.
        insert(row)
    }

    /**
     * Whether a sku can be bought now (false while it is owned).
     */
    @Transaction
    open fun insertOrUpdate(sku: String, consumables: Boolean, canPurchase: Boolean) {
        // A sku not seen before gets payType GOOGLE_PAY and isDefault false. Its type and store
        // columns stay null until config or store details arrive.
        val row = getById(sku) ?: AugmentedSkuDetails(sku, null, null, null, null, null, null, null, GOOGLE_PAY, canPurchase, consumables, false)
        row.consumables = consumables
        row.canPurchase = canPurchase
        insert(row)
    }

    /**
     * The store's details of skus; the app's flags of existing rows stay, new rows can be bought.
     */
    @Transaction
    open fun insertOrUpdate(skuDetailsList: List<SkuDetails>) {
        for (skuDetails in skuDetailsList) {
            // A new row here has canPurchase true and consumables false. An existing row keeps its
            // discount, isDefault, canPurchase and consumables.
            val row = getById(skuDetails.sku) ?: AugmentedSkuDetails(skuDetails.sku, null, null, null, null, null, null, null, GOOGLE_PAY, true, false, false)
            row.type = skuDetails.type
            row.price = skuDetails.price
            row.title = skuDetails.title
            row.description = skuDetails.description
            row.currency = skuDetails.priceCurrencyCode
            row.originalJson = skuDetails.originalJson
            // This overwrites any payType set from config. For example, a row saved with payType
            // "x" becomes "googlepay" after store details arrive.
            row.payType = GOOGLE_PAY
            insert(row)
        }
    }

    companion object {
        const val GOOGLE_PAY = "googlepay"
    }
}
