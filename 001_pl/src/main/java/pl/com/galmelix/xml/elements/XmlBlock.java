/*
 * Models an XML element whose child elements are parsed into typed members and written back out as
 * bytes. The members are lists of entries, groups, sections, rows, options and links, plus single
 * header, footer, meta, body, style, script, tail and notes parts. The names list links both
 * directions: parse appends one key per child kind, or one per entry, option or link, in document
 * order, and the setters and several getters append keys too. toBytes walks names to write members
 * in that recorded order, then writes any member the walk did not reach. Every element name and
 * key is read from the strings table that the static initializer builds.
 */
package pl.com.galmelix.xml.elements;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.codec.Codec;
import pl.com.galmelix.xml.parser.Option;

public class XmlBlock extends BaseXmlNode {
    /**
     * Assigned from the string table at the end of the static initializer; toBytes uses it, after
     * the prefix, as the closing tag name.
     */
    public  static final String FILE_EXTENSION;
    /**
     * Raw list that toBytes and getEntryArray treat as Entry objects; any other element type fails
     * there with a cast or array store exception.
     */
    private ArrayList entries = new ArrayList<>();
    // holds Group or LegacyGroup elements
    private ArrayList groups = new ArrayList<>();
    /**
     * The first element is what getCertificateValues returns.
     */
    private ArrayList<Section> sections = new ArrayList<>();
    private ArrayList<pl.com.galmelix.xml.parser.Row> rows = new ArrayList<>();
    /**
     * Each option is matched to its key in names through getKey().getValue().
     */
    private ArrayList<Option> options = new ArrayList<>();
    /**
     * Each link is matched to its key in names through its label.
     */
    private ArrayList<pl.com.galmelix.xml.parser.XmlEntity> links = new ArrayList<>();
    /**
     * The single-valued parts below stay null until parse or a setter fills them; toBytes skips
     * any that are still null.
     */
    private Header header = null;
    private Footer footer = null;
    private Meta meta = null;
    private Body2 body = null;
    private Schema style = null;
    private Script script = null;
    private Tail tail = null;
    private Notes notes = null;
    /**
     * Ordered keys that decide the write order in toBytes. Every add in this class is guarded by a
     * contains check. The list is returned live by getNames, so callers can reorder output by
     * editing it.
     */
    private ArrayList<String> names = new ArrayList<>();

    /**
     * Returns the first section, or null when there are none. Unlike getSections, it records no
     * key in names.
     */
    public Section getCertificateValues() {
        return sections.isEmpty() ? null : sections.get(0);
    }

