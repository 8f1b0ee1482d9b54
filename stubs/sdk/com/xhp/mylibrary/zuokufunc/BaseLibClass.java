package com.xhp.mylibrary.zuokufunc;

import com.xhp.mylibrary.commonfunc.FileSystemClass;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Stand-in for the app maker's data-file library: a tree of records in a library ("XLIB", then
 * the root record's offset). A record is a field count, (offset, length) pairs (length -1: no
 * such field), a child count and the children's offsets; offsets count from the library's
 * start. A cursor walks the tree; a handle is a record's absolute address, valid after moves.
 */
public class BaseLibClass {
    private FileSystemClass fs;
    private int base;
    private final ArrayList<Integer> path = new ArrayList<>();

    /** Returns 0, or -1 where the bytes at addr are no library. */
    public int Open(FileSystemClass fs, int addr) {
        this.fs = fs;
        this.base = addr;
        path.clear();
        try {
            if (!"XLIB".equals(new String(fs.fs_read(addr, 4), StandardCharsets.US_ASCII))) return -1;
            path.add(addr + fs.fs_read_int(addr + 4));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public void GoRoot() {
        while (path.size() > 1) path.remove(path.size() - 1);
    }

    /** Moves the cursor down into child i of the current record. */
    public void GoNextPath(int i) {
        path.add(GetData(i));
    }

    public void GoPrePath() {
        if (path.size() > 1) path.remove(path.size() - 1);
    }

    /** The number of children of the current record. */
    public int GetMaxItem() {
        try {
            int record = path.get(path.size() - 1);
            return fs.fs_read_int(record + 4 + 8L * fs.fs_read_int(record));
        } catch (IOException | IndexOutOfBoundsException e) {
            return 0;
        }
    }

    /** The handle of child i of the current record, or -1. */
    public int GetData(int i) {
        if (i < 0 || i >= GetMaxItem()) return -1;
        try {
            int record = path.get(path.size() - 1);
            return base + fs.fs_read_int(record + 8 + 8L * fs.fs_read_int(record) + 4L * i);
        } catch (IOException e) {
            return -1;
        }
    }

    /** Field field of the record, as text; null where it has no such field. */
    public String ReadContentEx(int handle, int field) {
        byte[] data = readField(handle, field);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Writes the bytes of field field of the record to path; nothing where it has none. */
    public void ReadContentToFile(int handle, int field, String path) {
        byte[] data = readField(handle, field);
        if (data == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void ReadContentToFileByPosition(int i, int field, String path) {
        ReadContentToFile(GetData(i), field, path);
    }

    private byte[] readField(int handle, int field) {
        try {
            if (handle < 0 || field < 0 || field >= fs.fs_read_int(handle)) return null;
            int offset = fs.fs_read_int(handle + 4 + 8L * field);
            int length = fs.fs_read_int(handle + 8 + 8L * field);
            return length < 0 ? null : fs.fs_read(base + offset, length);
        } catch (IOException e) {
            return null;
        }
    }
}
