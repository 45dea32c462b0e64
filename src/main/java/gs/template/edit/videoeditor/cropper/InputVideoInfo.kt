/*
 * Holds one input media item's path, duration, size, decoder and audio flags and a clip map, and
 * orders items by duration so lists of inputs can be sorted shortest first.
 */
package gs.template.edit.videoeditor.cropper

import java.util.HashMap
import java.util.LinkedHashMap

data class InputVideoInfo(
    var path: String,
    var duration: Long,
    val enableDecorder:Boolean,
    val removeAudio:Boolean,
    val width : Int,
    val height:Int,
    val clipMap:HashMap<Int,Long>,
    val type: SmartClipVideoTask.InputMediaType) : Cloneable,Comparable<InputVideoInfo>{
    constructor(path: String,enableDecorder:Boolean,removeAudio: Boolean,duration: Long,width: Int,height: Int,type: SmartClipVideoTask.InputMediaType) : this(path,duration,enableDecorder,removeAudio,
        width,height,LinkedHashMap<Int,Long>(),type)
    /**
     * Shallow copy via Object.clone, so the copy shares the same clipMap instance with the
     * original.
     */
    override fun clone(): InputVideoInfo {
        return super.clone() as InputVideoInfo
    }
    /**
     * Orders by duration alone; equal durations compare as 0 whatever the paths.
     */
    override fun compareTo(other: InputVideoInfo): Int {
        if(duration > other.duration){
            return 1
        }else if(duration == other.duration){
            return 0
        }else{
            return -1
        }
    }

    override fun toString(): String {
        return "InputVideoInfo(path='$path', duration=$duration)"
    }
}
