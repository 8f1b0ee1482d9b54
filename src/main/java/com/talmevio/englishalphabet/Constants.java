/*
 * Holds shared constants: integer mode codes that tag downloads and audio playback, and for each
 * content set a remote base address, an on-device folder and a .bin file name. The download and
 * play families reuse numbers across each other (41, 50, 60 and 70 occur in both), so code must
 * know which family a value came from. The class has only static final fields.
 */
package com.talmevio.englishalphabet;

public class Constants {

    /**
     * From 10 upward, download modes are grouped in tens per content set: the value ending in 0 is
     * for the list or main download and the one ending in 1 for listening audio, e.g. 10 and 11
     * for the 70-piece reader.
     */
    public static final int FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_main =  1;  //点击字母之后的下载
    public static final int FILE_DOWNLOAD_MODE_Oxford_Phonics_World_Lite_show =  2;  //点击音标之后的下载

    /**
     * Play modes form their own sequence, and each value in it is distinct: the alphabet screens
     * use 1, 2 and 30, the phonetic ones 41 and 42.
     */
    public static final int MP3_PLAY_MODE_English_Alphabet_Main =  1;       //(主界面)英文字母主界面的PLAY时使用，playlist:Main
    public static final int MP3_PLAY_MODE_English_Alphabet_Show =  2;       //(Show界面)英文字母主界面的PLAY时使用，playlist:Alphabet
    public static final int MP3_PLAY_MODE_English_Alphabet_Lite  = 30;      //英文字母精简版

    /**
     * Equal to FILE_DOWNLOAD_MODE_English_Write_Model_main; the two are told apart only by which
     * family the receiving code checks.
     */
    public static final int MP3_PLAY_MODE_Oxford_Phonics_World_Lite_show =  60;          //Oxford_Phonics_World_Alphabet音频
    public static final int MP3_PLAY_MODE_English_Phonetic_Lite =  41;                   //(主界面)英文音标精简版的PLAY时使用，playlist:Main
    public static final int MP3_PLAY_MODE_English_Phonetic_Lite_Show =  42;       //(Show界面)英文音标精简版的PLAY时使用，playlist:Alphabet

    public static final int FILE_DOWNLOAD_MODE_English_Reader_70_Piece_main =  10;   //点击文件列表之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Reader_70_Piece_listen =  11; //点击听力音频之后的下载
    //70篇教材界面上点击录音之后播放
    public static final int MP3_PLAY_MODE_English_Reader_70_Piece_Listen  = 50;

    public static final int FILE_DOWNLOAD_MODE_English_Songs_Children_main =  40;      //点击文件列表之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Songs_Children_listen =  41;    //点击听力音频之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Oral_100_Video_main =  50;      //点击文件列表之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Oral_100_Video_listen =  51;    //点击听力音频之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Write_Model_main =  60;         //点击手写白翻黑之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Write_Model_listen =  61;         //点击手写白翻黑之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Write_Strokes_main =  70;        //点击手写笔画之后的下载

    /**
     * Shares 70 with FILE_DOWNLOAD_MODE_English_Write_Strokes_main.
     */
    public static final int MP3_PLAY_MODE_English_Write_Strokes_show = 70;                  //手写笔画播放

    public static final int FILE_DOWNLOAD_MODE_English_Hello_China_main =  80;        //点击文件列表之后的下载
    public static final int FILE_DOWNLOAD_MODE_English_Hello_China_listen =  81;        //点击听力音频之后的下载

    //下载文件:
    public static final String MyAppURLBasePath = "http://www.appmaker.example/uploads/MyAndroidApp/EnglishAlphabet/";
    /**
     * Root of the app's private data directory, with the package name written out; every content
     * folder below repeats this prefix instead of using this constant or
     * BuildConfig.APPLICATION_ID, so a changed application id means editing each path.
     */
    public static final String MyAppLocalBasePath =  "/data/data/" + "com.talmevio.englishalphabet";
    public static final String MyAppBaseLibName = "english_alphabet.bin";

    //英文字母基础版之关于脸谱:
    public static final String EnglishAlphabetLiteURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "Alphabet" + "/";
    /**
     * Remote bases end in a slash so a .bin name can be appended directly, but local folders do
     * not: the remote base plus EnglishAlphabetLiteBinName ends in
     * Alphabet/Alphabet_base_lite.bin, while the local path needs a separator added, giving
     * AlphabetLite/Alphabet_base_lite.bin.
     */
    public static final String EnglishAlphabetLiteLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "AlphabetLite";
    public static final String EnglishAlphabetLiteBinName = "Alphabet" + "_base_lite.bin";

