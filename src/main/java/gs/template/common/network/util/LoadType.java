/*
 * Tells which kind of load a data request serves.
 */
package gs.template.common.network.util;

public enum LoadType {
    FIRST_IN,//第一次加载初始化
    PULL_UP,
    PULL_DOWN,
    JUST_REFRESH
}
