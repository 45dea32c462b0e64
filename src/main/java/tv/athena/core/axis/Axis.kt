package tv.athena.core.axis

/**
 *
 * 暴露的外部使用类，获取Service法点
 *
 * 通过 Axis.getService(xxx::class.java) 获取对应的服务
 *
 */

class Axis {
    companion object {

        /**
         * 根据接口来获取服务
         * @param serviceInterface 类或接口
         */

        fun <T> getService(serviceInterface: Class<T>) : T? {
            // Returns null when the service cannot be built.
            return AxisCenter.getAxisPoint(serviceInterface)
        }

    }
}
