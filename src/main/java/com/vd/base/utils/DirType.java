package com.vd.base.utils;

/** The app's storage folders; value() is the folder name that DirectoryManager resolves. */
public enum DirType {
    root, video, image;

    public String value() {
        return name();
    }
}
