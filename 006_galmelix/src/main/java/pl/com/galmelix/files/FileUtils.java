package pl.com.galmelix.files;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * File-related utility class.
 */
public class FileUtils {
    
    // Prevents creating objects of this class
    private FileUtils() {}
    
    // *************************************************************************
    // Read from file
    
    /**Reads bytes from the given file.*/
    public static byte[] readBytes(File file) throws FileNotFoundException, IOException {

        ParameterValidator.assertNotNull("", file);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileInputStream in = null;

        try {

            in = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1)
                stream.write(buf, 0, len);
        } finally {
            if (in != null)
                in.close();
        }

        return stream.toByteArray();
    }
    
    /**Reads bytes from the given file.*/
    public static byte[] readBytes(String path) throws FileNotFoundException, IOException {

        ParameterValidator.assertNotEmpty("", path);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        FileInputStream in = null;

        try {

            in = new FileInputStream(path);
            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) != -1)
                stream.write(buf, 0, len);
        } finally {
            if (in != null)
                in.close();
        }

        return stream.toByteArray();
    }
    
    /**Reads bytes from the given input stream.*/
    public static byte[] readBytes(InputStream in) throws IOException {

        ParameterValidator.assertNotNull("", in);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            int value;

            while ((value = in.read()) != -1)
                stream.write(value);
        } finally {
            if (in != null)
                in.close();
        }

        return stream.toByteArray();
    }

    /**Loads bytes from the given file, starting at the given offset.*/
    public static byte[] readBytesAt(File file, long offset, int length)
    throws FileNotFoundException, IOException {

        ParameterValidator.assertNotNull("", file);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        RandomAccessFile in = null;

        try {

            in = new RandomAccessFile(file,"");
            in.seek(offset);

            byte[] buf = new byte[length];
            stream.write(buf,0,in.read(buf));

        } finally {
            if (in != null)
                in.close();
        }

        return stream.toByteArray();
    }

    /**Loads the given file and converts it to a string using the default
     * platform encoding.*/
    public static String readText(File file) throws FileNotFoundException, IOException {

        ParameterValidator.assertNotNull("", file);

        return StringUtil.toString(readBytes(file));
    }

    /**Loads the given file and converts it to a string using the default
     * platform encoding.*/
    public static String readText(String path) throws FileNotFoundException, IOException {

        ParameterValidator.assertNotEmpty("", path);

        return StringUtil.toString(readBytes(path));
    }

    /**Loads the given file and converts it to a string using the given
     * encoding.*/
    public static String readText(String path, String encoding)
    throws FileNotFoundException, IOException {

        ParameterValidator.assertNotEmpty("", path);

        byte[] buf = readBytes(path);

        if (encoding == null)
            return new String(buf);
        else
            return new String(buf,encoding);
    }

    /**Loads bytes from the given input stream and converts them to a string
     * using the default platform encoding. Closes the stream after use.*/
    public static String readText(InputStream in) throws IOException {

        ParameterValidator.assertNotNull("", in);

        return StringUtil.toString(readBytes(in));
    }

    /**Loads bytes from the given input stream and converts them to a string
     * using the given encoding. Closes the stream after use.*/
    public static String readText(InputStream in, String encoding) throws IOException {

        ParameterValidator.assertNotNull("", in);

        byte[] buf = readBytes(in);

        if (encoding == null)
            return new String(buf);
        else
            return new String(buf,encoding);
    }
    
    // *************************************************************************
    // Write to file
    
    /**Writes the given bytes into the given file.*/
    public static void writeBytes(File file, byte[] buf) throws IOException {
        
        ParameterValidator.assertNotNull("", file);
        
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            out.write(buf);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**Writes the given bytes into the given file.*/
    public static void writeBytes(String path, byte[] buf) throws IOException {
        
        ParameterValidator.assertNotEmpty("", path);
        
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            out.write(buf);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**Converts the given string to bytes using the default encoding set and
     * writes the bytes into the given file.*/
    public static void writeText(File file, String text) throws IOException {

        writeText(file,text,null);
    }
    
    /**Converts the given string to bytes using the default encoding set and
     * writes the bytes into the given file.*/
    public static void writeText(String path, String text) throws IOException {

        writeText(path,text,null);
    }

    /**Converts the given string to bytes using the given encoding and writes
     * the bytes into the given file.*/
    public static void writeText(File file, String text, String encoding) throws IOException {
        
        ParameterValidator.assertNotNull("", file);
        
        if (text == null)
            text = "";

        if (encoding != null)
            writeBytes(file,StringUtil.toBytes(text,encoding));
        else
            writeBytes(file,text.getBytes());
    }
    
    /**Converts the given string to bytes using the given encoding and writes
     * the bytes into the given file.*/
    public static void writeText(String path, String text, String encoding) throws IOException {
        
        ParameterValidator.assertNotEmpty("", path);
        
        if (text == null)
            text = "";
        
        if (encoding != null)
            writeBytes(path,StringUtil.toBytes(text,encoding));
        else 
            writeBytes(path,text.getBytes());
    }

    // *************************************************************************
    // Misc.
    
    /**Returns the filename's extension in lower case, or <code>null</code>
     * if the filename is <code>null</code> or no extension is found.*/
    public static String getExtension(String filename) {

        if (filename == null)
            return null;

        if (filename.lastIndexOf("") >= 0)
            return filename.substring(filename.lastIndexOf("")+1).toLowerCase();
        else
            return null;
    }
    
    /**Acts like the <code>getExtension</code> method described above, but
     * refers to the file's name (returning <code>null</code> if the given
     * file is not a file or is <code>null</code>).*/
    public static String getExtension(File file) {

        if (file == null)
            return null;

        if (!file.isFile())
            return null;

        return getExtension(file.getName());
    }
    
    // *************************************************************************
    // Delete
    
    /**Deletes a file, directory (and its content) denoted by the given
     * pathname.*/
    public static void delete(File file) {
        
        if (file == null)
            return;
        
        if (file.exists()) {
            
            if (file.isDirectory()) {
                
                File[] list = file.listFiles();
                
                for (int i=0; i < list.length; i++)
                    delete(list[i]);
            }
            file.delete();
        }
    }

    /**Deletes a file, directory (and its content) denoted by the given
     * pathname.*/
    public static void delete(String path) {
        
        delete(new File(path));
    }
    
    // *************************************************************************
    // Lists of files and/or directories
    
    /**Returns the list of files under the given directory.*/
    public static File[] listFiles(File file, boolean showHidden) {
        
        File[] list = null;
                
        if (file != null)
            list = file.listFiles(
                new FileTypeFilter(false,true,showHidden));
        
        return list;
    }
    
    /**Returns the list of directories under the given directory.*/
    public static File[] listDirectories(File file, boolean showHidden) {
        
        File[] list = null;
        
        if (file != null)
            list = file.listFiles(
                new FileTypeFilter(true,false,showHidden));
        
        return list;
    }
    
    /**Returns the list of files and directories under the given directory.*/
    public static File[] listFilesAndDirectories(File file, boolean showHidden) {
        
        File[] list = null;
        
        if (file != null)
            list = file.listFiles(
                new FileTypeFilter(true,true,showHidden));
        
        return list;
    }
    
    /**Returns the list of files under the given directory, sorted with the
     * given comparator.*/
    public static File[] listFiles(File file, boolean showHidden, Comparator c) {
        
        File[] list = listFiles(file,showHidden);
        
        if (list != null)
            Arrays.sort(list,c);
        
        return list;
    }
    
    /**Returns the list of directories under the given directory, sorted with
     * the given comparator.*/
    public static File[] listDirectories(File file, boolean showHidden, Comparator c) {
        
        File[] list = listDirectories(file,showHidden);
        
        if (list != null)
            Arrays.sort(list,c);
        
        return list;
    }
    
    /**Returns the list of files and directories under the given directory,
     * sorted with the given comparator.*/
    public static File[] listFilesAndDirectories(File file, boolean showHidden, Comparator c) {
        
        File[] list = listFilesAndDirectories(file,showHidden);
        
        if (list != null)
            Arrays.sort(list,c);
        
        return list;
    }
    
    // *************************************************************************
    // Copy a file to another
    
    /**Copies one stream into another.*/
    public static void copy(InputStream in, OutputStream out) throws IOException {
        
        BufferedOutputStream bos = null;
        
        try {
            
            BufferedInputStream bis = new BufferedInputStream(in);
            bos = new BufferedOutputStream(out);
            
            byte[] buf = new byte[1024];
            int c;
            
            while ((c = bis.read(buf)) > 0)
                bos.write(buf,0,c);
            
        } finally {
            if (bos != null)
                bos.flush();
        }
    }
    
    /**Copies the contents of one file into another file.*/
    public static void copy(File src, File dest) throws IOException {
        
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        
        try {
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            
            byte[] buf = new byte[1024];
            int c;
            
            while ((c = bis.read(buf)) > 0)
                bos.write(buf,0,c);
            
        } finally {
            if (bis != null)
                bis.close();
            if (bos != null)
                bos.flush();
            if (bos != null)
                bos.close();
        }
    }
    
    /**Copies the contents of one file into another file.*/
    public static void copy(String srcPath, String destPath) throws IOException {

        copy(new File(srcPath),new File(destPath));
    }
    
    // *************************************************************************
    // Read and write objects
    
    /**Reads the object stored in the given file.*/
    public static Object readObject(File file)
        throws FileNotFoundException, IOException, ClassNotFoundException {
        
        ParameterValidator.assertNotNull("", file);
        
        ObjectInputStream out = null;
        
        try {
            out = new ObjectInputStream(new FileInputStream(file));
            return out.readObject();
        } finally {
            if (out != null)
                out.close();
        }        
    }

    /**Reads the object stored in the given file.*/
    public static Object readObject(String path)
        throws FileNotFoundException, IOException, ClassNotFoundException {
        
        ParameterValidator.assertNotEmpty("", path);
        
        ObjectInputStream out = null;
        
        try {
            out = new ObjectInputStream(new FileInputStream(path));
            return out.readObject();
        } finally {
            if (out != null)
                out.close();
        }        
    }
    
    /**Writes the object into the given file.*/
    public static void writeObject(File file, Object obj) 
        throws FileNotFoundException, IOException {
        
        ParameterValidator.assertNotNull("", file);
        ParameterValidator.assertNotNull("", obj);
        
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    /**Writes the object into the given file.*/
    public static void writeObject(String path, Object obj) 
        throws FileNotFoundException, IOException {
        
        ParameterValidator.assertNotEmpty("", path);
        ParameterValidator.assertNotNull("", obj);
        
        ObjectOutputStream out = null;

        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(obj);
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
    
    // *************************************************************************
    // Checksums
    
    /**Computes the CRC32 of the given file.*/
    public static long computeCrc32(File file) throws IOException {
        
        ParameterValidator.assertNotNull("", file);
        
        BufferedInputStream in = null;
        long crc32 = 0;
        
        try {
            
            in = new BufferedInputStream(new FileInputStream(file));
            
            CRC32 crc = new CRC32();
            byte[] buf = new byte[4096];
            int c;
            
            while ((c = in.read(buf)) > 0)
                crc.update(buf,0,c);
            
            crc32 = crc.getValue();
            
        } finally {
            if (in != null)
                in.close();
        }
        
        return crc32;
    }
    
    // *************************************************************************
    // Unzip
    
    /**The destination path must end with "/", since entry names are
     * appended to it directly.*/
    public static void unzip(File src, String destPath) throws IOException, NoSuchAlgorithmException {
        
		ZipFile zipFile = new ZipFile(src);
		Enumeration entries = zipFile.entries();
		
		while (entries.hasMoreElements()) {

			ZipEntry entry = (ZipEntry)entries.nextElement();
			
			checkEntryPath(destPath, destPath + entry.getName());
			
			if (entry.getSize() == 0) {
			    
				(new File(destPath + entry.getName())).mkdirs();
				continue;
			}
			
			byte[] rawData = readBytes(zipFile.getInputStream(entry));
			String dataPath = (destPath + entry.getName());
			
			try {
			    writeBytes(dataPath, rawData);
			} catch (FileNotFoundException e) {
			    
				(new File(dataPath)).getParentFile().mkdirs();
				writeBytes(dataPath, rawData);
			}
		}
		
		zipFile.close();
    }
    
    /**Ensures that the given entry path lies within the destination path.*/
    private static void checkEntryPath(String destPath, String entryPath) throws IOException {
        
        String base = new File(destPath).getCanonicalPath();
        String target = new File(entryPath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        
        if (!target.equals(base) && !target.startsWith(prefix))
            throw new IOException("Zip entry outside of destination directory: " + entryPath);
    }
}
