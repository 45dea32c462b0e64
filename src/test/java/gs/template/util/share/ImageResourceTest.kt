package gs.template.util.share

import gs.template.util.BasicConfig
import gs.template.util.RuntimeContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppGlobals

@RunWith(RobolectricTestRunner::class)
class ImageResourceTest {

    @Test
    fun picksTheFirstUsableDomainAndTheNearestSize() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        AppGlobals.init(RuntimeEnvironment.getApplication())
        BasicConfig.getInstance().setAppContext(RuntimeEnvironment.getApplication())
        val resource = ImageResource("img/cat.png", listOf(
            ImageResource.Domain("", "s", mutableListOf(100), "https"),
            ImageResource.Domain("cdn.test", "w", mutableListOf(640, 120, 360), "http")))

        // 0.9 x 300 = 270 is nearest to 360; the path gets its leading slash; the list is sorted in place.
        assertEquals("http://cdn.test/img/cat.png/w/360", resource.parseDefaultImageResource(300))
        assertEquals(listOf(120, 360, 640), resource.domains!![1].size)
        // No width: the original image.
        assertEquals("http://cdn.test/img/cat.png", resource.parseDefaultImageResource(IMAGE_RESOURCE_MAX_WIDTH))
        // Covers are clamped to 240..460 and the first answer for a path is kept.
        assertEquals("http://cdn.test/img/cat.png/w/120", resource.parseCoverImageResource(10))
        assertEquals("http://cdn.test/img/cat.png/w/120", resource.parseCoverImageResource(460))
        // An unknown scheme is https; no domain with a host gives "".
        assertEquals("https://a.test/x/z/640", ImageResource("/x", listOf(ImageResource.Domain("a.test", "z", mutableListOf(640), null)))
            .parseDefaultImageResource(700))
        assertEquals("", ImageResource("/x", listOf(ImageResource.Domain(null, "z", mutableListOf(640), null))).parseDefaultImageResource(700))
    }
}
