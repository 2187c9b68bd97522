/*
 * Holds a fixed table of native PKCS#11 library file names for each card library type and
 * operating system, built once inside a lazily created singleton. getInstance creates the map on
 * its first call, and the private constructor fills the list with eight entries. Both lookup
 * methods scan that list in order and return the first match, or null if nothing matches. No entry
 * exists for mSzafir on Unix, so that lookup returns null.
 */
package pl.com.galmelix.szafir.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class PKCS11LibraryMap {
	public enum LibraryType {Carbon, Graphite, mSzafir}
	public enum OSystem {Windows, Mac, Unix}

	private static final String CARBON_WIN32_LIB = "CCPkiP11.dll";
	private static final String CARBON_WIN64_LIB = "CCP1164.dll";
	private static final String CARBON_MAC_LIB = "libccpkip11.dylib";
	private static final String CARBON_UNIX_LIB = "libccpkip11.so";

	private static final String GRAPHITE_WIN32_LIB = "CCGraphiteP11p.x86.dll";
	private static final String GRAPHITE_WIN64_LIB = "CCGraphiteP11p.x64.dll";
	private static final String GRAPHITE_MAC_LIB = "libPKCS11Graphite.dylib";
	private static final String GRAPHITE_UNIX_LIB = "libCCGraphiteP11.so";

	private static final String MSZAFIR_WIN32_LIB = "CloudSignerP11.dll";
	private static final String MSZAFIR_WIN64_LIB = "CloudSignerP1164.dll";
	private static final String MSZAFIR_MAC_LIB = "libCloudSignerP11.dylib";

	/** Obiekt singletonu */
	private static PKCS11LibraryMap instance = null;
	/** Lista przechowująca dane o bibliotekach karty */
	private List<PKCS11Library> libraryList = new ArrayList<PKCS11LibraryMap.PKCS11Library>();

	/**
	 * Each type and system pair is added at most once, so the first match found by the
	 * type-and-system lookup is also the only one.
	 */
	private PKCS11LibraryMap() {
		libraryList.add(new PKCS11Library(LibraryType.Carbon, OSystem.Windows, CARBON_WIN32_LIB, CARBON_WIN64_LIB));
		libraryList.add(new PKCS11Library(LibraryType.Carbon, OSystem.Mac, CARBON_MAC_LIB));
		libraryList.add(new PKCS11Library(LibraryType.Carbon, OSystem.Unix, CARBON_UNIX_LIB));
		libraryList.add(new PKCS11Library(LibraryType.Graphite, OSystem.Windows, GRAPHITE_WIN32_LIB, GRAPHITE_WIN64_LIB));
		libraryList.add(new PKCS11Library(LibraryType.Graphite, OSystem.Mac, GRAPHITE_MAC_LIB));
		libraryList.add(new PKCS11Library(LibraryType.Graphite, OSystem.Unix, GRAPHITE_UNIX_LIB));
		libraryList.add(new PKCS11Library(LibraryType.mSzafir, OSystem.Windows, MSZAFIR_WIN32_LIB, MSZAFIR_WIN64_LIB));
		libraryList.add(new PKCS11Library(LibraryType.mSzafir, OSystem.Mac, MSZAFIR_MAC_LIB));
	}

	/**
	 * @return obiekt singletonu
	 */
	public static synchronized PKCS11LibraryMap getInstance() {
		// Because the method is synchronized, concurrent first calls cannot create two instances.
		if (instance == null) {
			instance = new PKCS11LibraryMap();
		}
		return instance;
	}

	/**
	 * Zwraca dane o bibliotece PKCS11 dla danego typu biblioteki i systemu.
	 * Jeśli nie znajduje takiej biblioteki, zwraca null.
	 */
	public PKCS11Library getPKCS11Library(LibraryType libraryType, OSystem system) {
		PKCS11Library result = null;
		// A null type or system skips the scan and returns null instead of failing on the
		// comparison.
		if (libraryType != null && system != null) {
			Iterator<PKCS11Library> iterator = libraryList.iterator();
			// The loop stops as soon as a result is set.
			while (result == null && iterator.hasNext()) {
				PKCS11Library library = iterator.next();
				if (library.getLibraryType() == libraryType && library.getSystem() == system) {
					result = library;
				}
			}
		}
		return result;
	}

	/**
	 * Zwraca dane o bibliotece PKCS11 dla nazwy pliku biblioteki.
	 * Jeśli nie znajduje takiej biblioteki, zwraca null.
	 * 
	 * @param libFile nazwa pliku biblioteki
	 */
	public PKCS11Library getPKCS11Library(String libFile) {
		PKCS11Library result = null;
		// A null or empty file name returns null without scanning the list.
		if (StringUtil.isNotEmpty(libFile)) {
			Iterator<PKCS11Library> iterator = libraryList.iterator();
			while (result == null && iterator.hasNext()) {
				PKCS11Library library = iterator.next();
				// Both architecture fields are compared without regard to case. For example,
				// "ccpkip11.dll" matches the Carbon Windows entry, whose 32-bit name is
				// CCPkiP11.dll.
				if (libFile.equalsIgnoreCase(library.getLibFileForX32())
						|| libFile.equalsIgnoreCase(library.getLibFileForX64())) {
					result = library;
				}
			}
		}
		return result;
	}

	/**
	 * Non-static inner class with private constructors, so only the enclosing map creates entries.
	 * Each entry is tied to that map instance.
	 */
	public class PKCS11Library {
		private LibraryType libraryType = null;
		private OSystem system = null;
		private String libFileForX32 = null;
		private String libFileForX64 = null;

		private PKCS11Library(LibraryType libraryType, OSystem system, String libFileForX32, String libFileForX64) {
			// All four values are checked by ParameterValidator before any field is assigned.
			ParameterValidator.assertNotNull("libraryType", libraryType);
			ParameterValidator.assertNotNull("system", system);
			ParameterValidator.assertNotEmpty("libFileForX32", libFileForX32);
			ParameterValidator.assertNotEmpty("libFileForX64", libFileForX64);
			this.libraryType = libraryType;
			this.system = system;
			this.libFileForX32 = libFileForX32;
			this.libFileForX64 = libFileForX64;
		}

		private PKCS11Library(LibraryType libraryType, OSystem system, String libFile) {
			// Platforms with a single library file store the same name in both fields. For
			// example, Carbon on Mac holds libccpkip11.dylib as both its 32-bit and its 64-bit
			// file.
			this(libraryType, system, libFile, libFile);
		}

		public LibraryType getLibraryType() {
			return libraryType;
		}

		public OSystem getSystem() {
			return system;
		}

		public String getLibFileForX32() {
			return libFileForX32;
		}

		public String getLibFileForX64() {
			return libFileForX64;
		}

	}
}
