/*
 * Room database at schema version 1 whose only table is UserInfoEntity, reached through
 * UserInfoDao.
 */
package com.mx.brivonix.mine.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import data.UserInfoEntity

@Database(entities = [UserInfoEntity::class], version = 1)
abstract class UserDatabase : RoomDatabase() {
    abstract fun userInfoDao():UserInfoDao
}
