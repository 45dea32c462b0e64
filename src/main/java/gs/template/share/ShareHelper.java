package gs.template.share;

/**
 * 分享相关工具类
 */
public class ShareHelper {
}
