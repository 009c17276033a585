/*
 * Keeps a single shared Room database named purchase_db, with data-access objects for products,
 * subscriptions and purchases. getInstance builds it on the first call and returns that same
 * instance afterwards.
 */
package com.elratra.app.pocketthesaurus.billing.billingrepo.localdb

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.ProductDao
import dao.PurchaseDao
import dao.SubscriptionDao

/**
 * Local db to persist billing states.
 */
abstract class LocalBillingDb : RoomDatabase() {
    abstract fun productDao(): ProductDao
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun purchaseDao(): PurchaseDao

    companion object {

        @Volatile
        private var instance: LocalBillingDb? = null

        fun getInstance(context: Context): LocalBillingDb {
            // The unlocked read is fast once the database is built; the second check inside the
            // lock stops two threads that both saw null from each building one.
            return instance ?: synchronized(lock = this) {
                instance ?: buildDatabase(context = context.applicationContext).also {
                    instance = it
                }
            }
        }

        private fun buildDatabase(context: Context): LocalBillingDb {
            return Room.databaseBuilder(
                context,
                LocalBillingDb::class.java,
                "purchase_db"
            ).e().build()
        }
    }
}
