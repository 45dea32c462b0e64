package gs.template.edit.videoeditor.exportable;

import gs.template.edit.videoeditor.export.ExportCallback;

/**
 * An editor that can make (export) its result, with or without the watermark.
 */
public interface VideoExportable {

    void startExport(boolean needWatermark, ExportCallback callback);

    void cancelExport();
}
