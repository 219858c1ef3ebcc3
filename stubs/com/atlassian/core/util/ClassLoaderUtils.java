// Stand-in for the Atlassian core API: loads a class path resource through the caller's class loader.
package com.atlassian.core.util;

import java.io.InputStream;

public final class ClassLoaderUtils {
	private ClassLoaderUtils() {
	}

	public static InputStream getResourceAsStream(String name, Class<?> callingClass) {
		return callingClass.getClassLoader().getResourceAsStream(name);
	}
}
