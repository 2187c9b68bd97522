package org.mozilla.jss.pkix.primitive;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * The string forms and attribute values of an X.500 {@link Name} that the program reads from
 * subject and issuer names (JSS's Name gives only its RFC 1485 form).
 * <p>
 * RFC 2253 forms are made from the name's DER encoding by {@link X500Principal}: the plain form
 * uses RFC 2253's own keywords (CN, L, ST, O, OU, C, STREET, DC, UID) and writes other attribute
 * types as dotted OIDs with hex-encoded values; the extended form also names the attribute types
 * of qualified certificates (SERIALNUMBER, SURNAME, GIVENNAME, T, organizationIdentifier, E ...)
 * and writes their values as text.
 */
public final class NameFormat {

    private static final OBJECT_IDENTIFIER COMMON_NAME = new OBJECT_IDENTIFIER("2.5.4.3");
    private static final OBJECT_IDENTIFIER SURNAME = new OBJECT_IDENTIFIER("2.5.4.4");
    private static final OBJECT_IDENTIFIER COUNTRY_NAME = new OBJECT_IDENTIFIER("2.5.4.6");
    private static final OBJECT_IDENTIFIER ORGANIZATION_NAME = new OBJECT_IDENTIFIER("2.5.4.10");
    private static final OBJECT_IDENTIFIER GIVEN_NAME = new OBJECT_IDENTIFIER("2.5.4.42");
    private static final OBJECT_IDENTIFIER ORGANIZATION_IDENTIFIER = new OBJECT_IDENTIFIER("2.5.4.97");

    /**
     * Keys are dotted OIDs and values are keywords, the form that X500Principal.getName(String,
     * Map) takes.
     */
    private static final Map<String, String> EXTENDED_KEYWORDS = new HashMap<String, String>();

    static {
        EXTENDED_KEYWORDS.put("2.5.4.4", "SURNAME");
        EXTENDED_KEYWORDS.put("2.5.4.5", "SERIALNUMBER");
        EXTENDED_KEYWORDS.put("2.5.4.12", "T");
        EXTENDED_KEYWORDS.put("2.5.4.13", "DESCRIPTION");
        EXTENDED_KEYWORDS.put("2.5.4.17", "POSTALCODE");
        EXTENDED_KEYWORDS.put("2.5.4.42", "GIVENNAME");
        EXTENDED_KEYWORDS.put("2.5.4.43", "INITIALS");
        EXTENDED_KEYWORDS.put("2.5.4.44", "GENERATION");
        EXTENDED_KEYWORDS.put("2.5.4.46", "DNQUALIFIER");
        EXTENDED_KEYWORDS.put("2.5.4.65", "PSEUDONYM");
        EXTENDED_KEYWORDS.put("2.5.4.97", "organizationIdentifier");
        EXTENDED_KEYWORDS.put("1.2.840.113549.1.9.1", "E");
    }

    private NameFormat() {
    }

    /** RFC 2253 form with RFC 2253's keywords; other attribute values stay hex-encoded. */
    public static String getRFC2253(Name name) {
        return principal(name).getName(X500Principal.RFC2253);
    }

    /** RFC 2253 form; {@code extended} also names and decodes the qualified-certificate attributes. */
    public static String getRFC2253(Name name, boolean extended) throws InvalidBERException {
        return extended ? getExtendedInterpretedRFC2253(name) : getRFC2253(name);
    }

    /** RFC 2253 form with the extended keywords and every value written as text. */
    public static String getExtendedInterpretedRFC2253(Name name) {
        return principal(name).getName(X500Principal.RFC2253, EXTENDED_KEYWORDS);
    }

    /** RFC 2253 form whose values are left as encoded for attribute types without an RFC 2253 keyword. */
    public static String getExtendedNonInterpretedRFC2253(Name name) {
        return getRFC2253(name);
    }

    /** The issuer-name form XAdES (X509IssuerName, RFC 4514) asks for. */
    public static String getRFC2253ForXades(Name name) {
        return getRFC2253(name);
    }

    /** Every attribute, named and decoded as in the extended form. */
    public static String getFullRFC2253(Name name) {
        return getExtendedInterpretedRFC2253(name);
    }

    /** Every attribute as in {@link #getFullRFC2253(Name)}, the RDNs joined by {@code separator}. */
    public static String getFullRFC2253(Name name, String separator) {
        StringBuilder builder = new StringBuilder();
        // RFC 2253 writes the last RDN first, so the loop walks backwards. RDNs C=PL, O=X, CN=Y
        // give "CN=Y", separator, "O=X", separator, "C=PL". An empty name gives "".
        for (int i = name.size() - 1; i >= 0; i--) {
            Name single = new Name();
            // Each RDN goes alone into a Name so that the principal writes just that RDN. A
            // multi-valued RDN stays one piece.
            single.insertElementAt(name.elementAt(i), 0);
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(getExtendedInterpretedRFC2253(single));
        }
        return builder.toString();
    }

    /** The name an RFC 2253 string stands for, or null for a null string. */
    public static Name parse(String rfc2253) throws InvalidBERException {
        if (rfc2253 == null) {
            return null;
        }
        // X500Principal parses the string and throws IllegalArgumentException on malformed input.
        // The DER it builds is then decoded as a JSS Name.
        return (Name) ASN1Util.decode(Name.getTemplate(), new X500Principal(rfc2253).getEncoded());
    }

    /**
     * Whether the name holds every attribute of the pattern (same type, same text ignoring case);
     * a null pattern matches any name.
     */
    public static boolean matches(Name name, Name pattern) {
        if (pattern == null) {
            return true;
        }
        // The pattern's RDN grouping is ignored: each of its attributes may be found in any RDN of
        // the name. An empty pattern matches any name.
        for (int i = 0; i < pattern.size(); i++) {
            RDN rdn = pattern.elementAt(i);
            for (int j = 0; j < rdn.size(); j++) {
                AVA wanted = rdn.at(j);
                String value = text(wanted.getValue());
                if (!holds(name, wanted.getOID(), value)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean holds(Name name, OBJECT_IDENTIFIER type, String value) {
        for (int i = 0; i < name.size(); i++) {
            RDN rdn = name.elementAt(i);
            for (int j = 0; j < rdn.size(); j++) {
                AVA ava = rdn.at(j);
                // Values that are not strings compare by their hex text, so the case of the hex
                // digits does not matter either.
                if (type.equals(ava.getOID()) && value.equalsIgnoreCase(text(ava.getValue()))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getCommonName(Name name) {
        return attribute(name, COMMON_NAME);
    }

    public static String getCountryName(Name name) {
        return attribute(name, COUNTRY_NAME);
    }

    public static String getOrganizationName(Name name) {
        return attribute(name, ORGANIZATION_NAME);
    }

    public static String getGivenName(Name name) {
        return attribute(name, GIVEN_NAME);
    }

    public static String getSurName(Name name) {
        return attribute(name, SURNAME);
    }

    public static String getOrganizationIdentifier(Name name) {
        return attribute(name, ORGANIZATION_IDENTIFIER);
    }

    /** Text of the first attribute of the given type, or null when the name has none. */
    static String attribute(Name name, OBJECT_IDENTIFIER type) {
        for (int i = 0; i < name.size(); i++) {
            RDN rdn = name.elementAt(i);
            for (int j = 0; j < rdn.size(); j++) {
                AVA ava = rdn.at(j);
                if (type.equals(ava.getOID())) {
                    return text(ava.getValue());
                }
            }
        }
        return null;
    }

    private static String text(ANY value) {
        try {
            // IA5String is tried first because it is not among the DirectoryString choices. Values
            // such as emailAddress would otherwise fall through to hex.
            if (IA5String.TAG.equals(value.getTag())) {
                return value.decodeWith(IA5String.getTemplate()).toString();
            }
            return value.decodeWith(DirectoryString.getTemplate()).toString();
        } catch (InvalidBERException e) {
            // not a string type: its encoding in hex, as RFC 2253 writes such values
            StringBuilder hex = new StringBuilder("#");
            for (byte b : value.getEncoded()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
    }

    private static X500Principal principal(Name name) {
        return new X500Principal(ASN1Util.encode(name));
    }
}
