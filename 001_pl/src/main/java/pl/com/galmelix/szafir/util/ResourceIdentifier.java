/*
 * Identifies a task resource as either a local file system entry or a non-file URI, with an
 * optional fragment. A local entry is split into an absolute parent directory and a name, while a
 * URI is kept whole. The static toResource factories normalise input to absolute paths and choose
 * the type. Getters, toFile, toURI and toString then rebuild a usable form from path, name and
 * fragment. Equality, hashing and ordering all come from toString, so two identifiers with the
 * same type, absolute path and fragment are equal however they were built.
 */
package pl.com.galmelix.szafir.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

/**
 * Identyfikator zasobu (pliku lub katalogu) zadania: katalog nadrzędny (path), nazwa (name)
 * i opcjonalny fragment (np. identyfikator elementu wewnątrz pliku podpisu XAdES).
 */
public class ResourceIdentifier implements Cloneable, Serializable, Comparable<ResourceIdentifier> {

    private static final long serialVersionUID = 1L;

    /** Zasób jest plikiem. */
    public static final int TYPE_FILE = 0;
    /** Zasób jest katalogiem. */
    public static final int TYPE_DIRECTORY = 1;
    /** Zasób jest adresem sieciowym (URI innym niż file:). */
    public static final int TYPE_URI = 2;

    /**
     * Set by the constructors and factories, and no setter changes it; only TYPE_URI instances
     * fill the uri field.
     */
    private int type = TYPE_FILE;
    /** Ścieżka bezwzględna katalogu nadrzędnego. */
    private String path = null;
    private String name = null;
    private String fragment = null;
    /**
     * Carried along by the copy constructor, but equals, hashCode and compareTo never look at it.
     */
    private boolean readonly = false;
    /** Adres zasobu typu {@link #TYPE_URI}. */
    private URI uri = null;

    public ResourceIdentifier() {
    }

    /**
     * Konstruktor kopiujący.
     */
    public ResourceIdentifier(ResourceIdentifier resource) {
        // Field-by-field copy; the URI reference is shared, which is harmless because java.net.URI
        // is immutable.
        this.type = resource.type;
        this.path = resource.path;
        this.name = resource.name;
        this.fragment = resource.fragment;
        this.readonly = resource.readonly;
        this.uri = resource.uri;
    }

    private ResourceIdentifier(File file, int type) {
        // Made absolute first so path is never relative. For a root such as "/", getParent is
        // null, so the whole root path becomes the name and path stays null.
        File absolute = file.getAbsoluteFile();
        this.type = type;
        this.name = (absolute.getParent() == null) ? absolute.getPath() : absolute.getName();
        this.path = absolute.getParent();
    }

    public static ResourceIdentifier toResource(File file) {
        if (file == null) {
            return null;
        }
        // The file system decides the type at call time, so a path that does not exist yet becomes
        // TYPE_FILE.
        return new ResourceIdentifier(file, file.isDirectory() ? TYPE_DIRECTORY : TYPE_FILE);
    }

    public static ResourceIdentifier toResource(URI uri) {
        if (uri == null) {
            return null;
        }
        ResourceIdentifier result;
        // A URI with no scheme, or with file: in any letter case, is treated as a local path. Only
        // its decoded path component is used.
        if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            result = toResource(new File(uri.getPath()));
        } else {
            result = new ResourceIdentifier();
            result.type = TYPE_URI;
            result.uri = uri;
            String uriPath = uri.getPath();
            result.name = (uriPath == null) ? uri.toString() : uriPath.substring(uriPath.lastIndexOf('/') + 1);
        }
        // Set in both branches, so file:/tmp/p.xml#Sig-1 yields name p.xml and fragment Sig-1.
        result.fragment = uri.getFragment();
        return result;
    }

    public static ResourceIdentifier toResource(String path) {
        if (path == null) {
            return null;
        }
        return toResource(new File(path));
    }

    /**
     * Zwraca identyfikator katalogu o podanej ścieżce.
     */
    public static ResourceIdentifier getDirectory(String path) {
        // Unlike toResource, this forces the directory type without checking the file system.
        return new ResourceIdentifier(new File(path), TYPE_DIRECTORY);
    }

    public int getType() {
        return type;
    }

    public boolean isDirectory() {
        return type == TYPE_DIRECTORY;
    }

    public boolean isFile() {
        return type == TYPE_FILE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public boolean isReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /**
     * Nazwa wraz z fragmentem, np. <code>podpis.xml#Signature-1</code>.
     */
    public String getNameAndFragment() {
        if (fragment == null || fragment.length() == 0) {
            return name;
        }
        return name + "#" + fragment;
    }

    /**
     * Ustawia katalog nadrzędny i nazwę według pełnej ścieżki.
     */
    public void setAbsolutePath(String absolutePath) {
        // Uses the same split rule as the private File constructor and leaves the type unchanged.
        File file = new File(absolutePath).getAbsoluteFile();
        this.path = file.getParent();
        this.name = (file.getParent() == null) ? file.getPath() : file.getName();
    }

    public boolean isURI() {
        return type == TYPE_URI;
    }

    public String getAbsolutePath() {
        return toFile().getAbsolutePath();
    }

    /**
     * Katalog nadrzędny.
     */
    public ResourceIdentifier getParent() {
        if (path == null) {
            return null;
        }
        // The parent is always typed as a directory, whatever is on disk.
        return getDirectory(path);
    }

    public File toFile() {
        // path is null for root entries and for TYPE_URI instances, and then the name alone forms
        // the file.
        return (path == null) ? new File(name) : new File(path, name);
    }

    public URI toURI() {
        if (type == TYPE_URI) {
            return this.uri;
        }
        URI uri = toFile().toURI();
        if (fragment != null && fragment.length() > 0) {
            try {
                // The three-argument constructor quotes characters that are illegal in a fragment.
                // If construction still fails, the plain file URI is returned.
                uri = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), fragment);
            } catch (Exception ex) {
                // pozostaje URI bez fragmentu
            }
        }
        return uri;
    }

    public boolean exists() {
        return toFile().exists();
    }

    @Override
    public String toString() {
        if (type == TYPE_URI) {
            return uri.toString();
        }
        if (fragment == null || fragment.length() == 0) {
            return getAbsolutePath();
        }
        return getAbsolutePath() + "#" + fragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceIdentifier)) {
            return false;
        }
        ResourceIdentifier other = (ResourceIdentifier) obj;
        // Type is compared too, so a file and a directory with the same path differ. hashCode
        // stays consistent because equal objects share the same toString.
        return type == other.type && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public int compareTo(ResourceIdentifier other) {
        // Plain lexicographic order of toString; the type plays no part.
        return toString().compareTo(other.toString());
    }

    @Override
    public Object clone() {
        // Built with the copy constructor rather than super.clone, so no
        // CloneNotSupportedException can arise.
        return new ResourceIdentifier(this);
    }
}
