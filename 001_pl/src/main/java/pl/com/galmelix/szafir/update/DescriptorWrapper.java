/*
 * Holds the fields of one update descriptor, filled through setters and compared by value. equals
 * compares all six fields, while hashCode mixes only build and fileName; equal descriptors always
 * share those two, so the hash stays consistent with equals.
 */
package pl.com.galmelix.szafir.update;

import java.io.Serializable;

/**
 * Deskryptor nowej wersji programu (plik update-descriptor.xsd): wersja, numer kompilacji,
 * nazwa, rozmiar i położenie pliku instalatora oraz podpis pliku (Base64).
 */
public class DescriptorWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String version = null;
    /**
     * build and fileSize stay 0, and the strings stay null, until their setters are called.
     */
    private long build = 0;
    private String fileName = null;
    private long fileSize = 0;
    private String location = null;
    private String sig = null;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getBuild() {
        return build;
    }

    public void setBuild(long build) {
        this.build = build;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    /**
     * Deskryptory są równe, gdy opisują ten sam plik (te same wszystkie pola).
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DescriptorWrapper)) {
            return false;
        }
        DescriptorWrapper other = (DescriptorWrapper) obj;
        // Primitive fields are compared with ==, and string fields go through the null-aware
        // helper below, so descriptors read from two parses of the same XML compare equal.
        return build == other.build && fileSize == other.fileSize && same(version, other.version)
                && same(fileName, other.fileName) && same(location, other.location) && same(sig, other.sig);
    }

    private static boolean same(String a, String b) {
        // Two nulls are equal, and a null is never equal to a non-null string.
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Example: build 5 with a null fileName hashes to 5 ^ 0 = 5. A build beyond the int range
        // loses its high bits in the cast.
        return (int) build ^ (fileName == null ? 0 : fileName.hashCode());
    }
}
