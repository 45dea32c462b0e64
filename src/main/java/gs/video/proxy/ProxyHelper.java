package gs.video.proxy;

public class ProxyHelper {
}
