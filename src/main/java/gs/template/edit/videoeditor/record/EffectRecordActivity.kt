/*
 * Runs the effect recording screen. It loads recording progress into an EffectRecordModel, asks
 * for camera and storage permissions (plus audio when taking video), and attaches
 * EffectRecordFragment only once those permissions are granted. The fragment reports each finished
 * recording through onRecordFinished, which either moves the model's index to the next
 * multiCameraInfo entry or returns the collected record data as the activity result. Record data
 * uses the key "recode_data" in three places: the incoming intent, the result intent and the saved
 * instance state. The Sly subscription opens in initViews and closes in onDestroy.
 */
package gs.template.edit.videoeditor.record

import android.Manifest
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.barlibrary.BarHide
import com.gyf.barlibrary.ImmersionBar
import gs.template.edit.R
import gs.template.edit.videoeditor.base.app.BaseActivityWrapper
import gs.template.edit.videoeditor.event.CameraBackEvent
import gs.template.edit.videoeditor.event.ClickRecordButtonEvent
import gs.template.edit.videoeditor.media.EffectRecordData
import gs.template.edit.videoeditor.pojo.InputBean
import gs.template.edit.videoeditor.pojo.MaterialItem
import gs.template.util.permission.PermissionUtils
import gs.template.util.permission.RequestPermissionHelper
import gs.template.util.widget.AppActionbar
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

@Route(path = "/MaterialCamera/record")
open class EffectRecordActivity : BaseActivityWrapper(), EffectRecordFragment.EffectRecordListener {
    /**
     * Obtained from ViewModelProviders in initData, so the same model instance survives
     * configuration changes of this activity.
     */
    private lateinit var mModel: EffectRecordModel
    private var effectRecordFragment: EffectRecordFragment? = null

