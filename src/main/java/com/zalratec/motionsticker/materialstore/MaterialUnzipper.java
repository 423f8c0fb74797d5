/*
 * Defines a fixed decoration directory layout under the app's files directory and extracts zip
 * archives into a target directory. The paths are computed when the class loads, so the
 * application instance must already exist by then. unzip reads entries in order, creates folders
 * for directory entries, and for file entries first checks the canonical path and then copies the
 * bytes through a 1 KB buffer. Any entry resolving outside the target stops the whole extraction
 * with an exception.
 */
package com.zalratec.motionsticker.materialstore;

import com.zalratec.motionsticker.PopCollageApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 素材解压器类
 **/
public class MaterialUnzipper {

    //素材根目录：应用files目录下的decoration/
    public static final String decorationDir = PopCollageApplication.getInstance().getFilesDir() + "/decoration/";
    //zip包目录：decoration/zips/
    public static final String zipDir = decorationDir + "zips/";
    //zip包目录下的pics.zip素材包
    public static final String picsZipPath = zipDir + "pics.zip";
    //当前解压中的临时文件目录：decoration/unziptemp/
    public static final String unzipTempDir = decorationDir + "unziptemp/";

    /** 解压一个zip文件 */
    public static void unzip(String zipFilePath, String destDirPath) throws Exception {
        // Creates the target directory and any missing parents before the canonical-path
        // comparison below relies on it.
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
        ZipEntry zipEntry;
        String zipEntryName;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            zipEntryName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                //获取部件的文件夹路径
                zipEntryName = zipEntryName.substring(0, zipEntryName.length() - 1);
                File folder = new File(destDirPath + File.separator + zipEntryName);
                folder.mkdirs();
            } else {
                // The separator is added to the canonical target so that a sibling such as "dest2"
                // cannot pass the prefix test; an entry like "../x" resolves outside and throws.
                File zipEntryFile = new File(destDirPath + File.separator + zipEntryName);
                //拒绝解压到目标目录之外的条目
                if (!zipEntryFile.getCanonicalPath().startsWith(
                        destDir.getCanonicalPath() + File.separator)) {
                    zipInputStream.close();
                    throw new Exception("Zip entry outside target dir: " + zipEntryName);
                }
                if (!zipEntryFile.getParentFile().exists()) {
                    //如果是文件，就先创建一个文件，然后用IO流把内容copy过去
                    zipEntryFile.getParentFile().mkdirs();
                }
                // If the file already exists, createNewFile leaves it, and the FileOutputStream
                // below truncates it, so existing files are overwritten.
                zipEntryFile.createNewFile();
                //将文件内容写到这个文件中
                FileOutputStream fos = new FileOutputStream(zipEntryFile);
                try {
                    int len;
                    byte[] buf = new byte[1024];
                    // Reads only the current entry's data and returns -1 at that entry's end, so
                    // each loop copies exactly one file.
                    while ((len = zipInputStream.read(buf)) != -1) {
                        if (len == 0) {
                            break;
                        }
                        fos.write(buf, 0, len);
                        fos.flush();
                    }
                } finally {
                    // Closes each output file even if a read or write fails partway through.
                    fos.close();
                }
            }
        }
        } finally {
            // Closes the archive stream even when an entry throws, including the rejected-path
            // case.
            zipInputStream.close();
        }
    }

}
