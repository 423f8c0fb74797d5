/*
 * Extracts zip archives into a target directory and defines storage paths under the app's files
 * directory. The path constants are computed when the class loads, which calls
 * MotionStickerManager's context, so that context must be available before ZipUtils is first used.
 * unzip walks the entries in order: it creates folders for directory entries, writes file entries
 * through a 1024-byte buffer, and skips any entry whose resolved path falls outside the target.
 */
package com.zalratec.motionstickerlib.download;

import com.zalratec.motionstickerlib.MotionStickerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static final String DECORATION_DIR = MotionStickerManager.getInstance().getContext().
            getFilesDir()+"/decoration/";
    public static final String ZIP_DIR = ZipUtils.DECORATION_DIR + "zips/";
    public static final String PICS_ZIP_PATH = ZipUtils.ZIP_DIR + "pics.zip";

    public static final String TEMP_DIR = ZipUtils.DECORATION_DIR + "unziptemp/";

    public static void unzip(String zipPath, String localRootPath) throws Exception {
        File rootDir = new File(localRootPath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // entries must stay inside the target directory
        String rootCanonical = rootDir.getCanonicalPath() + File.separator;

        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipPath));
        ZipEntry zipEntry;
        String szName = "";
        try {

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {

                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                // Appending the separator lets a folder that resolves to the root itself pass the
                // same prefix check that is used for files.
                File folder = new File(localRootPath + File.separator + szName);
                if (!(folder.getCanonicalPath() + File.separator).startsWith(rootCanonical)) {
                    continue;
                }
                folder.mkdirs();
            } else {
                File file = new File(localRootPath + File.separator + szName);
                // Canonical paths resolve ".." segments: with root /x/42, the entry ../41/x
                // becomes /x/41/x and is skipped, and the trailing separator on the root keeps
                // /x/420/a from matching /x/42/.
                if (!file.getCanonicalPath().startsWith(rootCanonical)) {
                    continue;
                }

                // Parents are created here because a file entry can arrive before, or without, its
                // directory entry.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // createNewFile does nothing if the file exists; the stream opened next truncates
                // it, so older contents are replaced.
                file.createNewFile();
                // 获取文件的输出流
                FileOutputStream out = new FileOutputStream(file);
                try {
                int len;
                byte[] buffer = new byte[1024];
                // 读取（字节）字节到缓冲区
                while ((len = inZip.read(buffer)) != -1) {
                    // 从缓冲区（0）位置写入（字节）字节
                    if (len == 0) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    out.flush();
                }
                } finally {
                    // Each file's stream is closed before the next entry is read; getNextEntry
                    // closes the current entry itself.
                    out.close();
                }
            }
        }
        } finally {
            // Closing the zip stream also closes the FileInputStream it wraps, including when an
            // entry throws.
            inZip.close();
        }
    }
}
