/*
 * Declares health-data operations that upload sleep, step and heart-rate readings and fetch sleep,
 * heart-rate and step summaries. No method returns a value directly. Each result arrives later
 * through the AppCallback typed with its response model, and both upload methods report back with
 * HealthSyncApi.
 */
package com.prinero.data.datasource

import com.prinero.data.callback.AppCallback
import com.prinero.data.data.health.BSHeartRateData
import com.prinero.data.data.health.HealthFourWeekStepApi
import com.prinero.data.data.health.HealthHeartRateApi
import com.prinero.data.data.health.HealthSleepDetailApi
import com.prinero.data.data.health.HealthSleepHistoryApi
import com.prinero.data.data.health.HealthStepApi
import com.prinero.data.data.health.HealthSyncApi
import com.prinero.data.data.health.HealthSyncSleepApi

import java.util.ArrayList

interface IHealthDataSource {

    fun syncSleep(data: HealthSyncSleepApi, callback: AppCallback<HealthSyncApi>)
    fun getUserSleepDetail(callback: AppCallback<HealthSleepDetailApi>)
    fun getUserSleepHistory(callback: AppCallback<HealthSleepHistoryApi>)
    /**
     * Sends one step count together with a list of heart-rate samples in a single call.
     */
    fun syncStepAndHeart(step:Int,hearts: ArrayList<BSHeartRateData>,callback: AppCallback<HealthSyncApi>)
    fun getUserHeart(callback: AppCallback<HealthHeartRateApi>)
    fun getUserStepFourWeek(callback: AppCallback<HealthFourWeekStepApi>)
    fun getUserWeekStep(callback: AppCallback<HealthStepApi>)
}
