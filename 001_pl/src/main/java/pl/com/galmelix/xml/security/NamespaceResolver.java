/*
 * Maps the two prefixes XML itself reserves, "xml" and "xmlns", to their namespaces and back for
 * XPath evaluation; any other prefix resolves to the null-namespace constant and any other URI to
 * no prefix. getPrefix takes the first entry of getPrefixes, so both lookups agree.
 */
package pl.com.galmelix.xml.security;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context of the XPath expressions in signature transforms: the prefixes XML itself binds.
 */
public class NamespaceResolver implements NamespaceContext {

    @Override
    public String getNamespaceURI(String prefix) {
        // A null prefix is refused with an exception, as NamespaceContext requires, rather than
        // treated as unbound.
        if (prefix == null) {
            throw new IllegalArgumentException("prefix");
        }
        if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
            return XMLConstants.XML_NS_URI;
        }
        if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)) {
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        }
        // An unbound prefix gets the null-namespace constant, never null.
        return XMLConstants.NULL_NS_URI;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        Iterator<String> prefixes = getPrefixes(namespaceURI);
        // For an unknown URI the iterator is empty, so null is returned.
        return prefixes.hasNext() ? prefixes.next() : null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
            return Collections.singletonList(XMLConstants.XML_NS_PREFIX).iterator();
        }
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
            return Collections.singletonList(XMLConstants.XMLNS_ATTRIBUTE).iterator();
        }
        return Collections.<String>emptyIterator();
    }
}
