/*
 * Static helpers for files on Android. They create, read and write files as bytes or strings, save
 * a string under a folder, list and delete files, rename a file while keeping its extension, and
 * pass files to other apps through share intents. The string readers and writers are built on
 * readBytes and writeBytes. saveData uses toJson only to log its input. The read and write helpers
 * catch their failures and report them through a printed message, a false result or null instead
 * of throwing.
 */
package com.zenviria.workshop.ui.fragment.data;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zenviria.base.LogUtils;
import com.zenviria.workshop.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Creates an empty file only when nothing exists at path. The same path is returned whether
     * the file was created, already existed or could not be made; an error is only printed.
     */
    public static String createIfNotExist(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return path;
    }

    /**
     * Opening the path for writing replaces any existing contents. Any exception, including one
     * from close, gives false.
     */
    public static boolean writeBytes(String path, byte[] b) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            fos.write(b);
            fos.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The buffer is sized from available() and filled by one read call; the result stays null when
     * the file cannot be opened.
     */
    public static byte[] readBytes(String path) {
        byte[] source = null;
        FileInputStream fis;
        try {
            fis = new FileInputStream(path);
            int len = fis.available();
            source = new byte[len];
            fis.read(source);
            fis.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return source;
    }

    /**
     * Encodes str with the charset named by enc before handing the bytes to writeBytes. An unknown
     * charset name is caught and printed, and nothing is written.
     */
    public static void writeString(String path, String str, String enc) {
        try {
            writeBytes(path, str.getBytes(enc));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * If readBytes returns null, the String constructor throws and the exception is caught, so a
     * missing file also yields null.
     */
    public static String readString(String path, String enc) {
        byte[] b = readBytes(path);
        try {
            String str = new String(b, enc);
            return str;
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    /**
     * 将数据写入 dir/fileName，目录不存在时先创建。
     */
    public static boolean saveData(FragmentActivity context, String dir, String fileName, String mDataPhoneNumber) {

        LogUtils.Sming(" saveData fileName  " + fileName + "  data " + toJson(mDataPhoneNumber));
        LogUtils.Sming(" saveData dir  " + dir);

        // mkdirs also creates missing parent folders.
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(folder + "/" + fileName);
        FileOutputStream fileOutputStream;
        try {
            // The string is encoded with the platform default charset and replaces any existing
            // file. True is returned only after close succeeds.
            fileOutputStream = new FileOutputStream(file.getAbsolutePath());
            fileOutputStream.write(mDataPhoneNumber.getBytes());
            fileOutputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.Sming("generateBackup：FileNotFoundException  ");
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.Sming("generateBackup：FileNotFoundException  ");
            return false;
        }
    }

    public static String toJson(Object object) {

        // A fresh Gson serializes any object; a plain String comes back as a quoted JSON string,
        // which is what saveData logs.
        return new Gson().toJson(object);
    }


    /**
     * 作用:获取文件夹中指定类型的文件
     *
     * @param rootpath
     * @param type       文件类型
     * @return
     */
    public static List<String> getDataByType(String rootpath, String type) {

        List<String> list = new ArrayList();
        File file = new File(rootpath);
        // listFiles returns null when rootpath is not a readable folder, which leaves the list
        // empty. Only direct children are checked; subfolders are not entered.
        File[] files = file.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File fileIndex = files[i];

                if (fileIndex.isFile()) {
                    // Matching compares the last type.length() characters of the full path, case
                    // sensitively. With type ".json", /a/items.json is kept and /a/notes.txt is
                    // not.
                    String filename = fileIndex.getPath();
                    //判断是否为所要遍历的文件
                    if (filename.substring(filename.length() - type.length()).equals(type)) {

                        list.add(fileIndex.getPath());
                    }
                }
            }
        }
        return list;
    }


    /**
     * Returns true only when fileName names an existing regular file and delete succeeds. Folders
     * and missing paths give false.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                LogUtils.Sming(" 删除图片文件哟 成功了  filename  " + fileName);
                return true;
            }
        }
        return false;
    }

    public static void shareFile(Context context, File file) {
        if (file == null || !file.exists()) return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the chooser. The read grant
        // lets the receiving app open the content URI.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus .fileprovider. It has to match a FileProvider
        // declared for the app whose paths cover the file; otherwise getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.fengxiangwenjian)));
    }

    public static void shareMultipleFiles(Context context, ArrayList<Uri> uri) {
        boolean multiple = uri.size() > 1;
        String sharingIntent = multiple ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND;
        Intent shareIntent = new Intent(sharingIntent);
        String mimeType = "*/*";
        if (multiple) {
            shareIntent.setType(mimeType);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uri);
        } else {
            Uri file = uri.get(0);
            String extensionMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.toString()));
            if (extensionMimeType != null) {
                mimeType = extensionMimeType;
            }
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, file);
        }
        context.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private static String getMimeType(String path) {
        String type = "*/*";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        if (path != null) {
            try {
                mmr.setDataSource(path);
                type = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {
            }
        }
        return type;
    }

    /**
     * Returns the text between the last slash and the last dot, so /pics/a.b.jpg gives a.b.
     * Returns null when either character is absent.
     */
    public static String getFileName(String imgUrl) {
        int start = imgUrl.lastIndexOf("/");
        int end = imgUrl.lastIndexOf(".");

        if (start != -1 && end != -1) {
            return imgUrl.substring(start + 1, end);
        } else {
            return null;
        }
    }

    public static void renameFile(String imgUrl, String newName) {
        File file = new File(imgUrl);
        // Keeps the folder up to the last slash and the extension from the last dot, so
        // /pics/old.jpg with newName "new" becomes /pics/new.jpg.
        String path = imgUrl.substring(0, imgUrl.lastIndexOf("/") + 1) + newName
                + imgUrl.substring(imgUrl.lastIndexOf("."), imgUrl.length());
        File to = new File(path);
        file.renameTo(to);
    }
}
