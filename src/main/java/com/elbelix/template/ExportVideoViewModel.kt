/*
 * Runs a video export and decides whether a reward dialog should be shown. export hands the filter
 * session and config to ExportVideoHandle and turns its callbacks into LiveData, keeping the
 * current Disposable so cancel and onCleared can stop the export. shouldShowRewardDialog compares
 * a stored last option and show counter with the remote reward config, and only updateReward
 * changes those values.
 */
package com.elbelix.template

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.ycloud.gpuimagefilter.filter.PlayerFilterSessionWrapper
import gs.template.edit.videoeditor.bean.VideoExportBean
import gs.template.edit.videoeditor.export.ExportCallback
import gs.template.edit.videoeditor.export.ExportVideoHandle
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.AppConfigHelper
import gs.template.util.pref.SharedPrefUtils
import io.reactivex.disposables.Disposable
import mt.service.ad.ADRewardConfig
import mt.service.ad.IADService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.util.AppGlobals

/**
 * A simple [ViewModel] subclass.
 */
class ExportVideoViewModel : ViewModel() {
    /**
     * Set to true in onSuccess and false in onFailure; postValue lets the callbacks set it from
     * any thread.
     */
    val exportResult = MutableLiveData<Boolean>()
    val progressLiveData = MutableLiveData<Int>()
    val videoPathLiveData = MutableLiveData<String>()
    private var disposable: Disposable? = null
    private val exporter = ExportVideoHandle(AppGlobals.getAppContext())

    private val PREF_REWARD_SHOWTIMES = "PREF_REWARD_SHOWTIMES"

    /**
     * Read with a default of true, so the positive config applies until updateReward stores false.
     */
    private val PREF_REWARD_LAST_OPTION = "PREF_REWARD_LAST_OPTION"

    override fun onCleared() {
        super.onCleared()
        cancel()
    }


    fun export(filter: PlayerFilterSessionWrapper, config: VideoExportBean) {
        Logger.i("ExportVideoViewModel", "export config=$config")

        exporter.export(filter, config, object : ExportCallback<String>() {
            override fun onProgress(pro: Int) {
                super.onProgress(pro)
                Logger.i("ExportVideoViewModel", "onProgress $pro")
                progressLiveData.postValue(pro)
            }

            override fun onFailure(e: Throwable?) {
                exportResult.postValue(false)
                Logger.e("ExportVideoViewModel", "onFailure ", e)
            }

            override fun onSuccess(t: String?) {
                exportResult.postValue(true)
                // Posts the destination path requested in config, not the value passed to
                // onSuccess.
                videoPathLiveData.postValue(config.dstPath)
                Logger.i("ExportVideoViewModel", "export success $t")
            }

            override fun onSubscribe(d: Disposable) {
                // Disposes any earlier export's subscription before keeping this one, so a second
                // export call stops the first.
                disposable?.dispose()
                disposable = d
            }

        }, AudioProcessLogger)
    }

    fun export(exportConfig: ExportParams) {
        export(exportConfig.filter, exportConfig.config)
    }

    fun cancel() {
        Logger.i("ExportVideoViewModel", "cancel ")
        disposable?.dispose()
    }

    /**
     * Returns false unless the material needs a watermark, the ad service exists, canShowAD(4) is
     * true and the remote reward config parses; otherwise it applies the rule of the stored last
     * option.
     */
    fun shouldShowRewardDialog(material: MaterialItem): Boolean {
        if (!material.needWatermark()) return false
        val iadService = Axis.getService(IADService::class.java)
        iadService?.canShowAD(4)?.let {
            if (!it) return false
            val config: ADRewardConfig = AppConfigHelper.getObject(
                "shell_ad_reward_config",
                null,
                ADRewardConfig::class.java
            ) ?: return false

            val isLastRewardOptionPositive = SharedPrefUtils.getBoolean(PREF_REWARD_LAST_OPTION, true)
            val showTimes = SharedPrefUtils.getInt(PREF_REWARD_SHOWTIMES, 0)
            // A negative limit means always show, zero means never show
            return if (isLastRewardOptionPositive) {
                // A negative limit always shows and zero never does; otherwise, with interval i
                // and limit L, counter n must be a multiple of i+1 with n/(i+1) < L. With i=2 and
                // L=3, n=0, 3 and 6 show, n=1 and 2 do not, and n=9 stops since 3<3 is false.
                config.positive.showTimes < 0 || config.positive.showTimes != 0 && showTimes.let {
                    showTimes % (config.positive.interval + 1)== 0 &&  showTimes / (config.positive.interval + 1) < config.positive.showTimes
                }
            } else {
                config.negative.showTimes < 0 || config.negative.showTimes != 0 && showTimes.let {
                    showTimes % (config.negative.interval + 1)== 0 &&  showTimes / (config.negative.interval + 1) < config.negative.showTimes
                }
            }
        } ?: let {
            // Reached when the ad service is missing or canShowAD returns null.
            return false
        }
    }

    fun updateReward(isLastRewardOptionPositive: Boolean) {
        val oldIsLastRewardOptionPositive =
            SharedPrefUtils.getBoolean(PREF_REWARD_LAST_OPTION, true)
        // A changed option restarts the counter at 1, so with interval 2 the new option first
        // shows again at counter 3.
        if (oldIsLastRewardOptionPositive != isLastRewardOptionPositive) {
            SharedPrefUtils.put(PREF_REWARD_SHOWTIMES, 1)
        } else {
            SharedPrefUtils.put(PREF_REWARD_SHOWTIMES, SharedPrefUtils.getInt(PREF_REWARD_SHOWTIMES, 0).plus(1))
        }
        SharedPrefUtils.put(PREF_REWARD_LAST_OPTION, isLastRewardOptionPositive)
    }

    companion object {
        private const val TAG = "ExportVideoViewModel"
    }
}
