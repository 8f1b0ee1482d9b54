package com.xhp.mylibrary.zuokufunc;

import com.xhp.mylibrary.commonfunc.FileSystemClass;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app maker's data-file library: a link file ("XLNK", a count, then the
 * absolute address of each sub-library) that holds several libraries.
 */
public class LinkLibClass {
    private FileSystemClass fs;
    private int[] addrs = new int[0];

    public static class struLinkLibContentInfo {
        public FileSystemClass fp;
        public int Addr;
    }

    /** Returns 0, or -1 where the bytes at addr are no link file. */
    public int Open(FileSystemClass fs, int addr) {
        this.fs = fs;
        try {
            if (!"XLNK".equals(new String(fs.fs_read(addr, 4), StandardCharsets.US_ASCII))) return -1;
            addrs = new int[fs.fs_read_int(addr + 4)];
            for (int i = 0; i < addrs.length; i++) addrs[i] = fs.fs_read_int(addr + 8 + 4L * i);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Sub-library i: the shared file and its address (-1 where there is none). */
    public struLinkLibContentInfo GetSubLibAddr(int i) {
        struLinkLibContentInfo info = new struLinkLibContentInfo();
        info.fp = fs;
        info.Addr = i >= 0 && i < addrs.length ? addrs[i] : -1;
        return info;
    }
}
