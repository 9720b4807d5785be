/*
 * Resolves class names to Class objects through the loader that loaded this class; the private
 * constructor leaves only the static method to call.
 */
package com.draterex.webclient;

/**
 * Looks up the library's classes by name for ASEngine, through the class loader that loaded the
 * library itself, so the classes it returns are the ones ASEngine was compiled against.
 */
final class ReflectiveClassLoader {
	private ReflectiveClassLoader() {
	}

	/**
	 * Declares no checked exception, since ASEngine calls it where none may be thrown; a missing
	 * class becomes NoClassDefFoundError.
	 */
	static Class<?> loadClass(String name) {
		try {
			// The true argument runs the class's static initializers before the Class is returned.
			return Class.forName(name, true, ReflectiveClassLoader.class.getClassLoader());
		} catch (ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(name);
		}
	}
}
