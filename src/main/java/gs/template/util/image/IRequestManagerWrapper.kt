package gs.template.util.image

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File

/**
 * A Glide request manager whose loads resolve image urls for the place they are shown (from).
 */
interface IRequestManagerWrapper {

    fun asDrawable(): RequestBuilderWrapper<Drawable>

    fun asBitmap(): RequestBuilderWrapper<Bitmap>

    fun asGif(): RequestBuilderWrapper<GifDrawable>

    fun asFile(): RequestBuilderWrapper<File>

    fun load(resource: Any): RequestBuilderWrapper<Drawable>

    fun from(from: Int): IRequestManagerWrapper
}
