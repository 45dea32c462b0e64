/*
 * Holds the settings of one right-side title bar button as public fields, and @Keep keeps them
 * from being removed or renamed by code shrinking. CommonTitleFragment.setRightButton reads img,
 * title and color, and prefers img.
 */
package gs.template.webview.title;

import android.support.annotation.Keep;

@Keep
public class RightBtnInfo {
    public boolean enable = true;
    public boolean hidden = false;
    public boolean changeColor = false;
    public int identifier;
    public int icon;
    public int color;
    public String title;
    public String img;
    public String style;
    public String badge;
    public boolean selected;
    public boolean selectable;
    public int width;
    public int rightBarItemImgStyle;
    public String textColor;

    public static String STYLE_TASK = "task";
    public static String STYLE_TASK_DEFAULT = "task_default";

    @Override
    public String toString() {
        // Lists only some fields; enable, hidden, color, width and the other styling fields are
        // left out.
        return "[ identifier = " + identifier + ", icon = " + icon + ", title = " + title + ", badge = " + badge +
                ", selected =" + selected + ", selectable =" + selectable + ", img =" + img + ", stype" + style + "]";
    }
}
