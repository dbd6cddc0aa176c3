package com.mx.dorvara.repository

import android.os.Build
import com.zm.common.Kue
import configs.getSp
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import server.ApiServer
import utils.await

/** MainRepository against the server. */
@RunWith(RobolectricTestRunner::class)
class MainRepositoryTest {
    @Before
    fun setUp() {
        ApiServer.start()
    }

    @Test
    fun pushSwitchAndTokenRefresh() {
        // The server's aurora state decides the push switch, and getToken answers true while it is
        // "1".
        ApiServer.auroraState = "1"
        assertTrue(MainRepository.getJGSwitch().let { live -> await { live.value } })
        ApiServer.auroraState = "0"
        assertFalse(MainRepository.getJGSwitch().let { live -> await { live.value } })
        ApiServer.auroraState = "1"
        assertTrue(MainRepository.getToken().let { live -> await { live.value } })
    }

    @Test
    fun asyncTimeByBrandNullOnErrorCode() {
        assertEquals(Build.MANUFACTURER.lowercase(), MainRepository.getAsyTime()!!.device_brand)
        // With an empty manufacturer and brand the server answers with an error code, and the
        // result is null.
        ShadowBuild.setManufacturer("")
        ShadowBuild.setBrand("")
        assertNull(MainRepository.getAsyTime())
    }

    @Test
    fun competitorsAndCidUpload() {
        assertTrue(MainRepository.postCompetitor()!!["act_list"] is List<*>)
        // commit() writes now, so uploadCID() reads the cid it has just stored.
        Kue.kue.getSp().edit().putString("GETUI_CID", "g1").commit()
        val uploads = ApiServer.count("/common/push/cid_upload")
        MainRepository.uploadCID()
        // The upload is asynchronous. takeIf keeps the wait going until the count has risen by
        // exactly one.
        await { (ApiServer.count("/common/push/cid_upload") == uploads + 1).takeIf { it } }
    }

    @Test
    fun jsonToListReadsData() {
        val tabs = MainRepository.jsonToList("""{"data":[{"name":"游戏","path":"/app/index"},{"name":"任务","path":"/task/index"}]}""")!!
        assertEquals(listOf("/app/index", "/task/index"), tabs.map { it.path })
        // Text with no "data" array throws JSONException; the result is not null.
        assertThrows(JSONException::class.java) { MainRepository.jsonToList("""{"code":0}""") }
    }
}
