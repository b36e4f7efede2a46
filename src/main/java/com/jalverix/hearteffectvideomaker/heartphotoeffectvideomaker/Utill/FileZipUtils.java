/*
 * Extracts zip archives into a target folder, either from an open stream or from a file path, and
 * one variant also renames entries. All three methods read entry by entry and drop everything up
 * to the first '/' of each entry name. They check the result with resolveEntry, create the needed
 * folders and copy bytes in 2048-byte chunks. Any IOException stops extraction, is logged and
 * yields Boolean.FALSE, and files already written stay on disk.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.Utill;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileZipUtils {
    private static String logTag = "FileZipOperation";

    /**
     * Both paths are canonical, so '..' and symbolic links are resolved before the check. The
     * prefix carries a trailing separator, so base /data/theme does not accept /data/theme2/a.png.
     * The base itself is allowed because a name stripped to empty resolves to it. Example: dir
     * /data/theme with name ../x.png gives /data/x.png and throws.
     */
    private static File resolveEntry(String dir, String name) throws IOException {
        String basePath = new File(dir, "").getCanonicalPath();
        File file = new File(dir, name);
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!path.equals(basePath) && !path.startsWith(prefix))
            throw new IOException("Entry outside target directory: " + name);
        return file;
    }

    public static Boolean unzipFromStream(InputStream zipThemeStream, String outputDir) {
        Log.e("sdsajdjsak01", " --> " + outputDir);
        ZipInputStream mZipInputStream = null;
        boolean result;
        try {
            int size;
            byte[] buffer = new byte[2048];
            mZipInputStream = new ZipInputStream(zipThemeStream);
            ZipEntry zipEntry = null;
            while ((zipEntry = mZipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                // Examples: theme/a.png becomes a.png and theme/sub/b.png becomes sub/b.png. A
                // name with no '/' stays whole because indexOf gives -1, and the folder entry
                // theme/ becomes empty.
                name = name.substring(name.indexOf("/") + 1);
                Log.e("dssajdklsjda", " file name ---> " + name);
                File file = resolveEntry(outputDir, name);
                Log.e("dssajdklsjda", " ---> " + file.getAbsolutePath());
                // Folder entries are created themselves, while file entries only need their
                // parent; mkdirs also creates any missing ancestors.
                File parentDir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!parentDir.isDirectory() && !parentDir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + parentDir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream mFout = new FileOutputStream(file);

                try {
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((size = mZipInputStream.read(buffer)) != -1) {
                        mFout.write(buffer, 0, size);
                    }
                } finally {
                    // Closed in finally so a failed write still releases the output file before
                    // the exception reaches the outer catch.
                    mFout.close();
                }
            }
            result = true;
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            result = false;
        } finally {
            // Closing the ZipInputStream also closes the stream it wraps, so the caller's stream
            // is closed when this method returns.
            if (mZipInputStream != null)
                try {
                    mZipInputStream.close();
                } catch (IOException ignored) {
                }
        }

        return result ? Boolean.TRUE : Boolean.FALSE;
    }

    public static Boolean unzipWithRename(String source, String dest) {
        Log.e("Sdsahdksaj", " source path -> " + source + " dest path -> " + dest);
        ZipInputStream mZipInputStream = null;
        boolean result;

        // Last path segment of source with its extension, e.g. /x/love.zip gives love.zip.
        String zipName = source.substring(source.lastIndexOf("/") + 1);

        try {
            int size;
            byte[] buffer = new byte[2048];
            mZipInputStream = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(source)));
            ZipEntry zipEntry = null;
            while ((zipEntry = mZipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                name = name.substring(name.indexOf("/") + 1);
                Log.e(logTag, " beforree = > " + name);

                // The longest pattern is tested first, so more leading zeros are removed. With
                // zipName love.zip, love.zip_005.png becomes d5.png, love.zip_012.png becomes
                // d12.png and love.zip_123.png becomes d123.png; testing '_' first would give
                // d005.png. replace changes every occurrence in the name.
                if (name.contains(zipName + "_00")) {
                    name = name.replace(zipName + "_00", "d");
                } else if (name.contains(zipName + "_0")) {
                    name = name.replace(zipName + "_0", "d");
                } else if (name.contains(zipName + "_")) {
                    name = name.replace(zipName + "_", "d");
                }


                // Containment is checked on the renamed name, since that is the path actually
                // written.
                File file = resolveEntry(dest, name);

                Log.e(logTag, name);

                File parentDir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!parentDir.isDirectory() && !parentDir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + parentDir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream mFout = new FileOutputStream(file);
                try {
                    while ((size = mZipInputStream.read(buffer)) != -1) {
                        mFout.write(buffer, 0, size);
                    }
                } finally {
                    mFout.close();
                }
            }
            result = true;
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            result = false;
        } finally {
            if (mZipInputStream != null)
                try {
                    mZipInputStream.close();
                } catch (IOException ignored) {
                }
        }

        return result ? Boolean.TRUE : Boolean.FALSE;
    }


    public static Boolean unzipFile(String source, String dest) {
        Log.e("Sdsahdksaj", " source path -> " + source + " dest path -> " + dest);
        ZipInputStream mZipInputStream = null;
        boolean result;

        // Includes the leading '/'. If source has no '/', substring(-1) throws
        // StringIndexOutOfBoundsException, which the IOException handler below does not catch.
        String firstName = source.substring(source.lastIndexOf("/"));

        try {
            int size;
            byte[] buffer = new byte[2048];
            // A missing source file raises FileNotFoundException, which is an IOException, so the
            // method returns FALSE.
            mZipInputStream = new ZipInputStream(new BufferedInputStream(
                    new FileInputStream(source)));
            ZipEntry zipEntry = null;
            while ((zipEntry = mZipInputStream.getNextEntry()) != null) {
                String name = zipEntry.getName();
                name = name.substring(name.indexOf("/") + 1);

                File file = resolveEntry(dest, name);

                File parentDir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!parentDir.isDirectory() && !parentDir.mkdirs())
                    throw new FileNotFoundException("Invalid path: " + parentDir.getAbsolutePath());
                if (zipEntry.isDirectory())
                    continue;
                FileOutputStream mFout = new FileOutputStream(file);
                try {
                    while ((size = mZipInputStream.read(buffer)) != -1) {
                        mFout.write(buffer, 0, size);
                    }
                } finally {
                    mFout.close();
                }
            }
            result = true;
        } catch (IOException e) {
            Log.e(logTag, e.getMessage());
            result = false;
        } finally {
            if (mZipInputStream != null)
                try {
                    mZipInputStream.close();
                } catch (IOException ignored) {
                }
        }

        return result ? Boolean.TRUE : Boolean.FALSE;
    }
}
