package gs.template.share;

/**
 * share config
 */
public final class ShareConfig {
}
