package gs.template.list.home.search

/** Asks the search page to search the text in its search field. */
class SearchRequestEvent

/** Asks the search pages to repeat the failed search. */
class RetryMessage

/** A user shown in the search results was followed or unfollowed. */
class RefreshSearchUserRecommendFollowStateEvent(val uid: Long, private val followed: Boolean) {
    fun isFollowed(): Boolean = followed
}

/** A user was removed from the recommended users at position of total. */
class RefreshSearchUserRecommendRemoveEvent(val uid: Long, val position: Int, private val total: Int) {
    fun total(): Int = total
}
