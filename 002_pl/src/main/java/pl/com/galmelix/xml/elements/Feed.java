package pl.com.galmelix.xml.elements;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;

public class Feed extends pl.com.galmelix.xml.XmlBase {
   public static String rootTag;
   private static String[] strings;

   // Decodes the class's string table.
   static {
      String[] decoded = new String[9];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
              .length();
      char chunkLength = '+';
      int offset = -1;
      decode: while (encodedLength > 0) {
         int key = 58;
         offset++;
         String chunk = encoded.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            int savedMode = mode;
            char[] chars = chunk.toCharArray();
            int charCount = chars.length;
            int pos = 0;
            int limit = charCount;
            char[] buffer = chars;
            int currentKey = key;
            int checkEnd;
            if (charCount <= 1) {
               checkEnd = 0;
            } else {
               checkEnd = 1;
            }
            while (true) {
               if (checkEnd != 0) {
                  int limitCopy = limit;
                  char[] bufferCopy = buffer;
                  int keyCopy = currentKey;
                  limit = limitCopy;
                  if (limitCopy <= pos) {
                     String value = new String(buffer).intern();
                     int limitValue = limit;
                     switch (currentMode) {
                        case 0:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(offset);
                              break;
                           }
                           strings = decoded;
                           rootTag = Feed.strings[7];
                           break decode;
                        default:
                           decoded[count++] = value;
                           if ((offset += chunkLength) < encodedLength) {
                              chunkLength = encoded.charAt(offset);
                              continue decode;
                           }
                           encoded = "";
                           encodedLength = ""
                                   .length();
                           chunkLength = '\u000e';
                           offset = -1;
                           break;
                     }
                     key = 90;
                     offset++;
                     chunk = encoded.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }
                  checkEnd = 0;
                  continue;
               }
               int keyValue = currentKey;
               char[] target = buffer;
               int index = pos;
               while (true) {
                  char[] targetArray = target;
                  int targetIndex = index;
                  int keyPart = keyValue;
                  char original = target[index];
                  int mask;
                  switch (pos % 7) {
                     case 0:
                        mask = 50;
                        break;
                     case 1:
                        mask = 47;
                        break;
                     case 2:
                        mask = 2;
                        break;
                     case 3:
                        mask = 51;
                        break;
                     case 4:
                        mask = 64;
                        break;
                     case 5:
                        mask = 20;
                        break;
                     default:
                        mask = 120;
                        break;
                  }
                  targetArray[targetIndex] = (char) (original ^ (keyPart ^ mask));
                  pos++;
                  if (currentKey != 0) {
                     checkEnd = 1;
                     break;
                  }
                  keyValue = currentKey;
                  target = buffer;
                  index = currentKey;
               }
            }
         }
      }
   }

   private GroupElement header;
   private OptionMap options;
   private StringMap summary;
   private ParamMap params;
   private ArrayList<SectionElement> items = new ArrayList<>();

   public GroupElement getHeader() {
      return this.header;
   }

   public void setHeader(GroupElement header) {
      this.header = header;
   }

   public OptionMap getOptions() {
      return this.options;
   }

   public void setOptions(OptionMap options) {
      this.options = options;
   }

   public StringMap getSummary() {
      return this.summary;
   }

   public void setSummary(StringMap summary) {
      this.summary = summary;
   }

   public ParamMap getParams() {
      return this.params;
   }

   public void setParams(ParamMap params) {
      this.params = params;
   }

   public ArrayList<SectionElement> getItems() {
      return this.items;
   }

   public void setItems(ArrayList<SectionElement> items) {
      this.items = items;
   }

   public static Feed parse(Node node) throws Exception {
      // When this marker is null, the name checks are skipped.
      XmlBase[] guards = ElementFactory.getElements();
      Feed feed = new Feed();
      ArrayList<SectionElement> items = new ArrayList<>();
      if (guards != null && !node.getLocalName().equals(strings[2])) {
         throw new XmlException(strings[0]);
      }

      NodeList childNodes = node.getChildNodes();
      int i = 0;
      while (i < childNodes.getLength()) {
         String localName = childNodes.item(i).getLocalName();

         child:
         while (true) {
            if (guards != null) {
               if (localName == null) {
                  break;
               }

               localName = childNodes.item(i).getLocalName();
            }

            boolean matches = localName.equals(strings[4]);
            if (guards != null) {
               if (matches) {
                  OptionMap optionMap = OptionMap.parse(childNodes.item(i));
                  feed.setOptions(optionMap);
                  break;
               }

               matches = childNodes.item(i).getLocalName().equals(strings[6]);
               if (matches) {
                  StringMap stringMap = StringMap.parse(childNodes.item(i));
                  feed.setSummary(stringMap);
                  break;
               }

               matches = childNodes.item(i).getLocalName().equals(strings[1]);
               if (matches) {
                  GroupElement group = GroupElement.parse(childNodes.item(i));
                  feed.setHeader(group);
                  break;
               }

               matches = childNodes.item(i).getLocalName().equals(strings[5]);
               if (matches) {
                  ParamMap paramMap = ParamMap.parse(childNodes.item(i));
                  feed.setParams(paramMap);
                  break;
               }

               matches = childNodes.item(i).getLocalName().equals(strings[8]);
            }

            if (!matches) {
               break;
            }

            Node container = childNodes.item(i);
            NodeList containerChildren = container.getChildNodes();
            int j = 0;

            while (j < containerChildren.getLength()) {
               localName = containerChildren.item(j).getLocalName();
               if (guards == null) {
                  continue child;
               }

               if (localName != null) {
                  localName = containerChildren.item(j).getLocalName();
                  if (localName.equals(strings[3])) {
                     Node section = containerChildren.item(j);
                     items.add(SectionElement.parse(section));
                  }
               }

               ++j;
               if (guards == null) {
                  break;
               }
            }

            feed.setItems(items);
            break;
         }

         ++i;
         if (guards == null) {
            return feed;
         }
      }

      return feed;
   }
}
