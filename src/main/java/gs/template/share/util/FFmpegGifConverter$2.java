/*
 * Runnable with the same shape: run forwards command to converter.executeCmd, so both fields must
 * be set first.
 */
package gs.template.share.util;

class FFmpegGifConverter$2 implements Runnable {
    String command;
    FFmpegGifConverter converter;

    FFmpegGifConverter$2() {
    }

    @Override
    public void run() {
        this.converter.executeCmd(this.command);
    }
}
