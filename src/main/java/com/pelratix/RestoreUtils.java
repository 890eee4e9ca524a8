/*
 * Reads the whole legacy database file at the app's database path into memory and returns its
 * bytes, giving null when the file is missing or cannot be read.
 */
package com.pelratix;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class RestoreUtils {
	public static byte[] handleLegacyLocalStorage(Context context) {
		File file = context.getDatabasePath("jsb.sqlite");
		if (!file.isFile()) return null;
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			in.close();
			return data;
		} catch (Exception e) { return null; }
	}
}
