package tv.athena.annotation

/**
 * Marks a subscriber method that receives a posted message. SlyBridge looks for it at run time;
 * the delivery itself goes through the subscriber's `<Class>$$SlyBinder`.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding
