/*
 * Opens the app's data file at construction and splits it into sub-libraries. The link library is
 * read through the file-system handle, sub-library 0 is opened as myBaseLib, and the location of
 * sub-library 1 is only stored in linkinfo_english_write_strokes for other code to open. The
 * constructor must finish before these fields are used.
 */
package com.talmevio.englishalphabet;

import android.content.Context;

import com.xhp.mylibrary.commonfunc.FileSystemClass;
import com.xhp.mylibrary.zuokufunc.BaseLibClass;
import com.xhp.mylibrary.zuokufunc.LinkLibClass;

public class MyAppBaseLibClass {
    Global global;

    private Context myContext;

    FileSystemClass fslib = new FileSystemClass();
    LinkLibClass    linklib = new LinkLibClass();

    public LinkLibClass.struLinkLibContentInfo linkinfo_base = new LinkLibClass.struLinkLibContentInfo();

    public BaseLibClass myBaseLib = new BaseLibClass();

    public LinkLibClass.struLinkLibContentInfo linkinfo_english_write_strokes = new LinkLibClass.struLinkLibContentInfo();

    public MyAppBaseLibClass(Context context){
        this.myContext = context;

        global=(Global)myContext.getApplicationContext();

        fslib.fs_open("/data/data/com.talmevio.englishalphabet/english_alphabet.bin", 0);
        linklib.Open(fslib,0);


        linkinfo_base = linklib.GetSubLibAddr(0);
        myBaseLib.Open(linkinfo_base.fp,linkinfo_base.Addr);



        linkinfo_english_write_strokes  = linklib.GetSubLibAddr(1);


    }

}