    /** The counter signatures: the children that hold an XML-DSig {@code Signature} element, in order. */
    public Algorithm[] getCounterSignatures() {
        // Scans each direct child's own children and collects the child once if any grandchild
        // passes Algorithm.isSignature.
        ArrayList<Algorithm> found = new ArrayList<>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (Algorithm.isSignature(n)) {
                    found.add(new Algorithm((Element) child));
                    // Stops at the first matching grandchild, so a child with several signature
                    // grandchildren still yields one Algorithm.
                    break;
                }
            }
        }
        // With no match this returns an empty array, never null.
        return found.toArray(new Algorithm[0]);
    }

    public ArrayList<String> getNames() {
        return names;
    }

    /*===========================  Getters and Setters                  ==================*/

    /**
     * @return Returns the script.
     */
    public Script getScript() {
        return script;
    }
    public void setScript(Script script) {
        this.script = script;
        // Records the script key only the first time, so setting the script again keeps its
        // original position in the output order.
        if (!names.contains(strings[26])) this.names.add(strings[26]);
    }

    /**
     * @return Returns the entries.
     */
    public ArrayList getEntries() {
        return entries;
    }
    public void setEntries(ArrayList entries) {
        // Stores the caller's list itself, so later changes to that list show up in toBytes.
        this.entries = entries;
        if (!names.contains(strings[27])) this.names.add(strings[27]);
    }
    public Entry[] getEntryArray() {
        // Reading the entries as an array also records the bare entry key in names as a side
        // effect.
        if (!names.contains(strings[27])) this.names.add(strings[27]);
        // The typed toArray throws ArrayStoreException if the raw list holds anything that is not
        // an Entry.
        return (Entry[]) this.entries.toArray(new Entry[this.entries.size()]);
    }

    /**
     * @return Returns the groups.
     */
    public ArrayList getGroups() {
        // Merely reading the groups records the groups key. If that key was absent, it places all
        // groups at the current end of the output order.
        if (!names.contains(strings[16])) this.names.add(strings[16]);
        return groups;
    }
    public void setGroups(ArrayList groups) {
        this.groups = groups;
        if (!names.contains(strings[6])) this.names.add(strings[16]);
    }

    /**
     * @return Returns the header.
     */
    public Header getHeader() {
        return header;
    }
    public void setHeader(Header header) {
        this.header = header;
        if (!names.contains(strings[4])) this.names.add(strings[4]);
    }

    /**
     * @return Returns the footer.
     */
    public Footer getFooter() {
        return footer;
    }
    public void setFooter(Footer footer) {
        if (!names.contains(strings[7])) this.names.add(strings[18]);
        this.footer = footer;
    }

    /**
     * @return Returns the style.
     */
    public Schema getStyle() {
        return style;
    }
    public void setStyle(Schema style) {
        this.style = style;
        if (!names.contains(strings[9])) this.names.add(strings[9]);
    }

    /**
     * @return Returns the sections.
     */
    public ArrayList<Section> getSections() {
        // Like getGroups, reading the sections records their key, which fixes where toBytes writes
        // them.
        if (!names.contains(strings[2])) this.names.add(strings[2]);
        return sections;
    }
    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
        if (!names.contains(strings[25])) this.names.add(strings[2]);
    }

    /**
     * @return Returns the rows.
     */
    public ArrayList<pl.com.galmelix.xml.parser.Row> getRows() {
        if (!names.contains(strings[15])) this.names.add(strings[28]);
        return rows;
    }
    public void setRows(ArrayList<pl.com.galmelix.xml.parser.Row> rows) {
        this.rows = rows;
        if (!names.contains(strings[28])) this.names.add(strings[28]);
    }

    /**
     * @return Returns the options.
     */
    public ArrayList<Option> getOptions() {
        // Records the bare options key, which toBytes handles through its startsWith branch for
        // options.
        if (!names.contains(strings[29])) this.names.add(strings[29]);
        return options;
    }
    public void setOptions(ArrayList<Option> options) {
        this.options = options;
        if (!names.contains(strings[29])) this.names.add(strings[29]);
    }

    public ArrayList<pl.com.galmelix.xml.parser.XmlEntity> getLinks() {
        // Records the bare links key; toBytes compares it against each link's label using the
        // prefix.
        if (!names.contains(strings[12])) this.names.add(strings[12]);
        return links;
    }
    public void setLinks(ArrayList<pl.com.galmelix.xml.parser.XmlEntity> links) {
        this.links = links;
        if (!names.contains(strings[20])) this.names.add(strings[12]);
    }


    /**
     * @return Returns the meta.
     */
    public Meta getMeta() {
        return meta;
    }
    public void setMeta(Meta meta) {
        this.meta = meta;
        if (!names.contains(strings[0])) this.names.add(strings[0]);
    }

    /**
     * @return Returns the body.
     */
    public Body2 getBody() {
        return body;
    }
    public void setBody(Body2 body) {
        this.body = body;
        if (!names.contains(strings[14])) this.names.add(strings[14]);
    }

    public Tail getTail() {
        return tail;
    }
    public void setTail(Tail tail) {
        this.tail = tail;
        if (!names.contains(strings[21])) this.names.add(strings[23]);
    }

    /**
     * @return Returns the notes.
     */
    public Notes getNotes() {
        return notes;
    }
    public void setNotes(Notes notes) {
        this.notes = notes;
        if (!names.contains(strings[3])) this.names.add(strings[13]);
    }

    /**
     * Opens with the prefix plus a table tag name, written along with ready. It then writes the
     * children in names order, then whatever that walk missed, and closes with the prefix plus
     * FILE_EXTENSION. Every child gets the same indent string and encoding.
     */
    public byte[] toBytes(String prefix, String indent, String encoding) {

        XmlWriter xmlWriter = new XmlWriter(indent, encoding);
        xmlWriter.writeIndentedValue(prefix + strings[11], ready);
        // The found flags mark kinds whose single key was met in the walk, so the trailing passes
        // do not write them a second time. Entries, options and links have no flag; they are
        // checked one by one against names instead.
        boolean foundGroups = false;
        boolean foundSections = false;
        boolean foundRows = false;
        boolean foundHeader = false;
        boolean foundFooter = false;
        boolean foundMeta = false;
        boolean foundBody = false;
        boolean foundStyle = false;
        boolean foundScript = false;
        boolean foundTail = false;
        boolean foundNotes = false;
        for (Iterator iter = names.iterator(); iter.hasNext();) {
            String n = (String) iter.next();
            // Entry keys are strings[27] followed by the entry key name. startsWith picks this
            // branch, and every entry whose name matches case-insensitively is written. For
            // example, a key ending in "a" writes entries named both "a" and "A".
            if (n.startsWith(strings[27])) {
                for (int i = 0; i < entries.size(); i++) {
                    if (n.equalsIgnoreCase(strings[27] +
                                           ((Entry) entries.get(i)).getKey().getName())) {
                        xmlWriter.writeRawBytes(((Entry) entries.get(i))
                                                 .toBytes(prefix, indent + "", encoding));
                    }
                }
            } else if (n.equals(strings[16])) {
                for (int i = 0; i < groups.size(); i++) {
                    // LegacyGroup instances use their own toBytes; any other element is cast to
                    // the parser Group class.
                    if ( groups.get(i) instanceof LegacyGroup )
                        xmlWriter.writeRawBytes(((LegacyGroup) groups.get(i)).toBytes(
                                prefix, indent + "", encoding));
                    else
                    xmlWriter.writeRawBytes(((pl.com.galmelix.xml.parser.Group) groups.get(i)).
                                            toBytes(prefix, indent + "", encoding));
                }
                // Set even when the list is empty, so the trailing groups pass is skipped either
                // way.
                foundGroups = true;
            } else if (n.equals(strings[2])) {
                for (int i = 0; i < sections.size(); i++) {
                    xmlWriter.writeRawBytes(
                            sections.get(i)
                                          .toBytes(prefix, indent + "", encoding));
                }
                foundSections = true;
            } else if (n.equals(strings[28])) {
                for (int i = 0; i < rows.size(); i++) {
                    xmlWriter.writeRawBytes(
                            rows.get(i)
                                          .toBytes(prefix, indent + "", encoding));
                }
                foundRows = true;
            } else if (n.startsWith(strings[29])) {
                for (int i = 0; i < options.size(); i++) {
                    if (n.equalsIgnoreCase(strings[29] +
                                           options.get(i).getKey().getValue())) {
                        xmlWriter.writeRawBytes(options.get(i)
                                                 .toBytes(prefix, indent + "", encoding));
                    }
                }
            } else if (n.startsWith(strings[12])) {
                for (int i = 0; i < links.size(); i++) {
                    pl.com.galmelix.xml.parser.XmlEntity x = links.get(
                            i);
                    // parse keys a link with an empty label by its serialized node, while this
                    // test uses getLabel. Such a link is therefore not written here but by the
                    // trailing links pass, unless names happens to hold its label-based key.
                    String lb = x.getLabel();
                    if (n.equalsIgnoreCase(strings[12] + lb)) {
                        xmlWriter.writeRawBytes(x.encode(prefix, indent +
                                                         "", encoding));
                    }
                }
            } else if (n.equals(strings[4])) {
                // Each single-part branch writes only a non-null part, but sets its flag in both
                // cases.
                if (null != header)
                    xmlWriter.writeRawBytes(
                            header.toBytes(prefix, indent +
                                     "", encoding));
                foundHeader = true;
            } else if (n.equals(strings[18])) {
                if (null != footer)
                    xmlWriter.writeRawBytes(
                            footer.toBytes(prefix, indent +
                                     "", encoding));
                foundFooter = true;
            } else if (n.equals(strings[0])) {
                if (null != meta)
                    xmlWriter.writeRawBytes(meta.toBytes(prefix, indent +
                                                   "", encoding));
                foundMeta = true;
            } else if (n.equals(strings[14])) {
                if (null != body)
                    xmlWriter.writeRawBytes(body.toBytes(prefix, indent +
                                                   "", encoding));
                foundBody = true;
            } else if (n.equals(strings[9])) {
                if (null != style)
                    xmlWriter.writeRawBytes(
                            style.toBytes(prefix, indent +
                                    "", encoding));
                foundStyle = true;
            } else if (n.equals(strings[26])) {
                if (null != script)
                    xmlWriter.writeRawBytes(
                            script.toBytes(prefix, indent +
                                     "", encoding));
                foundScript = true;
            } else if (n.equals(strings[23])) {
                if (null != tail)
                    xmlWriter.writeRawBytes(
                            tail.toBytes(prefix, indent +
                                     "", encoding));
                foundTail = true;
            } else if (n.equals(strings[13])) {
                if (null != notes)
                    xmlWriter.writeRawBytes(
                            notes.toBytes(prefix, indent +
                                    "", encoding));
                foundNotes = true;
            }
        }
        // Trailing pass for entries whose exact key is missing from names. This test is
        // case-sensitive, unlike the case-insensitive match in the walk.
        for (int i = 0; i < this.entries.size(); i++) {
            if (!names.contains(
                    strings[27] + ((Entry) entries.get(i)).getKey().getName())) {
                xmlWriter.writeRawBytes(((Entry) entries.get(i)).toBytes(
                        prefix, indent +
                        "", encoding));
            }
        }
        // The same trailing pass for options, keyed by prefix plus key value.
        for (int i = 0; i < this.options.size(); i++) {
            if (!names.contains(
                    strings[29] +
                    options.get(i).getKey().getValue())) {
                xmlWriter.writeRawBytes(options.get(i).toBytes(
                        prefix, indent +
                        "", encoding));
            }
        }
        // The same trailing pass for links, keyed by prefix plus label.
        for (int i = 0; i < this.links.size(); i++) {
            if (!names.contains(strings[12] +
                                links.get(i).getLabel())) {
                xmlWriter.writeRawBytes(links.get(i).encode(prefix, indent + "",
                        encoding));
            }
        }
        // Groups, sections and rows are written here, all together, only if their key never
        // appeared in the walk.
        if (!foundGroups) {
            for (int i = 0; i < this.groups.size(); i++) {
                if ( groups.get(i) instanceof LegacyGroup )
                    xmlWriter.writeRawBytes(((LegacyGroup) groups.get(i)).toBytes(
                            prefix, indent + "", encoding));
                else
                xmlWriter.writeRawBytes(((pl.com.galmelix.xml.parser.Group) groups.get(i)).
                                        toBytes(prefix, indent + "", encoding));
            }
        }
        if (!foundSections) {
            for (int i = 0; i < this.sections.size(); i++) {
                xmlWriter.writeRawBytes(
                        sections.get(i)
                                      .toBytes(prefix, indent + "", encoding));
            }
        }
        if (!foundRows) {
            for (int i = 0; i < this.rows.size(); i++) {
                xmlWriter.writeRawBytes(
                        rows.get(i)
                                      .toBytes(prefix, indent + "", encoding));
            }
        }
        // Each single part is written here only when its key was not met in the walk and the part
        // is non-null.
        if (!foundHeader) {
            if (null != header)
                xmlWriter.writeRawBytes(header.toBytes(prefix, indent +
                                                 "", encoding));
        }
        if (!foundFooter) {
            if (null != footer)
                xmlWriter.writeRawBytes(footer.toBytes(prefix, indent +
                                                 "", encoding));
        }
        if (!foundMeta) {
            if (null != meta)
                xmlWriter.writeRawBytes(meta.toBytes(prefix, indent +
                                               "", encoding));
        }
        if (!foundBody) {
            if (null != body)
                xmlWriter.writeRawBytes(body.toBytes(prefix, indent +
                                               "", encoding));
        }
        if (!foundStyle) {
            if (null != style)
                xmlWriter.writeRawBytes(style.toBytes(prefix, indent +
                                                "", encoding));
        }
        if (!foundScript) {
            if (null != script)
                xmlWriter.writeRawBytes(
                        script.toBytes(prefix, indent +
                                 "", encoding));
        }
        if (!foundTail) {
            if (null != tail)
                xmlWriter.writeRawBytes(tail.toBytes(prefix, indent +
                                               "", encoding));
        }
        if (!foundNotes) {
            if (null != notes)
                xmlWriter.writeRawBytes(notes.toBytes(prefix, indent +
                                                "", encoding));
        }

        // The closing tag is written after every child, including the trailing ones.
        xmlWriter.writeTag(prefix + FILE_EXTENSION);
        return xmlWriter.toByteArray();
    }


    /**
     * Builds a new block from a DOM node. index is handed to every child parser and chooses
     * between Group and LegacyGroup. XmlException from a child parser propagates to the caller.
     */
    public static pl.com.galmelix.xml.elements.XmlBlock parse(Node node, int index)
            throws XmlException {
        pl.com.galmelix.xml.elements.XmlBlock xmlBlock = new pl.com.galmelix.xml.elements.XmlBlock();
        xmlBlock.setNode(node);
        xmlBlock.setIndex(index);
        NodeList nodes = node.getChildNodes();
        // getLocalName is null for text and comment nodes and for nodes made with DOM Level 1
        // calls, so those children are skipped.
        for (int i = 0; i < nodes.getLength(); i++) {
            String name = nodes.item(i).getLocalName();
            if (name != null) {
                // Children are matched on element names from the table, some of which differ from
                // the keys they record. For example, an entry element is matched on strings[8] but
                // keyed under strings[27].
                if (nodes.item(i).getLocalName().equals(strings[8])) {
                    Entry entryname = Entry.parse(nodes.item(i), index);
                    xmlBlock.entries.add(entryname);
                    // The key recorded is strings[27] plus the entry key name, the form that the
                    // entry branch of toBytes matches.
                    if (!xmlBlock.names.contains(strings[27])) xmlBlock.names
                            .add(strings[27] + entryname.getKey().getName());
                } else if (nodes.item(i).getLocalName().equals(strings[16])) {
                    // Index 1 yields parser Group objects and any other index yields LegacyGroup;
                    // both go into the same list.
                    if (index == 1) {
                        pl.com.galmelix.xml.parser.Group grp = pl.com.galmelix.xml.parser.Group.parse(
                                nodes.item(i), index);
                        xmlBlock.groups.add(grp);
                    } else {
                        LegacyGroup grp = LegacyGroup.parse(nodes.item(i), index);
                        xmlBlock.groups.add(grp);
                    }
                    // One groups key marks the first group's position, and toBytes writes all
                    // groups there together. For children group, header, group, names becomes the
                    // groups key then the header key, so both groups are written before the
                    // header.
                    if (!xmlBlock.names.contains(strings[16]))
                        xmlBlock.names.add(strings[16]);

                } else if (nodes.item(i).getLocalName().equals(strings[2])) {
                    Section section = Section.parse(
                            nodes.item(i), index);
                    xmlBlock.sections.add(section);
                    if (!xmlBlock.names.contains(strings[2]))
                        xmlBlock.names.add(strings[2]);

                } else if (nodes.item(i).getLocalName().equals(strings[28])) {
                    pl.com.galmelix.xml.parser.Row row = pl.com.galmelix.xml.parser.Row.parse(nodes
                            .item(i), index);
                    xmlBlock.rows.add(row);
                    if (!xmlBlock.names.contains(strings[28]))
                        xmlBlock.names.add(strings[28]);

                } else if (nodes.item(i).getLocalName().equals(strings[5])) {
                    Option option = Option.parse(nodes.item(i), index);
                    xmlBlock.options.add(option);
                    // Each distinct option key value gets its own key, so options keep their
                    // positions among other children.
                    if (!xmlBlock.names.contains(strings[29] + option.getKey().getValue()))
                        xmlBlock.names.add(strings[29] + option.getKey().getValue());

                } else if (nodes.item(i).getLocalName().equals(strings[12])) {
                    pl.com.galmelix.xml.parser.XmlEntity x = pl.com.galmelix.xml.parser.XmlEntity.parse(
                            nodes.item(i), index);
                    xmlBlock.links.add(x);
                    // The link key uses the label when it is non-empty, and otherwise the node
                    // serialized by Codec.nodeToString.
                    String lb = "";
                    if (x.getLabel() != null && x.getLabel().length() > 0)
                        lb = x.getLabel();
                    else {
                        lb = Codec.nodeToString(x.getNode());
                    }

                    if (!xmlBlock.names.contains(strings[12] + lb)) xmlBlock.names
                            .add(strings[12] + lb);
                } else if (nodes.item(i).getLocalName().equals(strings[19])) {
                    // The setters record their own keys as well, so the contains checks after them
                    // keep names free of duplicates.
                    xmlBlock.setHeader(Header.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[4]))
                        xmlBlock.names.add(strings[4]);
                } else if (nodes.item(i).getLocalName().equals(strings[18])) {
                    xmlBlock.setFooter(Footer.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[18]))
                        xmlBlock.names.add(strings[18]);
                } else if (nodes.item(i).getLocalName().equals(strings[24])) {
                    xmlBlock.setMeta(Meta.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[0]))
                        xmlBlock.names.add(strings[0]);
                } else if (nodes.item(i).getLocalName().equals(strings[1])) {
                    xmlBlock.setBody(
                            Body2.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[14]))
                        xmlBlock.names.add(strings[14]);
                } else if (nodes.item(i).getLocalName().equals(strings[22])) {
                    // The style part is matched on its own table name and parsed as a Schema.
                    xmlBlock.setStyle(
                            Schema.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[9]))
                        xmlBlock.names.add(strings[9]);
                } else if (nodes.item(i).getLocalName().equals(strings[17])) {
                    xmlBlock.setScript(
                            Script.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[26]))
                        xmlBlock.names.add(strings[26]);
                } else if (nodes.item(i).getLocalName().equals(strings[23])) {
                    xmlBlock.setTail(
                            Tail.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[23]))
                        xmlBlock.names.add(strings[23]);
                } else if (nodes.item(i).getLocalName().equals(strings[13])) {
                    xmlBlock.setNotes(
                            Notes.parse(nodes.item(i), index));
                    if (!xmlBlock.names.contains(strings[13]))
                        xmlBlock.names.add(strings[13]);
                } else if (!xmlBlock.names.contains(nodes.item(i).getLocalName())) {
                    xmlBlock.names.add(nodes.item(i).getLocalName());
                }
            }
        }
        // The returned block holds the parsed members and the names order that toBytes will
        // follow.
        return xmlBlock;
    }
    /**
     * Thirty-slot table of tag names and order keys, filled once by the static initializer below.
     */
    private static final String[] strings;
    static {
        // decodes the string table from two encoded blocks of length-prefixed segments
        String[] decoded = new String[30];
        // Next free slot in the table, advanced once per decoded segment.
        int count = 0;
        String string = "";
        // Length of the block being read; the loop ends once both blocks have been read.
        int len = string.length();
        // Length of the first segment in the current block; each later length comes from the
        // character that follows a segment.
        int limit = 24;
        // Starts one before the block, because the substring call pre-increments it past each
        // length character.
        int index = -1;
        // Per-block value that is combined with the cycling key for every character.
        int seed = 89;
        boolean lastBlock = false;
        while (len > 0) {
            char[] chars = string.substring(++index, index + limit).toCharArray();
            int i = 0;
            // XORs each character with seed ^ key, where key cycles through seven fixed values by
            // position modulo 7.
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 117;
                        break;
                    case 4:
                        key = 16;
                        break;
                    case 5:
                        key = 52;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (seed ^ key));
                i++;
            } while (i < chars.length);
            // Interning makes equal table strings share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the segment. If the block has more, the character at index gives the next
            // segment's length, and the next ++index skips that character.
            if ((index += limit) < len) {
                limit = string.charAt(index);
                continue;
            }
            // The second block has ended, so decoding stops.
            if (lastBlock) {
                break;
            }
            // Switches to the second block with its own first length and seed, restarting just
            // before its first character.
            lastBlock = true;
            string = "";
            len = string.length();
            limit = 17;
            index = -1;
            seed = 72;
        }
        strings = decoded;
        // FILE_EXTENSION is assigned only after the table is published, because it is read from
        // it.
        FILE_EXTENSION = strings[10];
    }
}
