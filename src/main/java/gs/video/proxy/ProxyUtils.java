package gs.video.proxy;

public final class ProxyUtils {
}
