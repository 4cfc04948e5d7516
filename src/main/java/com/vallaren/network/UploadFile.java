/*
 * Plain mutable holder for one file to hand in. Callers fill it through the setters and read the
 * same values back through the getters, with no checks, copies or links between fields.
 */
package com.vallaren.network;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A file to hand in: where it lies, the name it is sent under, its kind and whether it went up.
 */
public class UploadFile {
    private File path;
    private String filename;
    private String fileType;
    /**
     * Stays null until setBitmap is called; nothing here derives it from path.
     */
    private Bitmap bitmap;
    private String hwType;
    private String extTpye;
    /**
     * A new instance starts with done false, the Java default, until setDone(true) is called.
     */
    private boolean done;

    public File getPath() {
        return path;
    }

    public void setPath(File path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getExtTpye() {
        return extTpye;
    }

    public void setExtTpye(String extTpye) {
        this.extTpye = extTpye;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
