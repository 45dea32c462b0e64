package gs.template.edit.resourceselector.loader;

import java.io.Serializable;

/**
 * One picture or video of the device's media store: its file, when it was added (seconds), its
 * size in bytes and its mime type. Position 0 of the picker grid holds an entry with an empty
 * path for the camera cell.
 */
public class LocalResource implements Serializable {
    public String path;
    public Long dateAdded;
    public long fileLength;
    public String mimeType;

    public LocalResource() {
    }

    public LocalResource(String path, Long dateAdded, long fileLength, String mimeType) {
        this.path = path;
        this.dateAdded = dateAdded;
        this.fileLength = fileLength;
        this.mimeType = mimeType;
    }

    public LocalResource copy() {
        return new LocalResource(path, dateAdded, fileLength, mimeType);
    }

    @Override
    public String toString() {
        return "LocalResource{path=" + path + ", dateAdded=" + dateAdded + ", fileLength=" + fileLength + "}";
    }
}
