/*
 * Static native entry points for directory listing, creation, removal, renaming and the user
 * directory. posix_readdir fills a caller-supplied Dirent for a handle from posix_opendir.
 */
package java.io;

final class DirOps {
    private DirOps(){
    }
    
    public static native int posix_opendir(String path);
    public static native int posix_readdir(int dirp, Dirent pDirent);
    public static native int posix_closedir(int dirp);
    public static native int posix_rename(String oldpath, String newpath);
    public static native String nGetUserDir();
    public static native int nMkDir(String path);
    public static native int nRmDir(String path);
}
