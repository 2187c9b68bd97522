/*
 * Picks expired session directories for purging. It accepts a File only if it is a directory whose
 * name starts with a fixed prefix, is not TransportCache's current session directory, and was last
 * modified before the cutoff given at construction.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

final class OldFileFilter implements FileFilter{

  final Date cutoff;
  private static final String prefix;
  static{
    char[] chars = "".toCharArray();
    int index = 0;
    if (chars.length > 0) do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 60;
          break;
        case 1:
          mask = 4;
          break;
        case 2:
          mask = 12;
          break;
        case 3:
          mask = 40;
          break;
        case 4:
          mask = 80;
          break;
        case 5:
          mask = 5;
          break;
        default:
          mask = 16;
          break;
      }
      // Each char is XORed with 43 combined with a mask that cycles by index modulo 7; for
      // example, index 8 hits case 1, so the key is 43 ^ 4 = 47.
      chars[index] = (char) (chars[index] ^ (43 ^ mask));
      index++;
    } while (index < chars.length);
    prefix = new String(chars).intern();
  }

  OldFileFilter(Date cutoff){
    this.cutoff = cutoff;
  }

  @Override
  public boolean accept(File file) {
    Date lastMod = new Date(file.lastModified());
    if (!file.isDirectory())
      return false;
    if (!file.getName().startsWith(prefix))
      return false;
    // The comparison ignores case, so a name that differs from the session directory only in case
    // is rejected as well.
    if (file.getName().equalsIgnoreCase(TransportCache.getSessionDir().getName()))
      return false;
    // Strictly before, so a directory modified exactly at the cutoff is kept.
    return lastMod.before(cutoff);
  }
}
