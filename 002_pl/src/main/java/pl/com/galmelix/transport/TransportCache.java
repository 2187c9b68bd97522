package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Temporary file cache for the transport layer.
 */
public class TransportCache {

  private static int maxAgeMinutes;
  private static boolean enabled;
  private static File cacheDir;
  private static File sessionDir;
  private static HashMap<URI,File> cacheMap;
  private static final String[] strings;

  static{
    // two packed batches of length-prefixed encoded strings
    String[] decoded = new String[7];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 24;
    int pos = -1;
    int key = 95;
    boolean lastBatch = false;
    while (packedLength > 0) {
      pos++;
      String chunk = packed.substring(pos, pos + chunkLength);
      decoded[count++] = decode(chunk, key);
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (lastBatch)
        break;
      packed = "";
      packedLength = packed.length();
      chunkLength = 17;
      pos = -1;
      key = 4;
      lastBatch = true;
    }
    strings = decoded;
    maxAgeMinutes = 3;
  }

/**
 * Returns {@code true} if a temporary file cache is enabled and
 * {@code false} otherwise.
 */
  public synchronized static boolean isEnabled(){
    return enabled;
  }

/**
 * If {@code enable} is {@code true} and the cache is disabled, a new session
 * directory will be created. If it is {@code false} and the cache is enabled,
 * all cached files will be deleted together with the session directory.<br>
 * By default cache is disabled.
 */
  public static void setEnabled(boolean enable){
    System.out.println(strings[0] + enable);
    if(enable && !enabled){
      newSessionDir();
      enabled = enable;
    }
    else if(!enable && enabled){
      clear();
      sessionDir.delete();
      enabled = enable;}
  }

  //create a new randomly named session directory
  public static synchronized void newSessionDir(){
    File newSessionDir = new File(cacheDir, strings[1] + UUID.randomUUID().toString().replaceAll("", ""));
    newSessionDir.mkdirs();
    sessionDir = newSessionDir;
  }

/**
 * Returns the file in the session directory named after the last part of
 * the supplied URI and registers it as the cached file for that URI.
 * The file itself is not created.
 */
  public static File cacheFile(URI uri) {
    System.out.println(strings[5] + uri.toString());
    String rawName = uri.toString();
    File cachedFile = null;
    try{
      String name = rawName.substring(rawName.lastIndexOf("") + 1);
      cachedFile = new File(sessionDir, URLEncoder.encode(name, strings[2]));
    }
    catch(UnsupportedEncodingException e){ e.printStackTrace();}
    cacheMap.put(uri, cachedFile);
    return cachedFile;
  }

/**
 * Tries to delete the specified file.
 * Returns {@code true} if and only if the file is successfully deleted;
 * {@code false} otherwise
 */
  private static boolean deleteFile(File file) {
    try{
      return file.delete();
    }
    catch(Throwable t){ t.printStackTrace(); return false;}
  }

  public static void evict(URI uri) {
      if(cacheMap.containsKey(uri)){
        File forfeit = cacheMap.remove(uri);
        if(forfeit.exists())
          deleteFile(forfeit);
      }
  }

  public static File getCachedFile(URI uri) {
    return cacheMap.get(uri);
  }

  public static boolean isCached(URI key){
    if(cacheMap.containsKey(key)){
      Date cutoff = getCutoffDate();
      File oldFile = cacheMap.get(key);
      if(oldFile.exists()){
        if(new Date(oldFile.lastModified()).before(cutoff))
          evict(key);
      }
      else
        evict(key);
    }
    return cacheMap.containsKey(key);
  }

/**
 * Removes all cached entries and deletes all cached files in a session directory
 */
  public static synchronized void clear(){
    if(enabled){
      cacheMap.clear();
      File[] sessionDirContent = sessionDir.listFiles();
      if(sessionDirContent != null)
        for(File file: sessionDirContent){
          deleteFile(file);}
    }
  }

//for purging old files
  private static Date getCutoffDate(){
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.MINUTE, -maxAgeMinutes);
    return cal.getTime();
  }

  private static void deleteOlderThan(File[] inputFiles, Date cutoff){
    if (inputFiles != null)
      for (File fl : inputFiles){
        if (cutoff == null || new Date(fl.lastModified()).before(cutoff))
        deleteFile(fl);
      }
  }

  private static void purgeExpired(){
    Date cutoff = getCutoffDate();
    File[] validSessionDirs = cacheDir.listFiles(new OldFileFilter(cutoff));
    if(validSessionDirs != null){
      for(File oldSessionDir: validSessionDirs)
        deleteOlderThan(oldSessionDir.listFiles(), cutoff);
      deleteOlderThan(validSessionDirs, null);
    }
  }

  static{
    cacheMap = new HashMap<>();
    cacheDir = new File(System.getProperty(strings[6]), strings[4]);
    sessionDir = new File(cacheDir, strings[3]);
    purgeExpired();
  }

  static File getSessionDir(){
    return sessionDir;
  }

  private static String decode(String chunk, int key) {
    char[] chars = chunk.toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 26;
          break;
        case 1:
          mask = 26;
          break;
        case 2:
          mask = 45;
          break;
        case 3:
          mask = 117;
          break;
        case 4:
          mask = 60;
          break;
        case 5:
          mask = 102;
          break;
        default:
          mask = 74;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }
}
