/*
 * Room access to the order_info table keyed by orderId, offering inserts, updates, deletes and
 * reads either synchronously or as LiveData that re-emits when the table changes.
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import mt.database.entity.OrderInfo

@Dao
abstract class OrderInfoDao {

    @Transaction
    open fun insertOrUpdate(orderInfo:OrderInfo){
        // The lookup and the write share one transaction, so an existing orderId is updated rather
        // than inserted twice.
        if(getOrderInfo(orderInfo.orderId) == null){
            insert(orderInfo)
        }else{
            update(orderInfo)
        }
    }

    /**
     * Inserts items one by one in one transaction; an exception from any insert rolls back the
     * whole batch.
     */
    @Transaction
    open fun insert(vararg orderInfo: OrderInfo){
        for (info in orderInfo) {
            insert(info)
        }
    }

    @Insert
    abstract fun insert(orderInfo: OrderInfo)

    @Update
    abstract fun update(vararg orderInfo: OrderInfo)

    @Delete
    abstract fun delete(vararg orderInfo: OrderInfo)

    @Query("delete from order_info where orderId = :orderId")
    abstract fun delete(orderId:String)


    /**
     * Returns null when no row matches, which insertOrUpdate relies on.
     */
    @Query("select * from order_info where orderId = :orderId")
    abstract fun getOrderInfo(orderId:String):OrderInfo?


    @Query("select * from order_info")
    abstract fun getOrderInfo():LiveData<List<OrderInfo>>

    @Query("select * from order_info")
    abstract fun getOrderInfoSync():List<OrderInfo>?

    @Query("delete from order_info")
    abstract fun deleteAll()

}
