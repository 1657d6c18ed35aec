/*
 * Returns a persistent random identifier. It first reads this app's private file, then copies a
 * value found at the same relative path under another installed app's data directory, and only
 * then generates a new UUID. Any value not read locally is written to the private file, so later
 * calls end at the local read. The file holds one Java-serialized String, and reading accepts no
 * other class.
 */
package com.eltenix.core.extensions.udids;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.UUID;

/**
 * Generates a UDID kept in a private file; one found readable in another installed app is reused.
 */
public class ElteNixUdid {

	public static final String TAG = ElteNixUdid.class.getSimpleName();

	/**
	 * Used both as the private file name and as the relative path probed inside other apps' data
	 * directories.
	 */
	private static final String STORE_FOR_UDID = "store_for_udid";

	/**
	 * Получение ундикального UDID, сгенерированного на стороне dev2dev
	 * 
	 * 
	 * @param context
	 *            любой контекст
	 * @return ундикальный udid, уникальность цыфирь
	 */
	public static String getCustomUDID(Context context) {
		// Null here covers a missing file, an unreadable file, or content that is not a String.
		String udid = loadUDIDLocally(context, STORE_FOR_UDID);
		if (udid == null) {
			udid = findUDIDInOtherApps(context, STORE_FOR_UDID);
			if (udid == null) {
				udid = UUID.randomUUID().toString();
			}
			// Saved even when copied from another app, so the next call is served locally. A
			// failed save is only logged, and the same value is still returned.
			saveString(context, STORE_FOR_UDID, udid);
		}

		return udid;
	}

	private static String loadUDIDLocally(Context context, String fileName) {
		File currentAppFile = context.getFileStreamPath(fileName);
		String udid = null;
		if (currentAppFile.exists()) {
			udid = ElteNixUdid.loadString(currentAppFile);
		}
		return udid;
	}

	/**
	 * Cuts the app data dir prefix off this file's canonical path. For example,
	 * /data/data/a.b/files/store_for_udid minus /data/data/a.b leaves /files/store_for_udid. That
	 * suffix is then probed under each installed app's dataDir in the order the package manager
	 * returns them, and the first existing file is taken.
	 */
	private static String findUDIDInOtherApps(Context context, String fileName) {
		File currentAppFile = context.getFileStreamPath(fileName);
		try {
			String myApplicationDataDir = null;
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
				myApplicationDataDir = applicationInfo.dataDir;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String localFullPath = currentAppFile.getCanonicalPath();
			// The search is skipped when the data dir could not be found or the canonical path
			// does not start with it.
			if (myApplicationDataDir != null && localFullPath.startsWith(myApplicationDataDir)) {
				String independPathPart = localFullPath.substring(myApplicationDataDir.length());
				List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(0);
				for (ApplicationInfo applicationInfo : applicationInfos) {
					File externalAppFile = new File(applicationInfo.dataDir, independPathPart);
					if (externalAppFile.exists()) {
						currentAppFile = externalAppFile;
						break;
					}
				}
			}

			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The found file (another app's, or this app's own) overrides the result
			if (currentAppFile.exists()) {
				// Because of this return in finally, the result is loadString's value whenever the
				// file exists. It can still be null if that file is unreadable or holds no String.
				return ElteNixUdid.loadString(currentAppFile);
			}
		}
	}

	/**
	 * Метод для записи строки в хранилище приложения.
	 * 
	 * @param context
	 *            Текущий контекст.
	 * @param fileName
	 *            Имя файла.
	 * @param value
	 *            Значение строки.
	 */
	public static void saveString(Context context, String fileName, String value) {

		// Both streams start as null so the finally block closes only what was actually opened.
		OutputStream outStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			// MODE_PRIVATE replaces any existing content of the file.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(outStream);
			objectOutputStream.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (objectOutputStream != null)
					objectOutputStream.close();
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Every read failure gives null rather than an exception, including a missing file, a corrupt
	 * stream or a rejected class.
	 */
	public static String loadString(File file) {
		InputStream inputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			inputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(inputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// A String written by saveString is stored as a plain string record and never
					// reaches this check. Any stream that carries a class descriptor other than
					// String fails here instead.
					if (!String.class.getName().equals(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Unexpected class");
					}
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					// Proxy classes are always rejected.
					throw new InvalidClassException("Unexpected proxy class");
				}
			};
			Object loaded = objectInputStream.readObject();
			// A serialized null fails this test and gives null.
			if (loaded instanceof String) {
				return (String) loaded;
			}
			return null;
		} catch (FileNotFoundException e) {
			return null;
		} catch (StreamCorruptedException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			try {
				if (objectInputStream != null)
					objectInputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}

		}

	}

}
