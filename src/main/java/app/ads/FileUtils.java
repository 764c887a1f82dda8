/*
 * Small file helpers: they download a URL into a file, save a bitmap as PNG, and delete, locate or
 * size files by directory and name. Checked exceptions from streams are rethrown unchecked through
 * sneakyThrow, while saveBitmap prints IOExceptions instead.
 */
package app.ads;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileUtils {
    /**
     * Any failure escapes through sneakyThrow; the IOException it may be is declared.
     */
    public static File downloadFile(File dir, String fileUrl, String fileName) throws IOException {
        URL url;
        File file;

        try {
            url = new URL(fileUrl);
            file = new File(dir, fileName);

            // An existing file is reused, since FileOutputStream truncates it before writing.
            file.createNewFile();
            file.setExecutable(true);
            file.setReadable(true);

            InputStream inputStream = url.openStream();
            OutputStream outputStream = new FileOutputStream(file);

            try {
                FileUtils.copyStream(inputStream, outputStream);
                // An empty download is deleted, but the File is still returned, so the caller gets
                // a file that does not exist rather than an exception.
                if (file.length() == 0)
                    file.delete();
            } catch (Exception e) {
                file.delete();
                // A failed copy removes the partial file before the error propagates, and the
                // finally block still closes both streams.
                throw e;
            } finally {
                inputStream.close();
                outputStream.close();
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return file;
    }

    /**
     * This is the value InputStream.read returns at end of stream.
     */
    private static int endOfStream = -1;

    private static void copyStream(InputStream is, OutputStream os) {
        final int bufferSize = 4 * 1024;
        try {
            byte[] bytes = new byte[bufferSize];
            for (; ; ) {
                // Each read fills up to 4 KB, and only the count actually read is written.
                int count = is.read(bytes);
                if (endOfStream == count)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void deleteFile(File dir, String fileName) {
        File file = new File(dir, fileName);
        if (file.exists())
            file.delete();
    }

    public static void saveBitmap(File dir, String fileName, Bitmap bitmap) {
        File file = new File(dir, fileName);
        try {
            byte[] bytes = compressBitmap(bitmap);

            // Bytes are null when compression ran out of memory, and in that case nothing is
            // written.
            if (bytes != null) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
                System.gc();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] compressBitmap(Bitmap bitmap) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                byte[] byteArray = null;

                try {
                    // PNG is lossless, so the quality argument 20 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 20, baos);
                    byteArray = baos.toByteArray();
                } catch (OutOfMemoryError e) {
                    SdkLog.warn("Out of memory while loading image");
                }

                return byteArray;
            } finally {
                baos.close();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static File getFile(File dir, String fileName) {
        return new File(dir, fileName);
    }

    public static long getFileSize(File dir, String fileName) {
        File file = new File(dir, fileName);
        // File.length returns 0 when the file does not exist.
        return file.length();
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked at run time, and T is inferred as an unchecked
        // type at call sites, so the original throwable propagates unchanged. The RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
