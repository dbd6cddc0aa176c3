/*
 * Room DAO over user_info that treats the row with online = 1 as the current user.
 */
package com.mx.brivonix.mine.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import data.UserInfoEntity

@Dao
interface UserInfoDao {

     /**
      * REPLACE overwrites a row with the same primary key instead of failing.
      */
     @Insert(onConflict = OnConflictStrategy.REPLACE)
     fun insert(userInfoEntity: UserInfoEntity)

     @Query("DELETE FROM user_info WHERE id = :uid")
     fun deleteByUid(uid : Int)


     /**
      * Null when no row is online; LIMIT 1 returns just one row if several are.
      */
     @Query("SELECT * FROM user_info WHERE online = 1 LIMIT 1")
     fun getOnlineUser() : UserInfoEntity?


    @Query("UPDATE user_info SET online = 0")
    fun setAllUserOffline()

     @Query("DELETE FROM user_info")
     fun deleteAll()

}
