/*
 * A folder name with its files and a checked flag for the folder list. The file list is created
 * once and handed out live, so callers who add through addAlbumFile or through the returned list
 * see the same contents.
 */
package net.selvobex.lk.vena.album.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of album files (one bucket, or all files).
 */
public class AlbumFolder {
    private String name;
    private boolean checked;
    /**
     * Final and never replaced; getAlbumFiles returns this same list, not a copy.
     */
    private final List<AlbumFile> albumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
