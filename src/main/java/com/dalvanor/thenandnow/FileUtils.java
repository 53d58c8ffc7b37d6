/*
 * Stores and loads single objects with Java serialization and swallows every error, so a failed
 * read shows up only as null.
 */
package com.dalvanor.thenandnow;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    public static void writeFile(String fileName, Object obj) {
        // append is false, so each write replaces the whole file; the object graph must be
        // Serializable, or the error is logged and nothing is kept.
        try (FileOutputStream fos = new FileOutputStream(fileName, false);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(obj);
            oos.flush();
            Log.d(TAG, "File is saved in: " + fileName);
        } catch (Exception e) {
            Log.d(TAG, "Error writing to File: " + fileName);
            e.printStackTrace();
        }
    }

    public static Object readFile(String fileName) {
        try (FileInputStream fis = new FileInputStream(fileName);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            Object obj = ois.readObject();
            Log.d(TAG, "Cache loaded from: " + fileName);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
