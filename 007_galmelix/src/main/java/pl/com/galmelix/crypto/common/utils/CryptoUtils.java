package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;


import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateParts;
import org.mozilla.jss.pkix.primitive.NameFormat;
import org.mozilla.jss.util.Base64OutputStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;

/**
 * Utility functions for classes within this package.
 */
public class CryptoUtils {
    public static final int SIZE_LIMIT = 5 * 1024 * 1024;

    public static final String SCHEME_PRIMARY;
    public static final String SCHEME_SECONDARY;
    
    public static final String ALT_SEPARATOR;
    
    private static final String TEMP_SUFFIX;
    
    static String TEMP_DIR = null;
    public static final int BUFFER_SIZE = 10240;
    
    // used to store temporary file URIs
    private static ArrayList TEMP_FILES = null;

    public static boolean FLAG_SWITCH;

    private static final String[] STRINGS;
    
    static {
        final String[] strings = new String[33];
        TEMP_SUFFIX = decodeString(toXorChars(""));
        SCHEME_PRIMARY = decodeString(toXorChars(""));
        ALT_SEPARATOR = decodeString(toXorChars(""));
        SCHEME_SECONDARY = decodeString(toXorChars(""));
        strings[0] = decodeString(toXorChars(""));
        strings[1] = decodeString(toXorChars(""));
        strings[2] = decodeString(toXorChars(""));
        strings[3] = decodeString(toXorChars(""));
        strings[4] = decodeString(toXorChars(""));
        strings[5] = decodeString(toXorChars(""));
        strings[6] = decodeString(toXorChars(""));
        strings[7] = decodeString(toXorChars(""));
        strings[8] = decodeString(toXorChars(""));
        strings[9] = decodeString(toXorChars(""));
        strings[10] = decodeString(toXorChars(""));
        strings[11] = decodeString(toXorChars(""));
        strings[12] = decodeString(toXorChars(""));
        strings[13] = decodeString(toXorChars(""));
        strings[14] = decodeString(toXorChars(""));
        strings[15] = decodeString(toXorChars(""));
        strings[16] = decodeString(toXorChars(""));
        strings[17] = decodeString(toXorChars(""));
        strings[18] = decodeString(toXorChars(""));
        strings[19] = decodeString(toXorChars(""));
        strings[20] = decodeString(toXorChars(""));
        strings[21] = decodeString(toXorChars(""));
        strings[22] = decodeString(toXorChars(""));
        strings[23] = decodeString(toXorChars(""));
        strings[24] = decodeString(toXorChars(""));
        strings[25] = decodeString(toXorChars(""));
        strings[26] = decodeString(toXorChars(""));
        strings[27] = decodeString(toXorChars(""));
        strings[28] = decodeString(toXorChars(""));
        strings[29] = decodeString(toXorChars(""));
        strings[30] = decodeString(toXorChars(""));
        strings[31] = decodeString(toXorChars(""));
        strings[32] = decodeString(toXorChars(""));
        STRINGS = strings;
        
        TEMP_DIR = System.getProperty(decodeString(toXorChars("")));
        if (StringUtil.isEmpty(TEMP_DIR)) {
            TEMP_DIR = System.getProperty(decodeString(toXorChars("")));
            if (StringUtil.isEmpty(TEMP_DIR)) {
                throw new RuntimeException(STRINGS[32]);
            }
        }
        if (!TEMP_DIR.endsWith("") && !TEMP_DIR.endsWith("")) {
            TEMP_DIR += File.separator;
        }
        
        TEMP_FILES = new ArrayList();
    }

    /**
     * Determine whether the specified URI indicates that it is unsupported?
     * 
     * @param uri URI
     * @return <code>true</code> if unsupported, <code>false</code> otherwise
     */
    public static boolean isUnsupportedScheme(URI uri) {
        boolean result = 
            (!uri.getScheme().equalsIgnoreCase(SCHEME_PRIMARY)
                && !uri.getScheme().equalsIgnoreCase(SCHEME_SECONDARY));
        return result;
    }
    
    /**
     * Determine whether the specified file input stream is large?
     * 
     * @param input InputStream
     * @return <code>true</code> if large, <code>false</code> otherwise
     */
    public static boolean isLargeStream(FileInputStream input) {
        boolean result = false;
        
        try {
            int bytes = input.available();
            
            if (bytes > SIZE_LIMIT) {
                result = true;
            }
        }
        catch (Exception e) {
            // ignore
        }
        
        return result;
    }
    
