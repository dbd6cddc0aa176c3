/*
 * Schedules a pair of exact alarms for each system notice loaded from SysNotifyRepository, both
 * delivered as broadcasts to SysNotifyReceiver. startWorker drops calls made within 500 ms of the
 * last accepted one, then fetches the list on a GlobalScope coroutine and passes each entity to
 * scheduleNotification. That method joins today's date with the entity's start and end times of
 * day and puts the entity, as JSON, into a start intent and an end intent. It sets the alarms only
 * when the window is non-empty and not yet over.
 */
package com.zm.module.walk.worker

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.SysNotifyReceiver
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.zm.common.BaseApplication
import data.SysNotifyEntity
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import repository.SysNotifyRepository

class SysNotifyWorkerManager(val context: Context) {

    /**
     * Zero lets the very first startWorker call through the debounce check.
     */
    private var lastRunMillis = 0L                        //上次运行时间  防抖

    // Request codes of the start and end alarms (offset by the notice's show_id)
    private val startRequestCode = 2000
    private val endRequestCode = 3000

    /**
     * Below API 23 this uses setExact; from API 23 it uses setExactAndAllowWhileIdle so the alarm
     * may still fire in Doze. A null manager sets nothing.
     */
    private fun setExactAlarm(
        alarmManager: AlarmManager?,
        triggerAtMillis: Long,
        operation: PendingIntent
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmManager?.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation)
        } else {
            alarmManager?.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                operation
            )
        }
    }

    //配置（开始结束通知）
    private fun scheduleNotification(entity: SysNotifyEntity?) {
        val mC = Calendar.getInstance()

        val day = mC[Calendar.DAY_OF_MONTH]
        val month = mC[Calendar.MONTH] + 1
        val year = mC[Calendar.YEAR]

        // Fields are unpadded and the month is one-based, e.g. Calendar month index 2 on the fifth
        // gives year-3-5, which the single-letter M and d in the formatter below accept.
        val dateTime = "$year-$month-$day"


        val intentStart = Intent(context, SysNotifyReceiver::class.java)
        intentStart.putExtra("isStart", true)
        // The entity is serialized here, before background_img is cleared below, so only the start
        // intent carries the image.
        intentStart.putExtra("entity", Gson().toJson(entity))

        // Request code 2000 plus show_id with FLAG_CANCEL_CURRENT replaces any earlier start alarm
        // intent for the same notice; a null show_id falls back to 2000.
        val piStart = PendingIntent.getBroadcast(
            AppUtils.getApp(),
            startRequestCode + (entity?.show_id ?: 0),
            intentStart, PendingIntent.FLAG_CANCEL_CURRENT,
        )


        val formatter = SimpleDateFormat("yyyy-M-d HH:mm:ss")
        // A missing or differently formatted time schedules nothing for this notice.
        val start = formatter.parse("$dateTime ${entity?.show_start_time}", ParsePosition(0)) ?: return
        val startMillis = start.time //从 format 返回的时间


        val intentEnd = Intent(context, SysNotifyReceiver::class.java)
        intentEnd.putExtra("isStart", false)
        // This mutates the caller's entity, so the end intent's JSON has an empty image.
        entity?.background_img = ""
        intentEnd.putExtra("entity", Gson().toJson(entity))

        val piEnd = PendingIntent.getBroadcast(
            BaseApplication.getApp(), endRequestCode + (entity?.show_id
                ?: 0), intentEnd, PendingIntent.FLAG_CANCEL_CURRENT,
        )

        val endTime = formatter.parse("$dateTime ${entity?.show_end_time}", ParsePosition(0)) ?: return
        val endTimeMillis = endTime.time //从 format 返回的时间


        // A window whose end is not after its start, such as 18:00 to 09:00 on the same day, is
        // dropped.
        if (startMillis >= endTimeMillis) {
            return
        }

        val currentTimeMillis = System.currentTimeMillis()
        if (endTimeMillis < currentTimeMillis) {
            return
        }

        var startTime: Long = startMillis

        // If the window has already opened, the start alarm fires now instead of at a past time; a
        // window that has already closed (above) schedules nothing.
        if (startTime <= currentTimeMillis && endTimeMillis >= currentTimeMillis) {
            startTime = System.currentTimeMillis()
        }

        val alarmManager: AlarmManager? =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        setExactAlarm(
            alarmManager, startTime, piStart

        )

        setExactAlarm(
            alarmManager, endTimeMillis, piEnd

        )

    }

    //防抖
    fun startWorker() {

        //如果500ms 内多次触发则不执行
        if (System.currentTimeMillis() - lastRunMillis < 500) return

        // Set before the fetch starts, so repeat calls within 500 ms return early even while the
        // fetch is still running.
        lastRunMillis = System.currentTimeMillis()

        GlobalScope.launch {
            //加载系统通知列表并逐个调度
            SysNotifyRepository.getSysNotifyList()?.forEach {
                scheduleNotification(it)
            }
        }

    }

}
