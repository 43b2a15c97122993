/*
 * Data bean for one album entry, filled in field by field: media type, path, folder, mime type,
 * date, location, size, duration and UI flags. Identity rests on the path alone, with a null path
 * read as empty, so equals, hashCode and the picked-file lists agree. Ordering is by add date,
 * newest first. isFromLocal tells device files from http or https urls by the path's prefix.
 */
package net.selvobex.lk.vena.album.bean;

import androidx.annotation.NonNull;

/**
 * One picture or video of the album. Files are equal when their paths are; they sort newest first.
 */
public class AlbumFile implements Comparable<AlbumFile> {
    /**
     * 1 image, 2 video.
     */
    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private long duration;
    /**
     * Marks a file that a filter rejected but kept visible.
     */
    private boolean disable;
    private boolean checked;
    /**
     * The path of an edited copy; empty while there is none.
     */
    private String editorPath = "";

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        // A null path reads as "", so equals, hashCode and isFromLocal never throw on an unset
        // path.
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getEditorPath() {
        return editorPath == null ? "" : editorPath;
    }

    /**
     * A file on this device, as opposed to a network url.
     */
    public boolean isFromLocal() {
        String p = getPath();
        return !(p.startsWith("http://") || p.startsWith("https://"));
    }

    @Override
    public int compareTo(@NonNull AlbumFile o) {
        // The arguments are swapped to sort in descending order: a file added at 200 sorts before
        // one added at 100. Long.compare also avoids the overflow a subtraction could cause.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumFile)) return false;
        // A file with a null path and one with an empty path are equal, since both read as "".
        return getPath().equals(((AlbumFile) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
