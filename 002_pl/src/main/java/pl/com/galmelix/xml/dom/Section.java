package pl.com.galmelix.xml.dom;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.dom.base.Binding;
import pl.com.galmelix.xml.dom.base.Block;
import pl.com.galmelix.xml.dom.base.Cell;
import pl.com.galmelix.xml.dom.base.Item;
import pl.com.galmelix.xml.dom.base.ServiceRequest;
import pl.com.galmelix.xml.util.Escaper;

/** The Section XML block.
 */
public class Section extends XmlBase {


    /** The Section tag name */
    static public final String ROOT_NAME;
    /** The list of the Form children */
    private ArrayList forms = new ArrayList();
    /** The list of the Item or Label children */
    private ArrayList items = new ArrayList();
    /** The list of the Block children */
    private ArrayList<Block> blocks = new ArrayList<Block>();
    /** The list of the Cell children */
    private ArrayList<Cell> cells = new ArrayList<Cell>();
    /** The list of the Binding children */
    private ArrayList<Binding> bindings = new ArrayList<Binding>();
    /** The list of the ServiceRequest children */
    private ArrayList<ServiceRequest> groups = new ArrayList<ServiceRequest>();
    /** The Header child */
    private Header header = null;
    /** The Footer child */
    private Footer footer = null;
    /** The Summary child */
    private Summary summary = null;
    /** The Detail child */
    private Record detail = null;
    /** The Title child */
    private Title title = null;
    /** The Credential child */
    private Credential notes = null;
    private Legend legend = null;
    private Trailer trailer = null;
    /** The names of the children in the order they were read or set */
    private ArrayList<String> seenNames = new ArrayList<String>();

