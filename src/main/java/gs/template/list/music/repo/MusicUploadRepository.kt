package gs.template.list.music.repo

import android.util.Base64
import com.google.gson.Gson
import gs.template.common.network.metrics.BaseDataRepository
import gs.template.common.network.metrics.EnvHost
import gs.template.common.network.metrics.UriProvider
import gs.template.list.music.ui.VideoUploadApi
import io.reactivex.Observable
import java.io.File

/**
 * Uploads the user's songs (VideoUploadApi): the attachment's dataInfo is JSON with the song's name, singer, length
 * and file (name and Base64 content).
 */
object MusicUploadRepository : BaseDataRepository<VideoUploadApi>() {
    /**
     * Attachment type of a song.
     */
    private const val TYPE_MUSIC = 2

    override fun getEnvHost(): EnvHost = UriProvider.MATERIAL_ENV

    override fun getType(): Class<VideoUploadApi> = VideoUploadApi::class.java

    /**
     * Emits true when the server took the song (code 0).
     */
    fun uploadMusic(music: MusicStoreInfoData): Observable<Boolean> = Observable.fromCallable {
        val file = File(music.musicPath)
        Gson().toJson(mapOf("name" to music.name, "singer" to music.singer, "musicDuration" to music.musicDuration,
                "fileName" to file.name, "content" to Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)))
    }.flatMap { api.uploadAttachment(TYPE_MUSIC, it) }.map { it.code == 0 }
}
