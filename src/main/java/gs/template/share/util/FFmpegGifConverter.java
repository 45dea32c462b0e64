package gs.template.share.util;

import android.util.Log;

import com.ycloud.mediarecord.MediaBase;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegGifConverter extends MediaBase {

    private ExecutorService executorService;
    private String lastCommand;
    
    /**
     * GIF 转换，使用固定参数
     *
     * @param inputPath  输入路径
     * @param outputPath 输出路径
     */
    public void convertToGif(String inputPath, String outputPath) {
        int width = 544;                       // 转换之后 GIF 的分辨率
        int fps = 10;                          // GIF 帧率

        convertVideoToGif(inputPath, outputPath, fps, width);
    }

    /**
     * GIF 转换，在单线程中异步执行
     *
     * @param inputPath  输入路径
     * @param outputPath 输出路径
     * @param fps        GIF 帧率
     * @param width      转换之后 GIF 的分辨率
     */
    public void convertVideoToGif(String inputPath, String outputPath, int fps, int width) {
        // Locale.US keeps the numbers as ASCII digits. The paths are quoted so spaces survive.
        // scale=width:-1 derives the height from the aspect ratio, so 1080x1920 at width 544 gives
        // about 544x967.
        String command = String.format(Locale.US, "ffmpeg -i \"%s\" -vf fps=%d,scale=%d:-1 \"%s\"", inputPath, fps, width, outputPath);
        lastCommand = command;
        Log.i("VeFFMpegHelper", "videoToGif: " + command);
        // The executor is created on first use. A single thread runs conversions one at a time in
        // submit order.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // Returns at once; the caller gets no notice when the conversion finishes or fails.
        executorService.submit(() -> runCommand(command));
    }

    private void runCommand(String command) {
        executeCmd(command);
    }

    @Override
    public void release() {
        if (executorService != null) {
            // shutdownNow interrupts a running conversion and discards queued ones.
            executorService.shutdownNow();
        }
        super.release();
    }
}
