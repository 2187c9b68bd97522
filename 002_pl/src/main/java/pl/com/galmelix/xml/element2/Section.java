package pl.com.galmelix.xml.element2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.element.BaseElement;
import pl.com.galmelix.xml.block.ValueElement;
import pl.com.galmelix.xml.element.ResourceLocator;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;

public class Section extends BaseElement {
   public static String tagName;
   private static String[] labels;
   private Style settings = null;

   public byte[] encode(String indent, String encoding) {
      int[] flags = Style.currentFlags();
      XmlWriter xw = new XmlWriter(indent, encoding);
      if (flags != null) {
         xw.writeIndentedValue(labels[4], this.active);
         if (this.getLocator() != null) {
            xw.writeRawBytes(this.getLocator().loadBytes(indent + "", encoding));
         } else {
            xw.writeRawBytes(this.getFallback().encode(indent + "", encoding));
         }
      } else {
         xw.writeRawBytes(this.getFallback().encode(indent + "", encoding));
      }

      if (this.settings != null) {
         xw.writeRawBytes(this.settings.encode(indent + "", encoding));
      }
      xw.writeTag(labels[3]);
      byte[] sbd = xw.toByteArray();
      if (XmlBase.isNotLoaded()) {
         Style.touch(new int[3]);
      }

      return sbd;
   }

   public static Section parse(Node n) throws XmlException {
      Section s = new Section();
      int[] flags = Style.currentFlags();
      s.setNode(n);
      NodeList nls = n.getChildNodes();

      if (flags != null) {
         for (int i = 0; i < nls.getLength(); ++i) {
            String ins = nls.item(i).getLocalName();
            if (ins == null) {
               continue;
            }

            ins = nls.item(i).getLocalName();
            if (ins.equals(labels[0])) {
               s.addLocator(ResourceLocator.fromNode(nls.item(i)));
               continue;
            }

            ins = nls.item(i).getLocalName();
            if (ins.equals(labels[5])) {
               s.addValue(ValueElement.decode(nls.item(i)));
               continue;
            }

            ins = nls.item(i).getLocalName();
            if (ins.equals(labels[1])) {
               s.setSettings(Style.parse(nls.item(i)));
            }
         }
      }

      try {
         if (nls.getLength() == 0) {
            throw new XmlException(labels[2]);
         }

         return s;
      } catch (XmlException e) {
         throw rethrow(e);
      }
   }

   public Style getSettings() {
      return this.settings;
   }

   public void setSettings(Style settings) {
      this.settings = settings;
   }

   // Decodes the string table.
   static {
      String[] decoded = new String[6];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0003';
      int offset = -1;
      outer:
      while (packedLength > 0) {
         int key = 7;
         offset++;
         String chunk = packed.substring(offset, offset + chunkLength);
         int mode = -1;
         while (true) {
            int currentMode = mode;
            char[] buffer = chunk.toCharArray();
            int limit = buffer.length;
            int pos = 0;
            int currentKey = key;
            int pending;
            if (limit <= 1) {
               pending = 0;
            } else {
               pending = 1;
            }

            while (true) {
               if (pending != 0) {
                  if (limit <= pos) {
                     String value = new String(buffer).intern();
                     switch (currentMode) {
                     case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           break;
                        }

                        labels = decoded;
                        tagName = Section.labels[3];
                        break outer;
                     default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                           chunkLength = packed.charAt(offset);
                           continue outer;
                        }

                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\r';
                        offset = -1;
                        break;
                     }

                     key = 104;
                     offset++;
                     chunk = packed.substring(offset, offset + chunkLength);
                     mode = 0;
                     break;
                  }

                  pending = 0;
                  continue;
               }

               int stepKey = currentKey;
               char[] target = buffer;
               int index = pos;
               while (true) {
                  char current = target[index];
                  int mask;
                  switch (pos % 7) {
                  case 0:
                     mask = 5;
                     break;
                  case 1:
                     mask = 20;
                     break;
                  case 2:
                     mask = 95;
                     break;
                  case 3:
                     mask = 43;
                     break;
                  case 4:
                     mask = 120;
                     break;
                  case 5:
                     mask = 97;
                     break;
                  default:
                     mask = 54;
                     break;
                  }

                  target[index] = (char) (current ^ (stepKey ^ mask));
                  pos++;
                  if (currentKey != 0) {
                     pending = 1;
                     break;
                  }

                  stepKey = currentKey;
                  target = buffer;
                  index = currentKey;
               }
            }
         }
      }
   }

   private static XmlException rethrow(XmlException a) {
      return a;
   }
}
