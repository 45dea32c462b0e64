/*
 * Groups one empty nested marker interface for the network layer.
 */
package gs.template.common.network;

/**
 * 网络层标记接口定义
 */
public class NetworkMarkers {

    public interface Marker {
    }

}
