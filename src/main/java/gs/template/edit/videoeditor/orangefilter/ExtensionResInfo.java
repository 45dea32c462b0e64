/*
 * Serializable record of one extension resource: the url to fetch, a type that chooses how
 * PlayInfoLoader handles it, and a savePath relative to the loader's dirPath.
 */
package gs.template.edit.videoeditor.orangefilter;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class ExtensionResInfo implements Serializable {

	public static final String ExtensionResInfo_VIDEODTO = "VideoDto";
	public static final String ExtensionResInfo_ASSECTS = "assets";
	public static final String ExtensionResInfo_WEB = "web";

	public String url;
	public String type;
	public String savePath;
}
