/*
 * Sends level results, a share-qrcode fetch and a task completion to server endpoints through the
 * shared Kue HTTP client, then maps each response. Every call sets a url, an optional data map and
 * synch = true, and hands the post or get result straight back to the caller. A null response
 * becomes null, or false for the task call. Most calls convert the body to GameCoinEntity, the
 * fankuai pair return the raw data string, and the qrcode call maps to ShareQrcodeEntity.
 */
package com.mx.brivonix.mine.repository

import com.mx.brivonix.mine.model.GameCoinEntity
import com.mx.brivonix.mine.model.ShareQrcodeEntity
import com.zm.common.Kue
import configs.get
import configs.getErrorCode
import configs.getHttp

object GameRepository {

//  标准数据格式的返回
    /**
     * 关卡通过
     */
    fun winCoin(level:Int): GameCoinEntity? {
        return Kue.kue.getHttp().post {
            url = "/plane/win"
            data = mapOf("level" to level)
            synch = true
        }?.get(GameCoinEntity::class.java)
    }

    /**
     * Same request shape and result mapping as winCoin, sent to the plane ad_view path.
     */
    fun winDoubleCoin(level:Int): GameCoinEntity? {
        return Kue.kue.getHttp().post {
            url = "/plane/ad_view"
            data = mapOf("level" to level)
            synch = true
        }?.get(GameCoinEntity::class.java)
    }



    fun jumpCoin(level:Int): GameCoinEntity? {
        return Kue.kue.getHttp().post {
            url = "/jump/win"
            data = mapOf("level" to level)
            synch = true
        }?.get(GameCoinEntity::class.java)
    }

    /**
     * Returns the response's data field unparsed, so the caller must decode it itself.
     */
    fun fankuaiWin(level:Int): String? {
        return Kue.kue.getHttp().post {
            url = "/fankuai/win"
            data = mapOf("level" to level)
            synch = true
        }?.data
    }
    fun fankuaiAdView(level:Int): String? {
        return Kue.kue.getHttp().post {
            url = "/fankuai/ad_view"
            data = mapOf("level" to level)
            synch = true
        }?.data
    }

    fun jumpDoubleCoin(level: Int): GameCoinEntity? {
        return Kue.kue.getHttp().post {
            url = "/jump/ad_view"
            data = mapOf("level" to level)
            synch = true
        }?.get(GameCoinEntity::class.java)
    }


//-------------------------------------------分享二维码----------------------------------------
    fun getShareQrcode() : ShareQrcodeEntity? {
        return Kue.kue.getHttp().get {
            url = "/shareQrcode/getData"
            synch = true
        }?.get(ShareQrcodeEntity::class.java)
    }



//------------------------------------- 任务 -----------------------------------------
    fun setWidgetToHome(): Boolean {
        // True only when a response exists and its error code is 0; a missing response compares
        // null == 0 and yields false.
        return Kue.kue.getHttp().post {
            url = "/bddTask/finishTask"
            data = mapOf("id" to 43)
            synch = true
        }?.getErrorCode() == 0
    }
}
