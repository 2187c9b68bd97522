package pl.com.galmelix.crypto.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
  private static final String[] parseFormats;
  private static final String[] strings;

  // Decodes the packed string table; every chunk after the first is prefixed by its length
  static {
    String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0018';
    int pos = -1;
    int key = 57;
    boolean secondBlock = false;
    while (dataLength > 0) {
      pos++;
      decoded[count++] = decode(data.substring(pos, pos + chunkLength), key);
      if ((pos += chunkLength) < dataLength) {
        chunkLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = '\u000f';
      pos = -1;
      key = 110;
      secondBlock = true;
    }
    strings = decoded;
    parseFormats = new String[] {strings[12], strings[9], strings[8], strings[4], strings[2]};
  }

  private DateUtils() {
  }

  private static String decode(String chunk, int key) {
    char[] cs = chunk.toCharArray();
    int j = 0;
    do {
      int mask;
      switch (j % 7) {
      case 0:
        mask = 70;
        break;
      case 1:
        mask = 32;
        break;
      case 2:
        mask = 111;
        break;
      case 3:
        mask = 41;
        break;
      case 4:
        mask = 41;
        break;
      case 5:
        mask = 122;
        break;
      default:
        mask = 30;
        break;
      }
      cs[j] = (char) (cs[j] ^ (key ^ mask));
      j++;
    } while (j < cs.length);
    return new String(cs).intern();
  }

  public static Date parseDate(String str) throws ParseException {
    if (str == null) {
      throw new ParseException(strings[5], 0);
    }

    for (String pattern : parseFormats) {
      try {
        return new SimpleDateFormat(pattern).parse(str);
      } catch (Exception ex) {
        // try the next pattern
      }
    }

    return new SimpleDateFormat(strings[12]).parse(str);
  }

  public static String formatDate(Date date) {
    return new SimpleDateFormat(strings[1]).format(date);
  }

  public static String formatDateOrNull(Date date) {
    if (date == null) {
      return null;
    }
    try {
      return formatDate(date);
    } catch (Exception ex) {
      ex.printStackTrace();

      return null;
    }
  }

  public static String formatNow() {
    Date date = new Date();

    SimpleDateFormat sdf = new SimpleDateFormat(strings[0]);

    sdf.setTimeZone(TimeZone.getTimeZone(strings[3]));

    return sdf.format(date);
  }

  public static String formatUtc(Date date) {
    SimpleDateFormat sdf = new SimpleDateFormat(strings[12]);

    sdf.setTimeZone(TimeZone.getTimeZone(strings[7]));

    return sdf.format(date);
  }

  public static String formatDisplay(Date date) {
    return formatDate(date);
  }

  public static Date parseTimestamp(String str) throws ParseException {
    if (str.startsWith("")) {
      str = str.substring(2);
    }

    if (!str.isEmpty() && str.length() < 15) {
      str += strings[10];
    }

    SimpleDateFormat sdf = new SimpleDateFormat(strings[11]);
    sdf.setTimeZone(TimeZone.getTimeZone(strings[6]));

    return sdf.parse(str);
  }

  public static String getDefaultParseFormat() {
    return parseFormats[0];
  }

  public static Date monthsAgo(int amount) {
    return Date.from(LocalDate.now().minusMonths(amount).atStartOfDay(ZoneId.systemDefault())
                            .toInstant());
  }
}
