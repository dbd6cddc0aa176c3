/*
 * Wraps backend calls on the shared Kue HTTP client. Asynchronous calls return a new
 * MutableLiveData that the then or catch callback later fills via postValue with true or false.
 * Synchronous calls (synch = true) use the returned response directly and give null unless its
 * error code is 0 and parsing succeeds. uploadCID collects stored push client IDs and reports them
 * in one request.
 */
package com.mx.dorvara.repository

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mx.dorvara.data.HuaweiSwitchEntity
import com.mx.dorvara.data.NavTabEntity
import com.zm.common.Kue
import com.zm.common.repository.http.okhttp.HttpResponse
import configs.Constants
import configs.getErrorCode
import configs.getHttp
import configs.getSp
import data.AsyTimeEntity
import com.zm.common.util.LogUtils
import selviria.ad.json.JsonParser
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type
import java.net.URLEncoder

object MainRepository {

    /**
     * Posts true only when the parsed state field equals "1"; a null entity, a parse failure or a
     * failed request all post false.
     */
    fun getJGSwitch() : LiveData<Boolean> {
        val jgSwitch = MutableLiveData<Boolean>()
        Kue.kue.getHttp().post {
            synch = false
            url = "/common/push/aurora_state"
            then {
                try {
                    val entity: HuaweiSwitchEntity? = JsonParser.parse(it.data, HuaweiSwitchEntity::class.java)
                    jgSwitch.postValue(entity?.state == "1")
                }catch (e: Exception){
                    jgSwitch.postValue(false)
                }
            }
            catch {
                jgSwitch.postValue(false)
            }
        }

        return jgSwitch
    }

    /**
     * Reports only whether the refresh request reached then or catch; the response body is never
     * read.
     */
    fun getToken(): LiveData<Boolean> {
        val isSuc = MutableLiveData<Boolean>()
        Kue.kue.getHttp().post {
            url = "/common/refresh"
            then {
                isSuc.postValue(true)
            }
            catch {
                isSuc.postValue(false)
            }
        }
        return isSuc
    }

    /**
     * 获取异步发送规则
     */
    fun getAsyTime(): AsyTimeEntity? {
        val body = Kue.kue.getHttp().post {
            url = "/common/getAsyncTime"
            // URL-encoding an empty manufacturer string gives an empty string, so ifEmpty falls
            // back to the encoded brand.
            data = mapOf(
                "device_brand" to URLEncoder.encode(
                    Build.MANUFACTURER,
                    "UTF-8"
                ).ifEmpty { URLEncoder.encode(Build.BRAND, "UTF-8") }
            )
            synch = true
        }
        // A null body makes this comparison false, so missing responses and non-zero error codes
        // both end in null.
        if (0 == body?.getErrorCode()) {
            try {
                return JsonParser.parse(body?.data, AsyTimeEntity::class.java)
            } catch (e: Exception) {
            }
        }
        return null
    }

    /**
     * 竞品
     */
    fun postCompetitor(): Map<*, *>? {
        val response: HttpResponse? = Kue.kue.getHttp().post {
            url = "/common/jp"
            synch = true
        }
        if (0 == response?.getErrorCode()) {
            try {
                // Parsed into a raw HashMap, so callers get untyped keys and values; failures are
                // logged and null is returned.
                return JsonParser.parse(response?.data, HashMap::class.java)
            } catch (e: Exception) {
                LogUtils.error(e)
            }
        }
        return null
    }

    /**
     * JSONObject throws JSONException when str is not a JSON object or lacks a "data" key; it
     * propagates to the caller.
     */
    @Throws(JSONException::class)
    fun jsonToList(str: String): List<NavTabEntity>? {
        var list: List<NavTabEntity>?
        val gson = Gson()
        // The anonymous TypeToken keeps the List<NavTabEntity> element type so Gson builds
        // NavTabEntity items rather than maps.
        val type: Type = object : TypeToken<List<NavTabEntity>>() {}.type
        val json: String = JSONObject(str).get("data").toString()
        // as? turns a non-list result, including JSON null in data, into a null return.
        list = gson.fromJson<Any>(json, type) as? List<NavTabEntity>
        return list
    }

    /**
     * The udi entry is always sent; each vendor ID is added only when non-empty, so with none
     * stored only udi goes out.
     */
    fun uploadCID() {
        val map =  mutableMapOf<String, Any?>("udi" to Constants.UDI)
        var getTui  = Kue.kue.getSp().getString("GETUI_CID", "")
        if(!getTui.isNullOrEmpty()){
            map.put("getui_cid",getTui)
            LogUtils.tag("uploadCID").d("getui_cid:$getTui")
        }
        val oppo = Kue.kue.getSp().getString("OPPO_CID", "")
        if(!oppo.isNullOrEmpty()){
            map.put("oppo_cid",oppo)
            LogUtils.tag("uploadCID").d("oppo_cid:$oppo")
        }
        val vivo = Kue.kue.getSp().getString("VIVO_CID", "")
        if(!vivo.isNullOrEmpty()){
            map.put("vivo_cid",vivo)

            LogUtils.tag("uploadCID").d("vivo_cid:$vivo")
        }
        val huawei = Kue.kue.getSp().getString("HUAWEI_CID", "")
        if(!huawei.isNullOrEmpty()){
            map.put("huawei_cid",huawei)
            LogUtils.tag("uploadCID").d("huawei_cid:$huawei")
        }

        val xiaomi = Kue.kue.getSp().getString("XM_CID", "")
        if(!xiaomi.isNullOrEmpty()) {
            map.put("xm_cid",xiaomi)
            LogUtils.tag("uploadCID").d("xm_cid:$xiaomi")
        }
        // Results only reach the log; nothing is retried on failure.
        Kue.kue.getHttp().post {
            url = "/common/push/cid_upload"
            data = map
            then {
                LogUtils.tag("uploadCID").d("onReceiveClientId -> cid上报成功")
            }
            catch {
                LogUtils.tag("uploadCID").e( "onReceiveClientId -> clientid = 为空")
            }
        }
    }

}
