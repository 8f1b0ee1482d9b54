package com.xhp.mylibrary.commonfunc;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the app maker's data-file library (not served anywhere): one open file that
 * several readers share. Every read seeks to an absolute position.
 */
public class FileSystemClass {
    private RandomAccessFile file;

    /** Opens path for reading (mode is not used). Returns 0 when the file opens, -1 otherwise. */
    public int fs_open(String path, int mode) {
        try {
            if (file != null) file.close();
            file = new RandomAccessFile(path, "r");
            return 0;
        } catch (IOException e) {
            file = null;
            return -1;
        }
    }

    /** Reads length bytes at the absolute position pos. */
    public synchronized byte[] fs_read(long pos, int length) throws IOException {
        if (file == null) throw new IOException("no file open");
        byte[] data = new byte[length];
        file.seek(pos);
        file.readFully(data);
        return data;
    }

    public int fs_read_int(long pos) throws IOException {
        byte[] b = fs_read(pos, 4);
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }
}
