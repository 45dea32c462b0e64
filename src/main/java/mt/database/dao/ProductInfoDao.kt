/*
 * Room access to the product_info table keyed by prodId, supporting single and batch inserts,
 * upserts, deletes and reads returned either directly or as observable LiveData.
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import mt.database.entity.ProductInfo

@Dao
abstract class ProductInfoDao {


    @Transaction
    open fun insertOrUpdate(productInfo: ProductInfo){
        // Checking and writing inside one transaction means an existing prodId becomes an update
        // instead of a duplicate insert.
        if(getProductInfo(productInfo.prodId) == null){
            insert(productInfo)
        }else{
            update(productInfo)
        }
    }

    /**
     * Batch insert; a failure on any item rolls back all items already inserted in this call.
     */
    @Transaction
    open fun insert(vararg productInfo: ProductInfo){
        for (info in productInfo) {
            insert(info)
        }
    }

    @Insert
    abstract fun insert(productInfo: ProductInfo)

    @Update
    abstract fun update(productInfo: ProductInfo)

    @Delete
    abstract fun delete(vararg productInfo: ProductInfo)

    @Query("delete from product_info where prodId = :prodId")
    abstract fun delete(prodId:String)

    /**
     * Null when prodId is absent; insertOrUpdate uses that to choose insert.
     */
    @Query("select * from product_info where prodId = :prodId")
    abstract fun getProductInfo(prodId:String):ProductInfo?

    @Query("select * from product_info")
    abstract fun getProductListSync():List<ProductInfo>

    /**
     * Room runs this off the main thread and delivers a new list whenever product_info changes.
     */
    @Query("select * from product_info")
    abstract fun getProductList():LiveData<List<ProductInfo>>

    @Query("delete from product_info")
    abstract fun deleteAll()



}
