/*
 * Extracts every entry of a zip archive under folderPath, streaming each file's bytes to disk.
 * Directory entries become directories, file entries overwrite any existing file, and the archive
 * is closed in a finally block even when an entry fails.
 */
package com.sdk.sdkmodule.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * 解压 zipFile 的全部条目到 folderPath，按需创建目录，已有文件被覆盖
     */
    public static void upZipFile(File zipFile, String folderPath) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zf.entries();
            // One 8 KB buffer serves every entry; only the first len bytes of each read are
            // written out.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File desFile = new File(folderPath, entry.getName());
                if (entry.isDirectory()) {
                    desFile.mkdirs();
                    continue;
                }
                File parent = desFile.getParentFile();
                // A zip need not list a directory before the files in it, so a file's missing
                // folders are created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                InputStream in = zf.getInputStream(entry);
                OutputStream out = new FileOutputStream(desFile);
                try {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        } finally {
            zf.close();
        }
    }
}
