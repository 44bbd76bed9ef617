package com.raltania.magnifier.utils;

import android.os.Environment;
import android.util.Log;

import com.raltania.magnifier.NVApplication;
import com.raltania.magnifier.R;

import java.io.File;
import java.util.ArrayList;

public class FileManager {

    private static FileManager instance;
    /**
     * Set by deleteFile and never reset in this class, so callers can check it to learn that an
     * entry was removed.
     */
    public boolean fileDeleted = false;

    private ArrayList<String> arrFiles = new ArrayList<>();

    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public String getFilesPath() {
        return NVApplication.getContext().getApplicationContext().getFilesDir().toString();
    }

    public static String createFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.replaceAll("[^a-zA-Z0-9]", "");
    }

    public void initPhotosPaths() {

        arrFiles.clear();

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), NVApplication.getContext().getString(R.string.app_name));
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // listFiles returns null if the folder could not be read or created, hence the check
        // below; entries keep listFiles order and are not sorted.
        File[] files = mediaStorageDir.listFiles();

        if (files != null) {
            for (File file : files) {
                arrFiles.add(file.getAbsolutePath());
            }
        }
    }

    public void addPhoto(File file) {
        Log.d("FileManager", "uri = " + file.toString());
        // Appended at the end, so getLastPhotoUri returns this file until something else is added.
        arrFiles.add(file.toString());
    }

    public void addVideo(File file) {
        Log.d("FileManager", "uri = " + file.getAbsolutePath());
        arrFiles.add(file.getAbsolutePath());
    }

    public void deleteFile(int position) {
        fileDeleted = true;
        arrFiles.remove(position);
    }

    public String getLastPhotoUri() {
        // On an empty list getUriForPosition returns null before the index of -1 is used.
        return getUriForPosition(arrFiles.size() - 1);
    }

    public String getUriForPosition(int position) {
        if (arrFiles.isEmpty()) {
            return null;
        }
        // An index outside 0 to size-1 on a non-empty list throws IndexOutOfBoundsException.
        return "file:///" + arrFiles.get(position);
    }

    public String getPath(int position) {
        if (arrFiles.isEmpty()) {
            return null;
        }
        return arrFiles.get(position);
    }

    public int getFilesCount() {
        return arrFiles.size();
    }
}