    /**
     * Full alphabet folder; unlike the lite set, no remote base or bin name is defined for it.
     */
    public static final String EnglishAlphabetLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "Alphabet";

    //Oxford_Phonics_World关于脸谱:
    public static final String OxfordPhonicsWorldLiteURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "Oxford Phonics World" + "/";
    public static final String OxfordPhonicsWorldLiteLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "OxfordPhonicsWorld";
    /**
     * Uses underscores and _base without _lite, so bin names cannot be built from the folder name.
     */
    public static final String OxfordPhonicsWorldLiteBinName = "Oxford_Phonics_World" + "_base.bin";

    //Phonetic关于脸谱:
    public static final String EnglishPhoneticLiteURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "Phonetic" + "/";
    public static final String EnglishPhoneticLiteLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "Phonetic";
    public static final String EnglishPhoneticLiteBinName = "Phonetic" + "_base_lite.bin";

    //English Reader Middle School 70 Piece关于脸谱:
    public static final String EnglishReader70PieceURLBaseAddr  = "http://www.appmaker.example/uploads/englishlearn/English Reader Middle School 70 Piece/";
    public static final String EnglishReader70PieceLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishReader70Piece";
    /**
     * The remote folder name has spaces and this name drops them, another reason to take each name
     * from these constants rather than build it.
     */
    public static final String EnglishReader70PieceBinName = "EnglishReaderMiddleSchool70Piece" + ".bin";

    //EnglishSongsChildren关于脸谱:
    public static final String EnglishSongsChildrenURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "EnglishSongsChildren" + "/";
    /**
     * From here the folder, remote folder and bin name all repeat the set name exactly.
     */
    public static final String EnglishSongsChildrenLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishSongsChildren";
    public static final String EnglishSongsChildrenBinName = "EnglishSongsChildren" + ".bin";

    //EnglishOral100Video关于脸谱:
    public static final String EnglishOral100VideoURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "EnglishOral100Video" + "/";
    public static final String EnglishOral100VideoLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishOral100Video";
    public static final String EnglishOral100VideoBinName = "EnglishOral100Video" + ".bin";

    //EnglishWriteModel关于脸谱:
    public static final String EnglishWriteModelURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "EnglishWriteModel" + "/";
    public static final String EnglishWriteModelLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishWriteModel";
    public static final String EnglishWriteModelBinName = "EnglishWriteModel" + ".bin";

    //EnglishWriteStrokes关于脸谱:
    public static final String EnglishWriteStrokesURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "EnglishWriteStrokes" + "/";
    public static final String EnglishWriteStrokesLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishWriteStrokes";
    public static final String EnglishWriteStrokesBinName = "EnglishWriteStrokes" + ".bin";
    //EnglishHelloChina关于脸谱:
    public static final String EnglishHelloChinaURLBaseAddr = "http://www.appmaker.example/uploads/englishlearn/" + "EnglishHelloChina" + "/";
    public static final String EnglishHelloChinaLocalBaseAddr = "/data/data/" + "com.talmevio.englishalphabet" + "/" + "EnglishHelloChina";
    public static final String EnglishHelloChinaBinName = "EnglishHelloChina" + ".bin";


    //腾讯广告:
    public static final String Tencent_APPID = "YOUR_TENCENT_APP_ID";
    /**
     * Advertising slot identifiers: a splash slot, an insert slot, three native slots and two
     * banner slots.
     */
    public static final String Tencent_SplashPosID = "YOUR_TENCENT_SPLASH_POS_ID";
    public static final String Tencent_InsertPosID = "YOUR_TENCENT_INSERT_POS_ID";

    public static final String Tencent_NativePosID_1 = "YOUR_TENCENT_NATIVE_POS_ID_1";
    public static final String Tencent_NativePosID_2 = "YOUR_TENCENT_NATIVE_POS_ID_2";
    public static final String Tencent_NativePosID_3 = "YOUR_TENCENT_NATIVE_POS_ID_3";

    public static final String Tencent_BannerPosID = "YOUR_TENCENT_BANNER_POS_ID";
    public static final String Tencent_BannerPosID2 = "YOUR_TENCENT_BANNER_POS_ID_2";

}
