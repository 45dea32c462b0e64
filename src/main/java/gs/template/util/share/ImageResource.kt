package gs.template.util.share

/**
 * An image on the image servers: its path and the domains that serve it, each with the widths it
 * can scale the image to (appended to the url as "/<append>/<width>").
 */
data class ImageResource(val path: String, val domains: List<Domain>?) {

    /**
     * The first domain with a host, null when there is none.
     */
    fun findValidDomain(domains: List<Domain>?): Domain? = domains?.firstOrNull { !it.host.isNullOrEmpty() }

    data class Domain(val host: String?, val append: String?, val size: MutableList<Int>?, val scheme: String?) {

        /**
         * "http" when the domain says so, else "https".
         */
        fun findValidScheme(): String = if ("http".equals(scheme, ignoreCase = true)) "http" else "https"
    }
}