    /**
     * Determine whether the specified input stream is large?
     * 
     * @param input InputStream
     * @return <code>true</code> if large, <code>false</code> otherwise
     */
    public static boolean isLargeStream(InputStream input) {
        boolean result = false;
        
        try {
            int bytes = input.available();
            
            if (bytes > SIZE_LIMIT) {
                result = true;
            }
        }
        catch (Exception e) {
            // ignore
        }
        
        return result;
    }
    
    /**
     * Determine whether the specified file is large?
     * 
     * @param file File
     * @return <code>true</code> if large, <code>false</code> otherwise
     */
    public static boolean isLargeFile(File file) {
        boolean result = false;
        
        long bytes = file.length();
        if (bytes > SIZE_LIMIT) {
            result = true;
        }
        return result;
    }
    
    /**
     * Determine whether the specified URI indicates that it is large?
     * 
     * @param uri URI
     * @return <code>true</code> if large, <code>false</code> otherwise
     * @throws URISyntaxException
     */
    public static boolean isLargeResource(URI uri) throws URISyntaxException {
        boolean result = (!uri.getScheme().equalsIgnoreCase(SCHEME_PRIMARY)
            && !uri.getScheme().equalsIgnoreCase(SCHEME_SECONDARY));
        
        if (result) {
            URI uri_ = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);

            return isLargeFile(new File(uri_));
        }
        return result;
    }
    
    /**
     * Delete the given temporary file.
     * 
     * @param file File
     */
    public static void deleteTempFile(File file) {
        URI uri = file.toURI();
        file.delete();
        TEMP_FILES.remove(uri);
    }
    
    /**
     * Delete the registered temporary files which can be deleted.
     */
    public static void deleteTempFiles() {
        for (int i = 0; i < TEMP_FILES.size(); ++i) {
            URI u = (URI) TEMP_FILES.get(i);
            File f = new File(u);
            if (f.delete()) {
                TEMP_FILES.remove(i);
                i--;
            }
        }
    }
    
    /**
     * Create a temporary file.
     * 
     * @return File
     */
    public static File createTempFile() {
        File base = new File(TEMP_DIR);
        File f = null;
        try {
            f = File.createTempFile(STRINGS[9], TEMP_SUFFIX, base);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        TEMP_FILES.add(f.toURI());
        return f;
    }
    
    /**
     * Create a temporary file with the specified prefix.
     * <p>
     * @param prefix Prefix.
     * <p>
     * @return File.
     */
    public static File createTempFileWithPrefix(String prefix) {
        File base = new File(TEMP_DIR);
        File f = null;
        try {
            f = File.createTempFile(prefix, TEMP_SUFFIX, base);
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        TEMP_FILES.add(f.toURI());
        return f;

    }
    
    /**
     * Check whether the version read from the system properties
     * is at most 1.4.
     * 
     * @return <code>true</code> if the first part is at most 1 and the
     *          second part at most 4, <code>false</code> otherwise.
     */
    public static boolean isJavaVersionSupported() {
        boolean supported = true;

        String vers = 
            System.getProperties().getProperty(STRINGS[2]);
        StringTokenizer st = 
            new StringTokenizer(vers, "");
        int[] r = new int[st.countTokens()];
        int i = 0;
        // only the first two parts are parsed
        while (st.hasMoreElements()) {
            r[i++] = Integer.parseInt(st.nextToken()); 
            if (i == 2) {
                break;
            }
        }

        if (r.length > 0 && r[0] > 1) {
            supported = false;
        }
        else if (r.length > 1 && r[1] > 4) {
            supported = false;
        }
        
        return supported;
    }
    
    /**
     * Get the current timestamp.
     * <p>
     * @return Current timestamp.
     */
    public static String currentTimestamp() {
        GregorianCalendar gc = new GregorianCalendar();
        
        SimpleDateFormat sdf1 = 
            new SimpleDateFormat(STRINGS[5]);
        sdf1.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        String formatted = sdf1.format(gc.getTime()) + "";

        SimpleDateFormat sdf2 = 
            new SimpleDateFormat(STRINGS[6]);
        sdf2.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        formatted += sdf2.format(gc.getTime()) + "";
        
        return formatted;
    }
    
    /**
     * Format a timestamp.
     * <p>
     * @param date Date.
     * <p>
     * @return Formatted timestamp.
     */
    public static String formatTimestamp(Date date) {
        SimpleDateFormat sdf1 = 
            new SimpleDateFormat(STRINGS[5]);
        sdf1.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        String formatted = sdf1.format(date) + "";
        
        SimpleDateFormat sdf2 = 
            new SimpleDateFormat(STRINGS[6]);
        sdf2.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        formatted += sdf2.format(date) + "";
        
        return formatted;
    }
    
    /**
     * Determine whether two arrays are the same.
     * <p>
     * @param a1 Array 1.
     * <p>
     * @param a2 Array 2.
     * <p>
     * @return <code>true</code> if they are the same.
     */
    public static boolean arraysEqual(byte[] a1, byte[] a2) {
        int until = 0;
        
        if (a1 == null) {
            return false;
        }
        
        if (a2 == null) {
            return false;
        }
        else {
            if (a1.length != a2.length) {
                return false;
            }
        }
        
        for (int i = until; i < a1.length; i++) {
            if (a1[i] != a2[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Dump the content of the given buffer to string.
     * <p>
     * @param b Bytes.
     * <p>
     * @return String.
     * <p>
     * @throws Exception.
     */
    public static String dumpBytes(byte[] b) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Base64OutputStream out = new Base64OutputStream(new PrintStream(baos));
        
        out.write(b);
        out.flush();
        
        return baos.toString();
    }

    /**
     * Convert hexadecimal string to byte array.
     * <p>
     * @param hex HEX string.
     * <p>
     * @return Byte array.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] r = null;
        int until = 0;
        
        BigInteger big = new BigInteger(hex, 16);
        r = big.toByteArray();
        
        // the result may have a leading sign byte
        if (r.length * 2 != hex.length()) {
            r = new byte[hex.length()/2];
            for (int i = until; i < r.length; i++) {
                r[i] = big.toByteArray()[i+1];
            }
        }
        
        return r;
    }

    /**
     * Convert byte array to hexadecimal representation.
     * <p>
     * @param buffer Byte array.
     * <p>
     * @return HEX string.
     */
    public static String bytesToHex(byte[] buffer) {
        int integer = 0;

        int until = 0;

        StringBuffer sbuff = new StringBuffer();
        for (int i = until; i < buffer.length; i++) {
            integer = 0xFF & buffer[i];
            sbuff.append(Integer.toHexString(0x100 + integer).substring(1).
                toUpperCase());
        }
        return sbuff.toString();
    }
    
    /**
     * Parse a timestamp string and returns it as <code>java.util.Date</code>.
     * 
     * @param stamp String date
     * @return java.util.Date
     * @throws ParseException thrown in the event of a parse error
     */
    public static Date parseTimestamp(String stamp) throws ParseException {
        Date date = null;
        String dateValue = stamp.substring(0, 10);
        // add time to date
        dateValue += stamp.substring(11, 19);
        SimpleDateFormat dateFmt = new SimpleDateFormat(STRINGS[8]);
        dateFmt.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        date = dateFmt.parse(dateValue);
        
        return date;
    }
    
    /**
     * Format <code>java.util.Date</code> to a date string.
     * 
     * @param date    java.util.Date
     * 
     * @return String
     */
    public static String formatDate(Date date) {
        SimpleDateFormat sdf = 
            new SimpleDateFormat(STRINGS[7]);
        String formatted = sdf.format(date);
        
        return formatted;
    }

    /**
     * Format <code>java.util.Date</code> to a timestamp string.
     * 
     * @param date    java.util.Date
     * 
     * @return String
     */
    public static String formatTimestamp2(Date date) {
        SimpleDateFormat sdf1 = 
            new SimpleDateFormat(STRINGS[5]);
        sdf1.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        String formatted = sdf1.format(date) + "";
        
        SimpleDateFormat sdf2 = 
            new SimpleDateFormat(STRINGS[6]);
        sdf2.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        formatted += sdf2.format(date) + "";
        
        return formatted;        
    }
    
    /**
     * Search for the last path separator in the resource string
     * and accordingly return the part of the path which is a 
     * parent if the path is a file URI.
     * 
     * @param resource String
     */
    public static String getParentDirectory(String resource) {
        String path = normalizePath(resource);
        int end = path.lastIndexOf("");
        if (end == -1) {
            return resource;
        }
        return path.substring(0, end + 1);
    }
    
    /**
     * Search for the last path separator in the resource URI string
     * and accordingly return the part of the path which is a 
     * parent if the URI is a file indicator.
     * 
     * @param resource String
     */
    public static String getParentDirectory(URI resource) {
        String path = resource.toString();
        
        int end = path.lastIndexOf("");
        if (end == -1) {
            return path;
        }
        return path.substring(0, end + 1);
    }
    
    /**
     * Search for the last path separator in the resource string
     * and accordingly return the part of the path which is a 
     * parent if the path is a file URI.
     * 
     * @param resource String
     */
    public static String getParentDirectory2(String resource) {
        resource = normalizePath(resource);
        int end = resource.lastIndexOf("");
        if (end == -1) {
            return "";
        }
        return resource.substring(0, end + 1);
    }
    
    /**
     * Obtain the file name (with the extension) from the path string.
     * 
     * @param uri URI
     * 
     * @return String
     */
    public static String getFileName(URI uri) {
        String fileName = 
            normalizePath(uri.getPath());
        int end = fileName.lastIndexOf("");
        if (end == -1) {
            return fileName;
        }
        return fileName.substring(end + 1);
    }

    /**
     * Obtain the file name (with the extension) from the path string.
     * 
     * @param uri URI
     * 
     * @return String
     */
    public static String getFileName2(URI uri) {
        String fileName = 
            normalizePath(uri.toASCIIString());
        int end = fileName.lastIndexOf("");
        if (end == -1) {
            return fileName;
        }
        return fileName.substring(end + 1);
    }
    
    /**
     * Return the part of the resource string after the last
     * path separator.
     * 
     * @param resource String
     */
    public static String getFileName(String resource) {
        int end = resource.lastIndexOf("");
        if (end == -1) {
            return resource;
        }
        return resource.substring(end + 1);
    }
    
    /**
     * Strip a known extension from the file name of the given URI.
     * 
     * @param uri URI
     * 
     * @return String
     */
    public static String getBaseName(URI uri) {
        String path = new File(uri.getPath()).getName();
        String temp = path.toLowerCase();
        if (temp.endsWith(STRINGS[1])) {
            if (temp.length() > 7) {
                return path.substring(0, path.length() - 6);
            }
        }
        if (temp.endsWith(STRINGS[0])) {
            if (temp.length() > 5) {
                path = path.substring(0, path.length() - 4);
            }
        }
        
        return path;
    }

    /**
     * Normalize the path and return the part after the last
     * path separator.
     * 
     * @param path String
     * 
     * @return String
     */
    public static String getNormalizedFileName(String path) {
        String fileName = normalizePath(path);
        int end = fileName.lastIndexOf("");
        if (end == -1) {
            return fileName;
        }
        return fileName.substring(end + 1);
    }

    /**
     * Get path string and recompose a URI as a string.
     * 
     * @param uri URI
     * 
     * @return String
     */
    public static String toPathString(URI uri) {
        String ref = "";
        if (uri.getScheme() != null) {
            if (uri.getScheme().equalsIgnoreCase(SCHEME_PRIMARY)
                || uri.getScheme().equalsIgnoreCase(SCHEME_SECONDARY)) {
                ref += uri.getScheme() + STRINGS[3] + uri.getAuthority();                
            }
        }
        ref += uri.getPath();

        if (uri.getQuery() != null) {
            if (uri.getQuery().length() > 0) {
                ref += "" + uri.getQuery();
            }   
        }

        if (ref.startsWith("")) {
            ref = ref.substring(1, ref.length());
        }

        return ref;
    }
    
    /**
     * Normalize the path separators of the given path.
     * 
     * @param resource String
     * 
     * @return String
     */
    public static String normalizePath(String resource) {
        String normalized = "";
        int until = 0;
        
        for (int i = until; i < resource.length(); i++) {
            if (resource.substring(i, i + 1).equals("")) {
                normalized += "";
            }
            else {
                normalized += resource.substring(i, i + 1); 
            }
        }
        return normalized;
    }
    
    /**
     * Convert string resource to URI.
     * 
     * @param resource String
     * 
     * @return URI
     * @throws URISyntaxException 
     */
    public static URI toUri(String resource) throws URISyntaxException {
        URI p = new URI(resource);
        return p;
    }
    
    /**
     * Return the path with a trailing path separator.
     * 
     * @param path String
     * 
     * @return String
     */
    public static String withTrailingSeparator(String path) {
        String r = normalizePath(path);
        if (r.lastIndexOf("") != r.length() - 1) {
            r += "";
        }
        return r;
    }

    /**
     * Check whether the file indicated by the given path exists.
     * 
     * @param path File path
     * 
     * @return <code>true</code> if it exists, <code>false</code> otherwise
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }
    
    /**
     * Extract details from the given certificate.
     *
     * @param cert Byte array representing a certificate.
     * <br>
     * @return Details
     */
    public static CertificateInformation[] describeCertificate(
        byte[] cert) {
        try {
            CertificateInformation[] r = null;
            ArrayList details = new ArrayList();
            
            Certificate sequence = 
                (Certificate) 
                    ASN1Util.decode(
                        Certificate.getTemplate(), cert);
            
            int version = 
                sequence.getInfo().getVersion().getNumber();
            CertificateInformation r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[20]), 
                    version + 1 + "", 
                    version + 1 + "");
            details.add(r1);

            int until = 0;
            
            String serial_no = "";
            
            int integer = 0;
            byte[] bytes = 
                sequence.getInfo().getSerialNumber().toByteArray();
            for (int i = until; i < bytes.length; i++) {
                integer = 0xFF & bytes[i];
                String digits = Integer.toHexString(integer);
                if (digits.length() < 2) {
                    digits = "" + digits;
                }
                serial_no += digits + " ";
            }
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[22]), 
                    serial_no, 
                    serial_no);
            details.add(r1);
            
            String serial = sequence.getInfo().getSerialNumber().toString(); 
            r1 = new CertificateInformation(
                MessageManager.getMessage(STRINGS[30]), 
                serial, 
                serial);
            details.add(r1);
            
            OBJECT_IDENTIFIER my_oid = 
                CertificateParts.getAlgId(sequence).getOID();
            String owner = "";
            if (my_oid.equals(new OBJECT_IDENTIFIER(STRINGS[23]))) {
                owner = STRINGS[15];
            }
            else {
                my_oid = CertificateParts.getAlgId(sequence).getOID();
                owner = my_oid.toDottedString();
            }
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[19]), 
                    owner, 
                    owner);
            details.add(r1);
                    
            String start_date = NameFormat.getRFC2253(sequence.getInfo().getIssuer());
            String end_date = NameFormat.getExtendedInterpretedRFC2253(sequence.getInfo().getIssuer());
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[14]), 
                    start_date, 
                    end_date);
            details.add(r1);
            
            String issuer_dn = formatDate2(sequence.getInfo().getNotBefore());
            
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[18]), 
                    issuer_dn, 
                    issuer_dn);
            details.add(r1);
            
            String subject_dn = formatDate2(sequence.getInfo().getNotAfter());
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[11]), 
                    subject_dn, 
                    subject_dn);
            details.add(r1);
            
            String start_date2 = NameFormat.getRFC2253(sequence.getInfo().getSubject());
            String end_date2 = NameFormat.getExtendedInterpretedRFC2253(sequence.getInfo().getSubject());
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[17]), 
                    start_date2, 
                    end_date2);
            details.add(r1);

            // public key algorithm
            String enc_algorithm = sequence.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] enc_bytes = sequence.getInfo().getSubjectPublicKeyInfo().getEncoded();
            String enc_s = "";
            // append the key size in bits
            if (enc_algorithm.equalsIgnoreCase(STRINGS[12])) {
                X509EncodedKeySpec enc_key_spec = new X509EncodedKeySpec(enc_bytes);
                KeyFactory rsa_key_factory = KeyFactory.getInstance(STRINGS[12]);
                
                RSAPublicKey rsa_key = 
                    (RSAPublicKey) rsa_key_factory.generatePublic(enc_key_spec);
                enc_algorithm += STRINGS[25] + 
                    rsa_key.getModulus().bitLength() + "";
            }
            for (int i = until; i < enc_bytes.length; i++) {
                integer = 0xFF & enc_bytes[i];
                String digits = Integer.toHexString(integer);
                if (digits.length() < 2) {
                    digits = "" + digits;
                }
                enc_s += digits + " ";
            }
                    
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[31]), 
                    enc_algorithm, 
                    enc_s);
            details.add(r1);
            
            CertificateInformation r2 = 
                CertificateInformation.findCertificateInformation(
                    sequence.getInfo(), STRINGS[10]);
            if (r2 != null) {
                details.add(r2);
            }
            
            r2 = 
                CertificateInformation.findCertificateInformation(
                    sequence.getInfo(), STRINGS[13]);
            if (r2 != null) {
                details.add(r2);
            }
            
            r2 = 
                CertificateInformation.findCertificateInformation(
                    sequence.getInfo(), STRINGS[29]);
            if (r2 != null) {
                details.add(r2);
            }
            
            r2 = 
                CertificateInformation.findCertificateInformation(
                    sequence.getInfo(), STRINGS[26]);
            if (r2 != null) {
                details.add(r2);
            }
            
            String advanced = STRINGS[28];
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[21]), 
                    advanced, 
                    advanced);
            details.add(r1);
            
            PublicProvider provider = null;
            String hash = "";
            provider = new PublicProvider();
            byte[] digest = provider.hashMessage(cert, SupportedDigestAlgorithm.SHA1);
            
            for (int i = until; i < digest.length; i++) {
                integer = digest[i];
                // integer must be >= 0 (unsigned)
                if (integer < 0) {
                    integer += 256;
                }
                String digits = Integer.toHexString(integer);
                if (digits.length() < 2) {
                    digits = "" + digits;
                }
                hash += digits + " ";
            }
            
            r1 = 
                new CertificateInformation(
                    MessageManager.getMessage(STRINGS[16]), 
                    hash, 
                    hash);
            r1.setType(CertificateInformation.TYPE_FINGERPRINT);
            details.add(r1);
            
            r = (CertificateInformation[]) 
                details.toArray(new CertificateInformation[details.size()]);
            
            return r;
        }
        catch (Exception e) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(baos));
            
            ArrayList l = new ArrayList();
            try {
                CertificateInformation r1 = 
                    new CertificateInformation(
                        MessageManager.getMessage(STRINGS[27]),
                        e.getMessage(),
                        new String(baos.toByteArray(), STRINGS[24]));
                l.add(r1);
            }
            catch (UnsupportedEncodingException uee) {
                CertificateInformation r1 = 
                    new CertificateInformation(
                        MessageManager.getMessage(STRINGS[27]),
                        e.getMessage(),
                        new String(baos.toByteArray()));
                l.add(r1);
            }
            CertificateInformation[] r = (CertificateInformation[]) 
                l.toArray(new CertificateInformation[l.size()]);
            return r;
        }
    }
    
    /**
     * Format <code>java.util.Date</code> to a date string.
     * 
     * @param date    java.util.Date
     * 
     * @return String
     */
    public static String formatDate2(Date date) {
        SimpleDateFormat sdf = 
            new SimpleDateFormat(STRINGS[7]);
        String formatted = sdf.format(date);
        
        return formatted;
    }
    
    /**
     * Parse a timestamp string and returns it as <code>java.util.Date</code>.
     * 
     * @param stamp String date
     * @return java.util.Date
     * @throws ParseException thrown in the event of a parse error
     */
    public static Date parseTimestamp2(String stamp) throws ParseException {
        Date date = null;
        String dateValue = stamp.substring(0, 10);
        // add time to date
        dateValue += stamp.substring(11, 19);
        SimpleDateFormat dateFmt = new SimpleDateFormat(STRINGS[8]);
        dateFmt.setTimeZone(TimeZone.getTimeZone(STRINGS[4]));
        date = dateFmt.parse(dateValue);
        
        return date;
    }

    private static char[] toXorChars(final String s) {
        final char[] chars = s.toCharArray();
        // only single-character constants carry this extra XOR
        if (chars.length < 2 && chars.length != 0) {
            chars[0] ^= 6;
        }
        final char[] xorChars = chars;
        return xorChars;
    }
    
    // reverses the XOR encoding of the string constants
    private static String decodeString(final char[] chars) {
        int max = chars.length;
        int min = 0;
        for (; min < max; min++) {
            char xorChar = (char) (chars[min] ^ ((min % 5 == 0 ? 101
                    : (min % 5 == 1 ? 14 : (min % 5 == 2 ? 19 : (min % 5 == 3 ? 12 : 6))))));
            chars[min] = xorChar;
        }
        return new String(chars).intern();
    }
}
