/*
 * Room access to the user_info table keyed by hdid, giving upsert, batch insert, deletes and reads
 * either synchronously or as LiveData.
 */
package mt.database.dao

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import mt.database.entity.UserInfo

@Dao
abstract class UserInfoDao {

    @Transaction
    open fun insertOrUpdate(userInfo:UserInfo){
        // Runs inside one transaction so the null check and the following write see the same table
        // state.
        if(getUserInfo(userInfo.hdid) == null){
            insert(userInfo)
        }else{
            update(userInfo)
        }
    }

    /**
     * All items are inserted in one transaction, so any failure undoes the whole batch.
     */
    @Transaction
    open fun insert(vararg userInfo: UserInfo){
        for (info in userInfo) {
            insert(info)
        }
    }

    @Insert
    abstract fun insert(userInfo: UserInfo)

    @Update
    abstract fun update(userInfo: UserInfo)

    @Delete
    abstract fun delete(vararg userInfo: UserInfo)

    @Query("delete from user_info where hdid = :hdid")
    abstract fun delete(hdid:String)


    /**
     * Null means no row for this hdid, which sends insertOrUpdate to insert.
     */
    @Query("select * from user_info where hdid = :hdid")
    abstract fun getUserInfo(hdid:String):UserInfo?


    @Query("select * from user_info")
    abstract fun getUserInfo():LiveData<List<UserInfo>>

    /**
     * Removes every row; LiveData observers of user_info then receive an empty list.
     */
    @Query("delete from user_info")
    abstract fun deleteAll()

}
