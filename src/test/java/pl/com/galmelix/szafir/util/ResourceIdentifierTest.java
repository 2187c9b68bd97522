/*
 * Tests ResourceIdentifier on four kinds of input: a file URI with a fragment, a plain File, a
 * filesystem root and a remote http URI. Each test checks how the identifier splits a resource
 * into folder, name and fragment, and whether it reports itself as a file or a URI.
 * setAbsolutePath is tried on a clone so that the source can still be compared afterwards.
 */
package pl.com.galmelix.szafir.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceIdentifierTest {

    /**
     * JUnit makes a fresh empty folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void signatureUriWithFragmentKeepsFileAndElement() throws Exception {
        File file = Files.createFile(dir.resolve("podpis.xml")).toFile();
        // The three-argument URI constructor keeps the fragment apart from the path, giving the
        // file URI with #Signature-1 at its end.
        URI uri = new URI(file.toURI().getScheme(), file.toURI().getSchemeSpecificPart(), "Signature-1");

        ResourceIdentifier ri = ResourceIdentifier.toResource(uri);

        assertTrue(ri.isFile());
        // Name and fragment are joined with '#'; toFile still finds the bare file, and toURI gives
        // back the whole URI with the fragment.
        assertEquals("podpis.xml#Signature-1", ri.getNameAndFragment());
        assertEquals(file.getAbsolutePath(), ri.toFile().getAbsolutePath());
        assertEquals(uri, ri.toURI());
        assertEquals(ResourceIdentifier.getDirectory(dir.toString()), ri.getParent());
    }

    @Test
    void setAbsolutePathMovesFileToAnotherFolder() {
        ResourceIdentifier ri = ResourceIdentifier.toResource(dir.resolve("a.txt").toFile());
        // Only the clone is moved, so checking the original's name afterwards shows the two do not
        // share their name.
        ResourceIdentifier copy = (ResourceIdentifier) ri.clone();

        copy.setAbsolutePath(dir.resolve("sub").resolve("b.txt").toString());

        // getPath is the folder alone, and the sub folder is accepted even though it was never
        // created on disk.
        assertEquals(dir.resolve("sub").toString(), copy.getPath());
        assertEquals("b.txt", copy.getName());
        assertEquals("a.txt", ri.getName());
        assertFalse(ri.equals(copy));
    }

    @Test
    void rootDirectoryStaysTheRoot() {
        // The first root the platform lists, such as / on Unix, is used both as a source and as a
        // new absolute path.
        File root = File.listRoots()[0];
        ResourceIdentifier ri = ResourceIdentifier.toResource(root);
        ResourceIdentifier target = ResourceIdentifier.toResource(dir.toFile());

        target.setAbsolutePath(root.getPath());

        // The resource built from the root and the one moved onto it both report the root's own
        // absolute path, not an emptied parent.
        assertEquals(root.getAbsolutePath(), ri.getAbsolutePath());
        assertEquals(root.getAbsolutePath(), target.getAbsolutePath());
    }

    @Test
    void remoteUriIsNotAFile() throws Exception {
        ResourceIdentifier ri = ResourceIdentifier.toResource(new URI("http://127.0.0.1/dane/plik.pdf#p1"));

        // An http URI counts as a URI but not as a file, and toString gives back the full URI
        // text, fragment included.
        assertTrue(ri.isURI());
        assertFalse(ri.isFile());
        assertEquals("plik.pdf#p1", ri.getNameAndFragment());
        assertEquals("http://127.0.0.1/dane/plik.pdf#p1", ri.toString());
    }
}
