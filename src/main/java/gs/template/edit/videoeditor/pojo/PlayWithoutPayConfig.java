/*
 * Gson-mapped pair of int settings, ad and lockExport, each initialised to 0.
 */
package gs.template.edit.videoeditor.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlayWithoutPayConfig implements Serializable {
    @SerializedName(value = "ad")
    public int ad = 0;
    @SerializedName(value = "lockExport")
    public int lockExport = 0;
}
