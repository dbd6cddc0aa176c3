/*
 * Builds one Room database named user from the application context and shares it through a lazily
 * created, double-checked singleton.
 */
package com.mx.brivonix.mine.repository

import android.content.Context
import androidx.room.Room
import com.zm.common.BaseApplication

class UserDatabaseHelper(context:Context) {
    val userDatabase: UserDatabase

    init {
        // Room rejects queries on the main thread by default; this flag lets the DAO run there.
        userDatabase = Room.databaseBuilder(context, UserDatabase::class.java, "user")
            .allowMainThreadQueries()
            .build()
    }

    companion object {
        @Volatile
        private var instance: UserDatabaseHelper? = null

        fun getInstance(): UserDatabaseHelper {
            if (instance == null) {
                synchronized(UserDatabaseHelper::class) {
                    // Checked again inside the lock so threads that both passed the first test
                    // still create only one helper.
                    if (instance == null) {
                        instance = UserDatabaseHelper(BaseApplication.getApp())
                    }
                }
            }
            return instance!!
        }
    }
}