    /**
     * listPos, fromFlag, from, materialItem and tabType are all filled from intent extras in
     * initData.
     */
    private var listPos = 0
    private var fromFlag: String? = null
    private var from: Int = 0
    private var materialItem: MaterialItem? = null
    private var tabType: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_effect_record
    }


    /**
     * initData must run before checkPermissionGranted because the permission list reads mModel,
     * which is lateinit until initData assigns it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        Sly.subscribe(this)
        initData(savedInstanceState)
        checkPermissionGranted()
    }

    override fun initActionbar(actionBar: AppActionbar?) {
        super.initActionbar(actionBar)
        appActionbar?.visibility = View.GONE
    }

    private fun checkPermissionGranted() {
        // A null cameraInfo or null isTakeVideo counts as video, so audio permission is requested
        // unless isTakeVideo is explicitly false.
        val needPermissions = if (mModel.cameraInfo?.isTakeVideo != false) {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        PermissionUtils.permission(false, *needPermissions)
                .callback(object : PermissionUtils.FullCallback {
                    override fun onGranted(permissionsGranted: MutableList<String>?) {
                        initView()
                    }

                    override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
                        // A null or non-empty denied list shows the settings dialog and closes the
                        // screen, while an empty list leaves the activity open with no fragment
                        // attached.
                        if (permissionsDenied?.isNotEmpty() != false) {
                            RequestPermissionHelper(this@EffectRecordActivity).showManualSettingsDialog()
                            finish()
                        }
                    }
                })
                .request()
    }

    override fun initImmersionBar(immersionBar: ImmersionBar?) {
        super.initImmersionBar(immersionBar)
        immersionBar?.hideBar(BarHide.FLAG_HIDE_BAR)?.fitsSystemWindows(false)?.transparentBar()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The key matches the intent extra, so initData restores saved state the same way it reads
        // incoming data.
        outState?.putSerializable("recode_data", mModel.getRecordData())
    }

    private fun initData(savedInstanceState: Bundle?) {
        mModel = ViewModelProviders.of(this).get(EffectRecordModel::class.java)
        intent.run {
            getSerializableExtra("input_bean").let {
                // A missing or non-InputBean extra is ignored, leaving the model's input bean
                // untouched.
                if (it is InputBean) { // 底层数据定义
                    mModel.setInputBean(it)
                }
            }

            val material = getSerializableExtra("material")
            if (material != null) {
                materialItem = material as MaterialItem
            }

            listPos = getIntExtra("list_position", 0)
            from = getIntExtra("from", 0)
            getStringExtra("tabType")?.let {
                tabType = it
            }
            if (hasExtra("source_from")) {
                fromFlag = getStringExtra("source_from")
            } else {
                // When the extra is absent, fromFlag becomes an empty string rather than null.
                fromFlag = ""
            }
            mModel.setInputResourcePath(getStringExtra("input_resource_path"))

            (getSerializableExtra("recode_data") as? EffectRecordData).let {
                // Without incoming record data, the model starts fresh with state NONE, empty
                // lists, index 0 and replaceIndex -1.
                if (it == null) {
                    mModel.getRecordState().value = RecordState.NONE
                    mModel.getVideoList().value = ArrayList()
                    mModel.getDurationList().value = ArrayList()
                    mModel.setIndex(0)
                    mModel.getShadowList().value = ArrayList()
                    mModel.setReplaceIndex(-1)
                    mModel.getFirstFrameList().value = ArrayList()
                } else {
                    mModel.getRecordState().value = RecordState.fromOrdinal(it.state)
                    mModel.getVideoList().value = it.videoList
                    mModel.getDurationList().value = it.durationList?.toMutableList() as ArrayList<Float>
                    mModel.setIndex(it.index)
                    mModel.getShadowList().value = it.shadowList
                    mModel.setReplaceIndex(it.replaceIndex)
                    mModel.getFirstFrameList().value = it.firstFrameList
                }
            }
        }

        // This runs after the intent data is applied, so after recreation the saved record data
        // overrides whatever the intent carried.
        savedInstanceState?.run {
            getSerializable("recode_data").let {
                (it as EffectRecordData).run {
                    mModel.getRecordState().value = RecordState.fromOrdinal(state)
                    mModel.getVideoList().value = videoList
                    mModel.getDurationList().value = durationList?.toMutableList() as ArrayList<Float>
                    mModel.setIndex(index)
                    mModel.getShadowList().value = shadowList
                    mModel.setReplaceIndex(replaceIndex)
                    mModel.getFirstFrameList().value = firstFrameList
                }
            }
        }
    }

    private fun initView() {
        effectRecordFragment = EffectRecordFragment()

        // A missing source_from becomes "0" for the fragment, whereas fromFlag uses an empty
        // string in the same case.
        effectRecordFragment?.sourceFrom = intent.getStringExtra("source_from") ?: "0"
        effectRecordFragment?.effectRecordListener = this

        // commitAllowingStateLoss lets the transaction go through even if the permission callback
        // arrives after the activity state was saved.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.effect_record_container, effectRecordFragment!!)
                .commitAllowingStateLoss()
    }


    override fun onRecordFinished(requestId: Int, outputPath: String?) {
        // Example: with three multiCameraInfo entries and index 1, the next index 2 is below 3, so
        // the state resets to NONE and the index becomes 2. At index 2, the next index 3 is not
        // below 3, so the data is returned with RESULT_OK. A null inputBean or multiCameraInfo
        // counts as 0, so the first recording ends the screen.
        val index = mModel.getIndex() + 1
        val inputBean = mModel.getInputBean()
        val multiCameraInfoCount = inputBean?.multiCameraInfo?.size ?: 0
        if (index < multiCameraInfoCount) {
            mModel.getRecordState().value = RecordState.NONE
            mModel.setIndex(mModel.getIndex() + 1)
        } else {
            val resultIntent = Intent()
            resultIntent.putExtra("recode_data", mModel.getRecordData())
            setResult(RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onBackPressed() {
        // The fragment handles back first. A null fragment (before permissions are granted) or a
        // true result finishes the activity, while false keeps it open.
        if (effectRecordFragment?.onBackPressed() != false) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // When finishing, the fragment's onDestroy is called directly from onPause, earlier than
        // the normal lifecycle would reach it.
        if (isFinishing) {
            effectRecordFragment?.onDestroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with Sly.subscribe in initViews, so this activity stops receiving @MessageBinding
        // events once it is destroyed.
        Sly.unSubscribe(this)
    }

    /**
     * Sly picks between the two same-named handlers by parameter type, so this one receives only
     * CameraBackEvent.
     */
    @MessageBinding
    fun onRecordButtonClick(event: CameraBackEvent) {
        materialItem?.run {

        }
    }

    @MessageBinding
    fun onRecordButtonClick(event: ClickRecordButtonEvent) {
        materialItem?.run {

        }
    }

    companion object
}
