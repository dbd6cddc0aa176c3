// Stands in for the app's API server (its backend cannot be had): an in-process JDK HTTP server on 127.0.0.1
// with in-memory users, tokens, SMS codes, coin rewards, notices, switches, devices and the ad configuration.
// Answers the envelope {"code","msg","data"}; bodies are form-encoded, query (GET) or JSON.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object ApiServer {
    @Volatile var reviewState: Int = 0
    @Volatile var auroraState: String = "1"
    @Volatile var blacklisted: Boolean = false

    private class User(val id: Int, var token: String, val inviteCode: String) {
        var name = ""; var phone: String? = null; var wx: String? = null; var withdrawOpenid: String? = null
        var coin = 0; var real = 0; var deleted = false; var needBindPhone = false; var invitedBy: Int? = null
        val tasks = HashSet<Int>(); val claimed = HashSet<Int>()
        fun json(): Map<String, Any?> = linkedMapOf(
            "avatar" to "", "balance" to coin / 10000f, "coin" to coin, "deleted" to (if (deleted) 1 else 0), "id" to id,
            "invitation_code" to inviteCode, "is_real" to real, "nick_name" to name, "phone" to phone, "token" to token,
            "wx" to wx, "need_bind_phone" to needBindPhone, "withdraw_openid" to withdrawOpenid)
    }

    private class Notice(val id: Int, val showId: Int, val start: String, val end: String, val h5: String?,
                         val coin: Int?, val adType: Int?, val image: Boolean)

    private class Device(val udi: String, val qid: String) { var starts = 0 }
    private class Req(val p: Map<String, String>, val auth: String?)
    private class Fail(val code: Int, msg: String, val data: Any? = null) : Exception(msg)

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val rnd = SecureRandom()
    private val users = ArrayList<User>()
    private val codes = HashMap<String, String>()
    private val lastSent = HashMap<String, String>()
    private val devices = HashMap<String, Device>()
    private val cids = HashMap<String, Map<String, String>>()
    private val notices = ArrayList<Notice>()
    private val counts = HashMap<String, Int>()
    private var base: String? = null

    /** Task rewards by task id (43 = widget added to the home screen). */
    private val TASKS = mapOf(43 to 100)
    private val COMPETITORS = mapOf(
        "act_list" to listOf("com.example.walkreward", "com.example.stepcoin", "com.example.gamebox"),
        "en_list" to mapOf("com.example.gamebox" to listOf("com.example.gamebox.MainActivity")))
    private val POSITIONS = listOf(
        pos("in_kaiping", "zm", "splash"), pos("in_notice_video", "zm", "video"), pos("in_game_video", "zm", "video"),
        pos("in_jingcai_video2", "zm", "video"), pos("in_game_chaping", "zm", "interstitial", ext = mapOf("rate" to "30")),
        pos("in_notice_dialog", "baidu", "feed", "2"), pos("in_game_dialog", "zm", "feed", "1", mapOf("rate" to "30")),
        pos("in_task_native", "ks", "ks_native", "1"))

    private fun pos(name: String, ssp: String, kind: String, preload: String? = null, ext: Map<String, String> = emptyMap()) =
        linkedMapOf("name" to name, "posid" to if (ssp == "ks") "9000000" else "${ssp}_${name.removePrefix("in_")}", "ssp_name" to ssp, "kind" to kind,
            "style" to 1, "preload" to preload, "preapply" to preload?.let { 1 },
            "adtype" to listOf("splash", "interstitial", "video", "feed", "ks_native").indexOf(kind) + 1,
            "scripts" to "show", "extend" to ext)

    private val routes = HashMap<String, (Req) -> Any?>()
    private fun on(path: String, f: (Req) -> Any?) { routes[path] = f }

    init {
        on("/common/login/temp") { newUser().apply { name = "游客$id" }.json() }
        on("/common/send_code_check") { r ->
            val phone = r.phone(); val code = "%06d".format(rnd.nextInt(1000000))
            codes[phone] = code; lastSent[phone] = code; null }
        on("/common/login/phone") { r ->
            val phone = r.phone(); val sent = codes[phone] ?: throw Fail(1, "请先获取验证码")
            if (sent != r.str("code")) throw Fail(1, "验证码错误")
            codes.remove(phone)
            (users.find { it.phone == phone } ?: newUser().apply { this.phone = phone; real = 1; name = "用户" + phone.takeLast(4) }).json() }
        on("/common/login/wx") { r ->
            val open = r.str("open_id"); r.str("access_token")
            val u = users.find { it.wx == open } ?: newUser().apply { wx = open; real = 1; name = "微信用户$id" }
            if (u.needBindPhone && !u.deleted) throw Fail(1000, "请先绑定手机号", u.json())
            u.json() }
        on("/common/bind/wx") { r ->
            val u = r.user(); val open = r.str("open_id"); r.str("access_token")
            if (users.any { it !== u && it.wx == open && !it.deleted }) throw Fail(1, "该微信已绑定其他账号")
            u.wx = open; u.withdrawOpenid = open; u.json() }
        on("/user") { r -> r.user().json() }
        on("/common/refresh") { r -> r.user().json() } // renewed in place: the token the app holds stays valid
        on("/userInvitation/invitationOtherUser") { r ->
            val u = r.user(); val code = r.str("invitation_code")
            val other = users.find { it.inviteCode == code } ?: throw Fail(1, "邀请码不存在")
            if (other === u) throw Fail(1, "不能填写自己的邀请码")
            if (u.invitedBy != null) throw Fail(1, "已填写过邀请码")
            u.invitedBy = other.id; null }
        on("/bddTask/finishTask") { r ->
            val u = r.user(); val id = r.int("id"); val coin = TASKS[id] ?: throw Fail(1, "任务不存在")
            if (!u.tasks.add(id)) throw Fail(1, "任务已完成")
            u.coin += coin; mapOf("coin" to coin) }
        on("/shareQrcode/getData") { r ->
            val code = r.user().inviteCode
            mapOf("invitation_code" to code, "url" to "$base/share?code=$code", "qrcode" to "$base/img/qrcode.png?code=$code") }
        on("/common/huawei/switchStatus") { mapOf("state" to reviewState) }
        on("/common/push/aurora_state") { mapOf("state" to auroraState) }
        on("/common/push/cid_upload") { r -> cids[r.device().udi] = r.p.filterKeys { it.endsWith("_cid") }; null }
        on("/common/getAsyncTime") { r ->
            val brand = dec(r.str("device_brand")).lowercase()
            val (start, minutes) = when (brand) {
                "huawei", "honor" -> "09:00:00" to 30; "xiaomi", "redmi" -> "08:30:00" to 20
                "oppo", "vivo", "realme", "oneplus" -> "08:00:00" to 15; else -> "08:00:00" to 10 }
            mapOf("device_brand" to brand, "start_time" to start, "end_time" to "22:00:00", "interval" to minutes) }
        on("/common/jp") { COMPETITORS }
        on("/common/device/register") { r ->
            val d = Device(hex(16), r.p["qid"]?.ifEmpty { null } ?: "default")
                .let { d -> r.p["android_id"]?.ifEmpty { null }?.let { devices.getOrPut(it) { d } } ?: d.also { devices[it.udi] = it } }
            mapOf("udi" to d.udi, "qid" to d.qid) }
        on("/common/startapp") { r -> r.device().starts++; null }
        on("/common/notify/list") { notices.sortedBy { it.start }.map { noticeJson(it) } }
        on("/common/notify/click") { r -> r.notice("id"); null }
        on("/common/notify/reward") { r ->
            val u = r.user(); val n = r.notice("notify_id")
            if (!u.claimed.add(n.showId)) throw Fail(1, "奖励已领取")
            val amount = n.coin ?: r.p["coin"]?.toIntOrNull() ?: 0
            u.coin += amount; mapOf("amount" to amount) }
        on("/common/ad/config") { mapOf("black" to blacklisted, "positions" to POSITIONS) }
        for (game in listOf("plane", "jump", "fankuai")) {
            on("/$game/win", reward(1)); on("/$game/ad_view", reward(2))
        }
    }

    /** Coins for a passed level: 10 + level * 2, doubled after an ad view; added to the caller's balance. */
    private fun reward(times: Int): (Req) -> Any? = { r ->
        val u = r.user(); val level = r.int("level")
        if (level < 1) throw Fail(1, "关卡错误")
        val coin = (10 + level * 2) * times
        u.coin += coin; mapOf("coin" to coin) }

    private fun noticeJson(n: Notice) = linkedMapOf(
        "background_img" to (if (n.image) "$base/img/notice.png" else null), "id" to n.id, "show_end_time" to n.end,
        "show_id" to n.showId, "show_start_time" to n.start, "h5_url" to n.h5, "coin" to n.coin, "ad_type" to n.adType)

    private fun Req.str(k: String) = p[k]?.takeIf { it.isNotEmpty() } ?: throw Fail(1, "缺少参数 $k")
    private fun Req.int(k: String) = str(k).toIntOrNull() ?: throw Fail(1, "参数错误 $k")
    private fun Req.phone() = str("phone").also { if (!Regex("1\\d{10}").matches(it)) throw Fail(1, "手机号格式错误") }
    private fun Req.user() = find(auth) ?: throw Fail(401, "登录已失效，请重新登录")
    private fun Req.device() = str("udi").let { udi -> devices.values.find { it.udi == udi } ?: throw Fail(1, "设备未注册") }
    private fun Req.notice(idKey: String): Notice {
        val id = int(idKey); val show = int("show_id")
        return notices.find { it.id == id && it.showId == show } ?: throw Fail(1, "通知不存在")
    }

    private fun find(auth: String?): User? =
        auth?.trim()?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }?.let { t -> users.find { it.token == t } }

    private fun hex(bytes: Int) = ByteArray(bytes).also { rnd.nextBytes(it) }.joinToString("") { "%02x".format(it) }
    private fun newToken(): String = hex(20)
    private fun newUser(): User {
        var code: String
        do { code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(32)] }.joinToString("") }
        while (users.any { it.inviteCode == code })
        return User(users.size + 1, newToken(), code).also { users += it }
    }

    private fun dec(s: String): String = URLDecoder.decode(s, "UTF-8")
    private fun form(s: String?, p: MutableMap<String, String>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        val i = it.indexOf('=')
        if (i < 0) p[dec(it)] = "" else p[dec(it.substring(0, i))] = dec(it.substring(i + 1))
    }

    private fun parse(ex: HttpExchange): Req {
        val p = HashMap<String, String>()
        form(ex.requestURI.rawQuery, p)
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (body.startsWith("{")) JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) ->
            if (!v.isJsonNull) p[k] = if (v.isJsonPrimitive) v.asString else v.toString()
        } else form(body, p)
        return Req(p, ex.requestHeaders.getFirst("Authorization"))
    }

    private val png: ByteArray by lazy {
        val img = BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 96) for (y in 0 until 48) img.setRGB(x, y, if (y in 18..29) 0xFFD54F else 0xE53935)
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        var status = 200
        var type = "application/json; charset=utf-8"
        val body = try {
            val req = parse(ex)
            synchronized(this) {
                counts[path] = (counts[path] ?: 0) + 1
                val route = routes[path]
                when {
                    path.startsWith("/img/") && path.endsWith(".png") -> { type = "image/png"; png }
                    route == null -> { status = 404; envelope(404, "not found", null) }
                    else -> try { envelope(0, "ok", route(req)) } catch (f: Fail) { envelope(f.code, f.message, f.data) }
                }
            }
        } catch (e: Exception) { status = 500; envelope(500, e.toString(), null) }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun envelope(code: Int, msg: String?, data: Any?) =
        gson.toJson(linkedMapOf("code" to code, "msg" to msg, "data" to data)).toByteArray(Charsets.UTF_8)

    /** Starts the server once per JVM, sets System property `api.base` to its URL and returns it. */
    @Synchronized fun start(): String {
        val url = base ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).let { srv ->
            srv.createContext("/") { handle(it) }
            srv.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-server").apply { isDaemon = true } }
            Thread { srv.start() }.apply { isDaemon = true; start(); join() } // dispatcher thread inherits daemon
            "http://127.0.0.1:${srv.address.port}"
        }
        base = url
        System.setProperty("api.base", url)
        return url
    }

    /** The SMS code last sent to [phone]. */
    @Synchronized fun sentCode(phone: String): String? = lastSent[phone]

    @Synchronized fun addWxUser(openId: String, needBindPhone: Boolean = false, deleted: Boolean = false,
                                withdrawOpenid: String? = openId) {
        (users.find { it.wx == openId } ?: newUser()).apply {
            wx = openId; real = 1; name = "微信用户$id"
            this.needBindPhone = needBindPhone; this.deleted = deleted; this.withdrawOpenid = withdrawOpenid
        }
    }

    /** Adds (or replaces) a notice; [start]/[end] are times of day "HH:mm:ss". */
    @Synchronized fun addNotice(id: Int, showId: Int, start: String, end: String, h5Url: String?, coin: Int?,
                                adType: Int?, withImage: Boolean = false) {
        notices.removeAll { it.id == id && it.showId == showId }
        notices += Notice(id, showId, start, end, h5Url, coin, adType, withImage)
    }

    /** Requests received for [path]. */
    @Synchronized fun count(path: String): Int = counts[path] ?: 0

    /** A user's state (the /user fields plus "invited_by"), by token (with or without "Bearer "). */
    @Synchronized fun userByToken(token: String): Map<String, Any?>? =
        find(token)?.let { it.json() + ("invited_by" to it.invitedBy) }
}
