/*
 * Serializable selectable option carrying display text, an image, a length and a value.
 */
package gs.template.edit.videoeditor.pojo;

import android.support.annotation.Keep;

import java.io.Serializable;

// 可选信息
@Keep
public class SelectChose implements Serializable {
    public String text;
    public String img;
    public int length;

    public String value;
}