    static private final String[] strings;
    static {
        String[] values = new String[30];
        int string_index = 0;
        String str = "";
        int limit = "".length();
        char c = 16;
        int str_index = -1;
        int key = 86;
        boolean last_block = false;
        // Each chunk is preceded by its length; the first block uses key 86, the second one key 111
        while (limit > 0) {
            str_index++;
            char[] letters = str.substring(str_index, str_index + c).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 1;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                letters[pos] = (char) (letters[pos] ^ (key ^ mask));
                pos++;
            } while (pos < letters.length);
            values[string_index++] = new String(letters).intern();
            if ((str_index += c) < limit) {
                c = str.charAt(str_index);
                continue;
            }
            if (last_block) {
                break;
            }
            str = "";
            limit = "".length();
            c = 17;
            str_index = -1;
            key = 111;
            last_block = true;
        }
        strings = values;
        ROOT_NAME = strings[19];
    }

    /** Gets the names of the children in the order they were read or set
     * @return The list of the child names
     */
    public ArrayList<String> getSeenNames() {
        return seenNames;
    }

    /** Gets the Credential child
     * @return The Credential child
     */
    public Credential getNotes () {
        return notes;
    }

    /** Sets the Credential child
     * @param credential The Credential child
     */
    public void setNotes (Credential credential) {
        notes = credential;
        if (!seenNames.contains(strings[28])) {
            seenNames.add(strings[28]);
        }
    }

    /** Gets the list of the Form children
     * @return The list of the Form children
     */
    public ArrayList getForms() {
        return forms;
    }

    /** Sets the list of the Form children
     * @param forms The list of the Form children
     */
    public void setForms(ArrayList forms) {
        this.forms = forms;
        if (!seenNames.contains(strings[11])) {
            seenNames.add(strings[14]);
        }
    }

    /** Gets the array of the Form children
     * @return The array of the Form children
     */
    public Form[] getFormArray() {
        if (!seenNames.contains(strings[14])) {
            seenNames.add(strings[14]);
        }
        return (Form[])forms.toArray(new Form[forms.size()]);
    }
    /** Gets the list of the Item children
     * @return The list of the Item or Label children
     */
    public ArrayList getItems() {
        if (!seenNames.contains(strings[16])) {
            seenNames.add(strings[21]);
        }
        return items;
    }

    /** Sets the list of the Item children
     * @param items The list of the Item or Label children
     */
    public void setItems(ArrayList items) {
        this.items = items;
        if (!seenNames.contains(strings[21])) {
            seenNames.add(strings[21]);
        }
    }

    /** Gets the Header child
     * @return The Header child
     */
    public Header getHeader() {
        return header;
    }

    /** Sets the Header child
     * @param header The Header child
     */
    public void setHeader(Header header) {
        this.header = header;
        if (!seenNames.contains(strings[23])) {
            seenNames.add(strings[23]);
        }
    }

    /** Gets the Footer child
     * @return The Footer child
     */
    public Footer getFooter() {
        return footer;
    }

    /** Sets the Footer child
     * @param footer The Footer child
     */
    public void setFooter(Footer footer) {
        if (!seenNames.contains(strings[7])) {
            seenNames.add(strings[13]);
        }
        this.footer = footer;
    }

    /** Gets the Title child
     * @return The Title child
     */
    public Title getTitle() {
        return title;
    }

    /** Sets the Title child
     * @param title The Title child
     */
    public void setTitle(Title title) {
        this.title = title;
        if (!seenNames.contains(strings[0])) {
            seenNames.add(strings[0]);
        }
    }

    /** Gets the list of the Block children
     * @return The list of the Block children
     */
    public ArrayList<Block> getBlocks() {
        if (!seenNames.contains(strings[2])) {
            seenNames.add(strings[2]);
        }
        return blocks;
    }

    /** Sets the list of the Block children
     * @param blocks The list of the Block children
     */
    public void setBlocks(ArrayList<Block> blocks) {
        this.blocks = blocks;
        if (!seenNames.contains(strings[2])) {
            seenNames.add(strings[2]);
        }
    }

    /** Gets the list of the Cell children
     * @return The list of the Cell children
     */
    public ArrayList<Cell> getCells() {
        if (!seenNames.contains(strings[1])) {
            seenNames.add(strings[1]);
        }
        return cells;
    }

    /** Sets the list of the Cell children
     * @param cells The list of the Cell children
     */
    public void setCells(ArrayList<Cell> cells) {
        this.cells = cells;
        if (!seenNames.contains(strings[1])) {
            seenNames.add(strings[1]);
        }
    }

    /** Gets the list of the Binding children
     * @return The list of the Binding children
     */
    public ArrayList<Binding> getBindings() {
        if (!seenNames.contains(strings[24])) {
            seenNames.add(strings[24]);
        }
        return bindings;
    }

    /** Sets the list of the Binding children
     * @param bindings The list of the Binding children
     */
    public void setBindings(ArrayList<Binding> bindings) {
        this.bindings = bindings;
        if (!seenNames.contains(strings[12])) {
            seenNames.add(strings[24]);
        }
    }

    /** Gets the list of the ServiceRequest children
     * @return The list of the ServiceRequest children
     */
    public ArrayList<ServiceRequest> getGroups() {
        if (!seenNames.contains(strings[3])) {
            seenNames.add(strings[3]);
        }
        return groups;
    }

    /** Sets the list of the ServiceRequest children
     * @param groups The list of the ServiceRequest children
     */
    public void setGroups(ArrayList<ServiceRequest> groups) {
        this.groups = groups;
        if (!seenNames.contains(strings[3])) {
            seenNames.add(strings[3]);
        }
    }

    /** Gets the Summary child
     * @return The Summary child
     */
    public Summary getSummary() {
        return summary;
    }

    /** Sets the Summary child
     * @param summary The Summary child
     */
    public void setSummary(Summary summary) {
        this.summary = summary;
        if (!seenNames.contains(strings[9])) {
            seenNames.add(strings[9]);
        }
    }

    /** Gets the Detail section
     * @return The Detail child
     */
    public Record getDetail() {
        return detail;
    }

    /** Sets the Detail section
     * @param detail The Detail child
     */
    public void setDetail(Record detail) {
        this.detail = detail;
        if (!seenNames.contains(strings[5])) {
            seenNames.add(strings[4]);
        }
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
        if (!seenNames.contains(strings[26])) {
            seenNames.add(strings[26]);
        }
    }

    public Trailer getTrailer() {
        return trailer;
    }

    public void setTrailer(Trailer trailer) {
        this.trailer = trailer;
        if (!seenNames.contains(strings[29])) {
            seenNames.add(strings[6]);
        }
    }

    /** Dumps the current block into a byte array.
     * Children are written in the order of their names in the seen list first,
     * then all children not written yet.
     * @param prefix The tag prefix to use
     * @param character_encoding Passed to the writer and to the children
     * @param name_space The namespace to use
     * @return The byte array
     */
    public byte[] toBytes (String prefix, String character_encoding, String name_space) {
        XmlWriter result = new XmlWriter(character_encoding, name_space);
        result.writeIndentedValue(prefix + strings[20], ready);
        boolean
            bitem = false,
            bblock = false,
            bcell = false,
            bheader = false,
            bfooter = false,
            bsummary = false,
            bdetail = false,
            btitle = false,
            bnotes = false,
            blegend = false,
            btrailer = false;
        Iterator i = seenNames.iterator();
        while (i.hasNext()) {
            String s = ((String)i.next());
            if (s.startsWith(strings[14])) {
                for (int j = 0; j < forms.size(); j++) {
                    Form child = ((Form)forms.get(j));
                    if (s.equalsIgnoreCase(strings[14] + child.getDefinition().getName())) {
                        result.writeRawBytes(((Form)forms.get(j)).toBytes(prefix, character_encoding + "", name_space));
                    }
                }
            } else if (s.equals(strings[21])) {
                for (int j = 0; j < items.size(); j++) {
                    Object oi = items.get(j);
                    if (oi instanceof Label) {
                        result.writeRawBytes(((Label)items.get(j)).toBytes(prefix, character_encoding + "", name_space));
                    } else {
                        result.writeRawBytes(((Item)items.get(j)).toBytes(prefix, character_encoding + "", name_space));
                    }
                }
                bitem = true;
            } else if (s.equals(strings[2])) {
                for (int j = 0; j < blocks.size(); j++) {
                    result.writeRawBytes(blocks.get(j).toBytes(prefix, character_encoding + "", name_space));
                }
                bblock = true;
            } else if (s.equals(strings[1])) {
                for (int j = 0; j < cells.size(); j++) {
                    result.writeRawBytes(cells.get(j).toBytes(prefix, character_encoding + "", name_space));
                }
                bcell = true;
            } else if (s.startsWith(strings[24])) {
                for (int j = 0; j < bindings.size(); j++) {
                    Binding child = bindings.get(j);
                    if (s.equalsIgnoreCase(strings[24] + child.getTarget().getIndex())) {
                        result.writeRawBytes(child.toBytes(prefix, character_encoding + "", name_space));
                    }
                }
            } else if (s.startsWith(strings[3])) {
                for (int j = 0; j < groups.size(); j++) {
                    ServiceRequest child = groups.get(j);
                    String tmp = child.getName();
                    if (s.equalsIgnoreCase(strings[3] + tmp)) {
                        result.writeRawBytes(child.toBytes(prefix, character_encoding + "", name_space));
                    }
                }
            } else if (s.equals(strings[23])) {
                if (header != null) {
                    result.writeRawBytes(header.toBytes(prefix, character_encoding + "", name_space));
                }
                bheader = true;
            } else if (s.equals(strings[13])) {
                if (footer != null) {
                    result.writeRawBytes(footer.toBytes(prefix, character_encoding + "", name_space));
                }
                bfooter = true;
            } else if (s.equals(strings[9])) {
                if (summary != null) {
                    result.writeRawBytes(summary.toBytes(prefix, character_encoding + "", name_space));
                }
                bsummary = true;
            } else if (s.equals(strings[4])) {
                if (detail != null) {
                    result.writeRawBytes(detail.toBytes(prefix, character_encoding + "", name_space));
                }
                bdetail = true;
            } else if (s.equals(strings[0])) {
                if (title != null) {
                    result.writeRawBytes(title.toBytes(prefix, character_encoding + "", name_space));
                }
                btitle = true;
            } else if (s.equals(strings[28])) {
                if (notes != null) {
                    result.writeRawBytes(notes.toBytes(prefix, character_encoding + "", name_space));
                }
                bnotes = true;
            } else if (s.equals(strings[26])) {
                if (legend != null) {
                    result.writeRawBytes(legend.toBytes(prefix, character_encoding + "", name_space));
                }
                blegend = true;
            } else if (s.equals(strings[6])) {
                if (trailer != null) {
                    result.writeRawBytes(trailer.toBytes(prefix, character_encoding + "", name_space));
                }
                btrailer = true;
            }
        }

        for (int j = 0; j < forms.size(); j++) {
            Form current = ((Form)forms.get(j));
            if (!seenNames.contains(strings[14] + current.getDefinition().getName())) {
                result.writeRawBytes(((Form)forms.get(j)).toBytes(prefix, character_encoding + "", name_space));
            }
        }
        for (int k = 0; k < bindings.size(); k++) {
            Binding current = bindings.get(k);
            if (!seenNames.contains(strings[24] + current.getTarget().getIndex())) {
                result.writeRawBytes(current.toBytes(prefix, character_encoding + "", name_space));
            }
        }
        for (int l = 0; l < groups.size(); l++) {
            ServiceRequest current = groups.get(l);
            if (!seenNames.contains(strings[3] + current.getName())) {
                result.writeRawBytes(current.toBytes(prefix, character_encoding + "", name_space));
            }
        }
        if (!bitem) {
            for (int k = 0; k < items.size(); k++) {
                if (items.get(k) instanceof Label) {
                    result.writeRawBytes(((Label)items.get(k)).toBytes(prefix, character_encoding + "", name_space));
                } else {
                    result.writeRawBytes(((Item)items.get(k)).toBytes(prefix, character_encoding + "", name_space));
                }
            }
        }
        if (!bblock) {
            for (int k = 0; k < blocks.size(); k++) {
                result.writeRawBytes(blocks.get(k).toBytes(prefix, character_encoding + "", name_space));
            }
        }
        if (!bcell) {
            for (int l = 0; l < cells.size(); l++) {
                result.writeRawBytes(cells.get(l).toBytes(prefix, character_encoding + "", name_space));
            }
        }
        if (!bheader && header != null) {
            result.writeRawBytes(header.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!bfooter && footer != null) {
            result.writeRawBytes(footer.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!bsummary && summary != null) {
            result.writeRawBytes(summary.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!bdetail && detail != null) {
            result.writeRawBytes(detail.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!btitle && title != null) {
            result.writeRawBytes(title.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!bnotes && notes != null) {
            result.writeRawBytes(notes.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!blegend && legend != null) {
            result.writeRawBytes(legend.toBytes(prefix, character_encoding + "", name_space));
        }
        if (!btrailer && trailer != null) {
            result.writeRawBytes(trailer.toBytes(prefix, character_encoding + "", name_space));
        }
        result.writeTag(prefix + strings[19]);
        return result.toByteArray();
    }

    /** Parse the values from the DOM Node and add their values (if present) into
     * the section information holder.
     * @param n The incoming DOM Node
     * @param version The version passed to the children
     * @return The parsed Section class
     * @throws XmlException The XML error
     */
    static public Section parse (Node n, int version) throws XmlException {
        Section result = new Section();
        result.setNode(n);
        result.setIndex(version);
        NodeList children = n.getChildNodes();
        for (int item_count = 0; item_count < children.getLength(); item_count++) {
            String local_name = children.item(item_count).getLocalName();
            if (local_name == null) {
                continue;
            }
            if (local_name.equals(strings[14])) {
                Form r = Form.parse(
                        children.item(item_count),
                        version
                );
                result.forms.add(r);
                if (!result.seenNames.contains(strings[14])) {
                    result.seenNames.add(strings[14] + r.getDefinition().getName());
                }
            } else if (local_name.equals(strings[21])) {
                if (version==1) {
                    Object item = Item.parse(children.item(item_count), version);
                    result.items.add(item);
                } else {
                    Object label = Label.parse(children.item(item_count), version);
                    result.items.add(label);
                }
                if (!result.seenNames.contains(strings[21])) {
                    result.seenNames.add(strings[21]);
                }
            } else if (local_name.equals(strings[15])) {
                Block b = Block.parse(
                        children.item(item_count), version
                );
                result.blocks.add(b);
                if (!result.seenNames.contains(strings[2])) {
                    result.seenNames.add(strings[2]);
                }
            } else if (local_name.equals(strings[18])) {
                Cell c = Cell.parse(
                        children.item(item_count), version
                );
                result.cells.add(c);
                if (!result.seenNames.contains(strings[1])) {
                    result.seenNames.add(strings[1]);
                }
            } else if (local_name.equals(strings[24])) {
                Binding g = Binding.parse(
                        children.item(item_count), version
                );
                result.bindings.add(g);
                if (!result.seenNames.contains(strings[24] + g.getTarget().getIndex())) {
                    result.seenNames.add(strings[24] + g.getTarget().getIndex());
                }
            } else if (local_name.equals(strings[27])) {
                ServiceRequest s = ServiceRequest.parse(
                        children.item(item_count), version
                );
                result.groups.add(s);
                String service_name = "";
                if (s.getName() != null && s.getName().length() > 0) {
                    service_name = s.getName();
                } else {
                    service_name = Escaper.escape(s.getNode());
                }
                if (!result.seenNames.contains(strings[3] + service_name)) {
                    result.seenNames.add(strings[3] + service_name);
                }
            } else if (local_name.equals(strings[17])) {
                Header h = Header.parse(
                        children.item(item_count), version
                );
                result.setHeader(h);
                if (!result.seenNames.contains(strings[23])) {
                    result.seenNames.add(strings[23]);
                }
            } else if (local_name.equals(strings[13])) {
                Footer f = Footer.parse(
                        children.item(item_count), version
                );
                result.setFooter(f);
                if (!result.seenNames.contains(strings[13])) {
                    result.seenNames.add(strings[13]);
                }
            } else if (local_name.equals(strings[22])) {
                Summary ss = Summary.parse(
                        children.item(item_count), version
                );
                result.setSummary(ss);
                if (!result.seenNames.contains(strings[9])) {
                    result.seenNames.add(strings[9]);
                }
            } else if (local_name.equals(strings[4])) {
                Record rs = Record.parse(
                        children.item(item_count), version
                );
                result.setDetail(rs);
                if (!result.seenNames.contains(strings[4])) {
                    result.seenNames.add(strings[4]);
                }
            } else if (local_name.equals(strings[8])) {
                Title t = Title.parse(
                        children.item(item_count), version
                );
                result.setTitle(t);
                if (!result.seenNames.contains(strings[0])) {
                    result.seenNames.add(strings[0]);
                }
            } else if (local_name.equals(strings[25])) {
                Credential xx = Credential.parse(children.item(item_count), version);
                result.setNotes(xx);
                if (!result.seenNames.contains(strings[28])) {
                    result.seenNames.add(strings[28]);
                }
            } else if (local_name.equals(strings[10])) {
                Legend xx = Legend.parse(children.item(item_count), version);
                result.setLegend(xx);
                if (!result.seenNames.contains(strings[26])) {
                    result.seenNames.add(strings[26]);
                }
            } else if (local_name.equals(strings[6])) {
                Trailer xx = Trailer.parse(children.item(item_count), version);
                result.setTrailer(xx);
                if (!result.seenNames.contains(strings[6])) {
                    result.seenNames.add(strings[6]);
                }
            } else if (!result.seenNames.contains(local_name)) {
                result.seenNames.add(local_name);
            }
        }
        return result;
    }
}
