/*
 * Declares the Room database holding the order, user, purchase, SKU-detail and product tables,
 * exposing one DAO per table. Callers get the shared instance through getInstance, which builds it
 * lazily once and reuses it afterwards.
 */
package mt.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context
import mt.database.dao.AugmentedSkuDetailsDao
import mt.database.dao.GpPurchaseDao
import mt.database.dao.OrderInfoDao
import mt.database.dao.ProductInfoDao
import mt.database.dao.PurchaseDao
import mt.database.dao.UserInfoDao
import mt.database.entity.AugmentedSkuDetails
import mt.database.entity.GpPurchase
import mt.database.entity.OrderInfo
import mt.database.entity.ProductInfo
import mt.database.entity.Purchase
import mt.database.entity.UserInfo

@Database(

    entities = [
        GpPurchase::class
        , OrderInfo::class
        , Purchase::class
        , UserInfo::class
        , AugmentedSkuDetails::class
        , ProductInfo::class],

        version = 1,

    exportSchema = false)

@TypeConverters()
abstract class LocalBillingDb: RoomDatabase() {

    // DAO abstract methods

    abstract fun orderInfoDao(): OrderInfoDao
    abstract fun userInfoDao(): UserInfoDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun gpPurchaseDao(): GpPurchaseDao
    abstract fun skuDetailsDao(): AugmentedSkuDetailsDao
    abstract fun productInfoDao():ProductInfoDao

    // Singleton and Thread-safe database builder
    companion object{

        /**
         * File name Room gives the database on disk.
         */
        private var DATABASE_NAME = "purchase_db"

        /**
         * Volatile so a thread that skips the lock still sees the reference written by another
         * thread.
         */
        @Volatile
        private var INSTANCE:LocalBillingDb? = null



        fun getInstance(context: Context):LocalBillingDb{

            // The outer check avoids locking once built; the inner check stops two threads that
            // both saw null from building two databases.
            if(INSTANCE == null){
                synchronized(this){

                    if(INSTANCE == null){

                        // The application context keeps the singleton from holding on to an
                        // Activity or other short-lived context.
                        val appContext = context.applicationContext
                        INSTANCE = buildDatabase(appContext)

                    }
                }
            }
            return INSTANCE!!
        }

        private fun buildDatabase(appContext: Context): LocalBillingDb {
            return Room.databaseBuilder(appContext, LocalBillingDb::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()    // recreate the database when no migration is available
                .build()
        }


    }
}
