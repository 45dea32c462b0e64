package gs.template.common.face

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.ycloud.facedetection.model.DataDetectionPointInfo
import tv.athena.klog.api.Logger

/**
 * 人脸识别功能辅助类
 */
object FacePointsUtils {
    /**
     * 画出人脸点
     *
     * @param facePoints 人脸点坐标列表
     * @param facePath 人脸图片的路径
     */
    fun drawFacePoints(facePoints: List<Float>, facePath: String, faceRect: List<Float>): Bitmap? {
        // decodeFile returns null when the file is missing or undecodable; drawFacePointsByBitmap
        // then draws nothing and returns null.
        val bitmap = BitmapFactory.decodeFile(facePath)
        return drawFacePointsByBitmap(facePoints, bitmap, faceRect)
    }

    /**
     * 画出人脸点
     *
     * @param pointInfo 识别结果
     */
    fun drawPointsByPointInfo(pointInfo: DataDetectionPointInfo, bitmap: Bitmap): Bitmap {
        val faceCount = pointInfo.mFaceCount
        var output = bitmap
        for (i in 0 until faceCount) {
            val facePoints = pointInfo.mFacePoints[i].toList()
            // mFacePoints and mFaceRects are indexed by face, so the i-th point list is drawn with
            // the i-th rect, over the faces drawn before it.
            output = drawFacePointsByBitmap(facePoints, output, pointInfo.mFaceRects[i].toList())!!
        }
        return output
    }

    /**
     * 将人脸点画到图片上
     *
     * @param facePoints 人脸点坐标列表
     * @param bitmap     原始图片
     */
    fun drawFacePointsByBitmap(facePoints: List<Float>, bitmap: Bitmap?, faceRect: List<Float>): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val textPaint = Paint()
        textPaint.color = Color.GREEN
        textPaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true
        // Drawing goes onto a new ARGB_8888 bitmap of the same size, which is returned, so the
        // passed bitmap is never modified.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawBitmap(bitmap, 0f, 0f, textPaint)
        var i = 0
        // facePoints is a flat x,y list: [10, 20, 30, 40] draws circles at (10,20) and (30,40).
        while (i < facePoints.size) {
            canvas.drawCircle(facePoints[i], facePoints[i + 1], 2f, textPaint)
            i += 2
        }
        // The rect is drawn only for exactly four values (left, top, right, bottom). The style
        // changes after the points, so dots stay filled and the rect is an outline.
        if (faceRect.size == 4) {
            textPaint.style = Paint.Style.STROKE
            textPaint.strokeWidth = 2f
            canvas.drawRect(
                faceRect[0],
                faceRect[1],
                faceRect[2],
                faceRect[3],
                textPaint
            )
        }
        Logger.i("FacePointsUtils", "drawFacePointsByBitmap done")
        return output
    }

}
