package gs.template.util.image

import com.bumptech.glide.RequestBuilder

/**
 * A Glide request builder together with the place (from) its image is shown; -1 = none given.
 */
class RequestBuilderWrapper<T>(val requestBuilder: RequestBuilder<T>, val from: Int) {
    constructor(requestBuilder: RequestBuilder<T>) : this(requestBuilder, -1)
}
