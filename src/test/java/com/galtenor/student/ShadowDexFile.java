package com.galtenor.student;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The host's part: on a device the app's APK holds a dex file listing its classes (DBHelper finds
 * its entity classes there); on the JVM that list is the app's compiled classes directory.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

	@Implementation
	protected Enumeration<String> entries() {
		URL url = ShadowDexFile.class.getClassLoader().getResource("com/galtenor/student/base/MApplication.class");
		File root = new File(url.getPath()).getParentFile().getParentFile().getParentFile().getParentFile()
				.getParentFile();
		List<String> names = new ArrayList<String>();
		collect(root, "", names);
		return Collections.enumeration(names);
	}

	private static void collect(File dir, String pkg, List<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				collect(file, pkg + file.getName() + ".", names);
			} else if (file.getName().endsWith(".class")) {
				names.add(pkg + file.getName().substring(0, file.getName().length() - 6));
			}
		}
	}
}
