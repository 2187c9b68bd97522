/*
 * Base type for security method objects, with a factory that maps an algorithm name to a concrete
 * subclass and a parser that builds one from a DOM element. writeEscaped compares the name
 * case-insensitively against entries of a string table filled in the static initializer. parse2
 * first calls it with the element's attribute value, then scans the child nodes for a subclass
 * that replaces that result. Subclasses share the keyName and prefix fields and implement the two
 * byte-producing serializers. Both static methods behave differently depending on whether
 * XmlValueElement.getContext() returns null.
 */
package pl.com.galmelix.xml.security;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlNodeContext;
import pl.com.galmelix.xml.digest.XPathQuery;

public abstract class XmlSecurityMethod extends XmlNodeContext
{
   /**
    * Copied from STRINGS[1] at the end of the static initializer, so it is set only once every
    * table entry is in place.
    */
   public static final String NAMESPACE;
   protected String prefix = null;
   /**
    * Set through write to the algorithm name by both writeEscaped and parse2; DefaultEncryptor
    * emits it as an attribute.
    */
   protected String keyName = null;
   private static final String[] STRINGS;

   public String getKeyName() {
      return this.keyName;
   }

   public void write(String keyName) {
      this.keyName = keyName;
   }

   /**
    * Checks run in a fixed order and the first match wins; null is returned when no branch
    * matches.
    */
   public static XmlSecurityMethod writeEscaped(String algorithm) {
      String context = XmlValueElement.getContext();
      XmlSecurityMethod method = null;
      boolean matches = algorithm.equalsIgnoreCase(STRINGS[4]);

      // without a context only the first comparison decides, and it selects the default encryptor
      if(context != null) {
         if(matches) {
            try {
               // If a constructor throws, the stack trace is printed and method is still null, so
               // null is returned.
               method = new XPathQuery(STRINGS[5]);
               method.write(algorithm);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return method;
         }

         if(algorithm.equalsIgnoreCase(STRINGS[2])) {
            try {
               method = new XPathQuery(null);
               method.write(algorithm);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return method;
         }

         if(algorithm.equalsIgnoreCase(STRINGS[9])) {
            try {
               method = new XmlTransform(null);
               method.write(algorithm);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return method;
         }

         if(algorithm.equalsIgnoreCase(STRINGS[6])) {
            try {
               method = new XPathTransform(null);
               method.write(algorithm);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return method;
         }

         // This test consults CanonicalMode instead of a fixed string, and it runs after the four
         // named checks, so any of those names wins over it.
         if(CanonicalMode.isCanonical(algorithm)) {
            method = new DigestTransform();
            method.write(algorithm);
            return method;
         }

         // With a context, matches is recomputed against a different entry, so STRINGS[4] alone no
         // longer leads to DefaultEncryptor.
         matches = algorithm.equalsIgnoreCase(STRINGS[0]);
      }

      if(matches) {
         method = new DefaultEncryptor();
         method.write(algorithm);
      }

      return method;
   }

   public abstract byte[] writeAttribute(String indent, String encoding);

   public abstract byte[] encryptWithKey(String tagPrefix, String indent, String encoding);

   public static XmlSecurityMethod parse2(Node node) throws XmlException {
      // The algorithm name comes from the attribute named by STRINGS[3] and drives both the
      // factory choice and the write call on any method built from a child.
      String algorithm = node.getAttributes().getNamedItem(STRINGS[3]).getNodeValue();
      XmlSecurityMethod method = writeEscaped(algorithm);
      // The factory result is returned at the end when no child produces a method of its own.
      method.setNode(node);
      String context = XmlValueElement.getContext();
      NodeList children = node.getChildNodes();

      // Children are checked in document order; the first child that passes a test returns its own
      // method, bound to the outer node and not to the child.
      for(int i = 0; i < children.getLength(); ++i) {
         String localName = children.item(i).getLocalName();

         // without a context only the first child is examined
         if(context == null) {
            if(localName.equals(XPathQuery.getSecondString())) {
               XmlSecurityMethod child = XPathTransform.fromNode(children.item(i));
               child.write(algorithm);
               child.setNode(node);
               return child;
            }
            break;
         }

         // With a context, nodes that have no local name are skipped.
         if(localName == null) {
            continue;
         }

         // A child whose namespace is not STRINGS[7] is taken here, so it never reaches the
         // XmlTransform test below, which compares the same local name.
         if(localName.equals(XPathQuery.getSecondString())
               && !children.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[7])) {
            XmlSecurityMethod child = XPathQuery.createFromNode(children.item(i));
            child.write(algorithm);
            child.setNode(node);
            return child;
         }

         if(children.item(i).getLocalName().equals(XPathQuery.getSecondString())
               && children.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[9])) {
            XmlSecurityMethod child = XmlTransform.fromNode(children.item(i));
            child.write(algorithm);
            child.setNode(node);
            return child;
         }

         if(children.item(i).getLocalName().equals(XPathTransform.getTypeName())
               && children.item(i).getNamespaceURI().equalsIgnoreCase(STRINGS[8])) {
            XmlSecurityMethod child = XPathTransform.fromNode(children.item(i));
            child.write(algorithm);
            child.setNode(node);
            return child;
         }
      }

      // Without a context, this point is reached once the first child fails the test.
      return method;
   }

   public String getPrefix() {
      return this.prefix;
   }

   /**
    * Stores the value that getPrefix later returns; like write, it produces no output.
    */
   public void writeIndented(String prefix) {
      this.prefix = prefix;
   }

   // decodes the packed string table
   static {
      String[] strings = new String[10];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // Same scheme as in DefaultEncryptor, with its own key cycle, seeds 6 and then 86, and
      // starting lengths 40 and 36; for example index 3 with seed 6 gives mask 44 ^ 6 = 42.
      int segmentLength = '(';
      int position = -1;
      int seed = 6;
      boolean secondPart = false;

      while (packedLength > 0) {
         ++position;
         char[] chars = packed.substring(position, position + segmentLength).toCharArray();
         int index = 0;

         do {
            int key;
            switch(index % 7) {
            case 0:
               key = 101;
               break;
            case 1:
               key = 103;
               break;
            case 2:
               key = 111;
               break;
            case 3:
               key = 44;
               break;
            case 4:
               key = 122;
               break;
            case 5:
               key = 10;
               break;
            default:
               key = 20;
               break;
            }

            chars[index] = (char)(chars[index] ^ (seed ^ key));
            ++index;
         } while(index < chars.length);

         // Entries fill the ten slots in decode order, and the loop ends when both packed parts
         // are used up.
         strings[count++] = (new String(chars)).intern();
         position += segmentLength;
         if(position < packedLength) {
            segmentLength = packed.charAt(position);
            continue;
         }

         if(secondPart) {
            break;
         }

         secondPart = true;
         packed = "";
         packedLength = "".length();
         segmentLength = '$';
         position = -1;
         seed = 86;
      }

      STRINGS = strings;
      NAMESPACE = STRINGS[1];
   }
}
