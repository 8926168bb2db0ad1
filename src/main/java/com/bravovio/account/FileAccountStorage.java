/*
 * Keeps one string value per package name in a Properties file inside this app's files folder, as
 * one of the AccountStorage back ends. putRawValue loads the file, sets the entry under this app's
 * package name and writes the whole file back. getRawValue reads the entry for any given package
 * name, and initialize deletes this package's entry. Every method swallows I/O errors, so the
 * results are null or unchanged state.
 */
package com.bravovio.account;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

class FileAccountStorage extends AccountStorage {

    private static String fileName = ".qx_account.dat";

    /**
     * In this app's own files folder, which other apps can neither read nor write.
     */
    private static File accountFile(Context context) {
        return new File(context.getFilesDir(), fileName);
    }

    @Override
    protected void initialize(Context context) {
        try {
            // If the file does not exist yet, FileNotFoundException skips the rewrite, so
            // initialize never creates the file.
            FileInputStream inputStream = new FileInputStream(accountFile(context));
            Properties properties = new Properties();
            properties.load(inputStream);
            inputStream.close();
            // drop the entry stored for this package
            properties.remove(context.getPackageName());
            FileOutputStream outputStream = new FileOutputStream(accountFile(context));
            // The whole set is rewritten, with an empty comment line, so entries for other package
            // names are kept.
            properties.store(outputStream, "");
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    @Override
    protected String getRawValue(Context context, String packageName) {
        try {
            FileInputStream inputStream = new FileInputStream(accountFile(context));
            Properties properties = new Properties();
            properties.load(inputStream);
            // Null when the file lacks this key. Null is also returned when the file is missing or
            // cannot be read.
            String account = properties.getProperty(packageName);
            inputStream.close();
            return account;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    protected void putRawValue(Context context, String value) {
        Properties properties = new Properties();
        try {
            // A missing file leaves the set empty, so the first write creates the file with just
            // this package's entry.
            FileInputStream inputStream = new FileInputStream(accountFile(context));
            properties.load(inputStream);
            inputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        // Writes always go under this app's own package name, while reads can ask for any package
        // name.
        properties.setProperty(context.getPackageName(), value);
        try {
            FileOutputStream outputStream = new FileOutputStream(accountFile(context));
            properties.store(outputStream, "");
            outputStream.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
}
