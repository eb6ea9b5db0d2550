/*
 * Static helpers for content directories and storage accounting, each directory taken from the
 * C.CTYPEKEYS.PATH entry of C.CONTENT_TYPES for a content-type key. addIgnoreFiles writes empty
 * .ign markers, which findLostFiles reads back to leave those names out. sha1File produces
 * lowercase hex digests: findChecksumsForFiles joins them, and updateFileName matches them to find
 * a file before renaming it. getStorageUsed and getCacheUsed add up directory trees through
 * getDirSize, and writeStream copies a stream into a file.
 */
package net.solbeno.android.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.solbeno.android.net.C;

public class FileHelper {

    /**
     * Rounding unit in bytes (32 KiB) for the file sizes that getDirSize adds up.
     */
    public static final long SD_BLOCK_SIZE = 32768L;

    /**
     * Will create .ign files to acknowledge that we have seen, but for some
     * reason discarded tho files we have downloaded
     *
     * @param ignoreFilesMap
     * @return int number of ignore files created
     */
    public static int addIgnoreFiles(HashMap<Integer, List<String>> ignoreFilesMap) {
        // Counts each name whose createNewFile call did not throw; createNewFile returns false for
        // a marker that already exists, and that name is still counted.
        int cnt = 0;
        for (Integer ctype : ignoreFilesMap.keySet()) {
            String path = C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH);
            for (String fileName : ignoreFilesMap.get(ctype)) {
                // The marker is the name plus .ign in the same directory, e.g. track.mp3 becomes
                // track.mp3.ign, which findLostFiles strips off again.
                File f = new File(path, fileName+".ign");
                try {
                    f.createNewFile();
                    cnt++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cnt;
    }

    public static void deleteFiles(HashMap<Integer, List<String>> deleteFilesMap) {
        for (Integer ctype : deleteFilesMap.keySet()) {
            String dirPath = C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH);
            for (String fileName : deleteFilesMap.get(ctype)) {
                File f = new File(dirPath, fileName);
                if (f.exists())
                    f.delete();
            }
        }
    }

    /**
     * Joins the SHA-1 hex digests with hyphens, e.g. two readable files give hash1-hash2; a file
     * whose hash is null is left out with no extra hyphen, and an empty array gives an empty
     * string. path is prefixed directly to each name, so it must end with a separator.
     */
    public static String findChecksumsForFiles(String path, String[] files) {

        String checksum = "";

        for (String file : files) {
            String sha1 = sha1File(path + file);

            if (sha1 != null) {
                if (!checksum.equals("")) {
                    checksum += "-";
                }

                checksum += sha1;
            }
        }

        return checksum;
    }

    public static String[] findLostFiles(final int ctype, final List<String> ids) {
        // File.list returns null when this path is not a readable directory, so the marker list is
        // null-checked and this method can itself return null.
        File f = new File(C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH));
        String[] ignoreFiles = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".ign");
            }
        });

        final List<String> ignoredFiles = new ArrayList<>();

        if (ignoreFiles != null) {
            for (String file : ignoreFiles) {
                // Recovers the ignored name, e.g. clip.mp4.ign gives clip.mp4.
                ignoredFiles.add(file.substring(0, file.indexOf(".ign")));
            }
        }

        return f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // A name is reported only if it is not in ids, has no .ign marker and is not
                // itself a marker.
                return !ids.contains(filename) && !ignoredFiles.contains(filename) && !filename.endsWith(".ign");
            }
        });
    }

    public static long getCacheUsed() {
        File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/solbeno/cache/");
        long bytes = 0;
        if (sdDir.isDirectory())
            bytes += getDirSize(sdDir);

        return bytes;
    }

    /**
     * Sums a tree recursively; files found inside a directory are rounded up to SD_BLOCK_SIZE,
     * while a path that is itself a file returns its plain length.
     */
    private static long getDirSize(File f) {
        long size = 0;
        if (f.isFile()) {
            size = f.length();
        } else {
            File[] subFiles = f.listFiles();
            if (null != subFiles) {
                for (File file : subFiles) {
                    if (file.isFile()) {
                        // E.g. a 40000-byte file: 40000 % 32768 = 7232, so 32768 - 7232 = 25536 is
                        // added for a total of 65536, two whole blocks; an exact multiple adds
                        // nothing.
                        size += file.length();
                        // Round up to whole storage blocks
                        if ((file.length() % SD_BLOCK_SIZE) > 0)
                            size += (SD_BLOCK_SIZE - (file.length() % SD_BLOCK_SIZE));
                    } else {
                        size += getDirSize(file);
                    }
                }
            }
        }
        return size;
    }

    public static long getStorageUsed() {
        long bytes = 0;

        for (HashMap<C.CTYPEKEYS, String> items : C.CONTENT_TYPES.values()) {
            // Contains path to folder
            File sdDir = new File(items.get(C.CTYPEKEYS.PATH));
            if (sdDir.isDirectory())
                bytes += getDirSize(sdDir);
        }
        return bytes;
    }

    /**
     * Reads the file through SHA-1 in 8 KB chunks and returns 40 lowercase hex characters, or null
     * if the algorithm is unavailable, the file cannot be opened or a read fails.
     */
    public static String sha1File(String filePath) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA1");

            FileInputStream fis;
            fis = new FileInputStream(filePath);

            byte[] buffer = new byte[8192];
            int len = 0;
            try {
                while ((len = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
            } finally {
                fis.close();
            }
            byte[] bytes = digest.digest();

            StringBuffer checkSum = new StringBuffer("");
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits, so substring(1) keeps two with a leading
                // zero, e.g. byte 0x0a gives 266, then 10a, then 0a.
                checkSum.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }

            return checkSum.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renames the file whose content hashes to checkSum to newTitle_id plus the type's extension
     * and returns the new full path, otherwise null; e.g. song, 42 and .mp3 give song_42.mp3.
     */
    public static String updateFileName(String oldTitle, String checkSum, String newTitle, long id, int ctype) {
        String path = C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.PATH);
        String ext = C.CONTENT_TYPES.get(ctype).get(C.CTYPEKEYS.EXTENSION);
        String newFileName = newTitle + "_" + id + ext;

        if (new File(path + "/" + oldTitle).exists()) {
            if (checkSum.equals(sha1File(path + "/" + oldTitle))) {
                if (!oldTitle.equals(newFileName)) {
                    if (new File(path + "/" + oldTitle).renameTo(new File(path + "/" + newFileName)))
                        return path + "/" + newFileName;
                }
            }
        } else {
            // When oldTitle is absent, files are hashed one by one until one matches checkSum, so
            // each file before the match is read in full.
            String[] dir = new File(path).list();
            if (dir != null) {
                for (String d : dir) {
                    if (checkSum.equals(sha1File(path + "/" + d)) &&
                            !d.equals(newTitle + "_" + id + ext)) {
                        new File(path + "/" + d).renameTo(new File(path + "/" + newFileName));
                        return path + "/" + newFileName;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Creates missing parent directories, then copies in 8 KB chunks until end of stream; the
     * output is closed in finally, and in is left open for the caller.
     */
    public static void writeStream(String fn, InputStream in) throws IOException {
        File f = new File(fn);
        if (f.getParentFile() != null)
            f.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        int len;
        FileOutputStream fos = new FileOutputStream(f);
        try {
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } finally {
            fos.close();
        }
    }
}
