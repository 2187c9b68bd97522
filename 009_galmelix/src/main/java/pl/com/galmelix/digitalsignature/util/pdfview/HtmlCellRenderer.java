/*
 * Shows list entries, which arrive as byte arrays, as text on a single reused JLabel. A render
 * call leaves the text plain while the running call count is no more than the model size, and
 * converts it to styled HTML after that. The conversion splits the text into plain runs and
 * delimited segments and styles each with label, value or emphasis attributes from ListPanel. The
 * renderer falls back to the raw text if conversion throws. All marker and replacement strings
 * come from the tokens table, which the static initializer fills once.
 */
package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;

class HtmlCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Counts every render call over the renderer's lifetime and is never reset, so the threshold
     * is reached only once per instance.
     */
    private int renderCount = 0;
    private HTMLBuilder htmlBuilder = new HTMLBuilder();
    final ListPanel theme;

    public HtmlCellRenderer(ListPanel theme) {
        this.theme = theme;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        renderCount++;
        // A value that is not a byte[] throws ClassCastException here, and the bytes are read with
        // the platform default charset.
        String text = new String((byte[]) value);
        setFont(ListPanel.getTitleFont());
        // Plain text while the render count has not exceeded the list size
        if (renderCount <= list.getModel().getSize()) {
            setText(text);
            return this;
        }
        try {
            setText(toHtml(text));
        } catch (Exception e) {
            setText(text);
        }
        return this;
    }

    private String toHtml(String text) {
        // A fresh builder per call keeps output from earlier cells out of this one.
        htmlBuilder = new HTMLBuilder();
        while (text.length() > 0) {
            int b1 = text.indexOf("");
            int b2 = text.indexOf("");
            // Only an opening marker followed by a later closing marker forms a segment, which is
            // cut to include one character past b2; otherwise the whole rest counts as plain text.
            if (b1 >= 0 && b2 > b1) {
                if (b1 > 0)
                    appendPlainText(text.substring(0, b1), htmlBuilder);
                appendSegment(text.substring(b1, b2 + 1), htmlBuilder);
                text = text.substring(b2 + 1);
            } else {
                appendPlainText(text, htmlBuilder);
                break;
            }
        }
        return htmlBuilder.toHTMLString();
    }

    private void appendSegment(String textSegment, HTMLBuilder htmlOut) {
        String prefix = "";
        // Segments starting with tokens[1] are shown whole as label text; all others lose their
        // delimiters and are parsed.
        if (textSegment.startsWith(tokens[1]))
            htmlOut.addText(textSegment, ListPanel.getLabelAttributes());
        else {
            if (textSegment.startsWith(tokens[3])) {
                prefix = tokens[6];
                textSegment = textSegment.substring(2);
            } else
                textSegment = textSegment.substring(1);
            String suffix2 = "";
            if (textSegment.endsWith(tokens[8])) {
                suffix2 = tokens[0];
                textSegment = textSegment.substring(0, textSegment.length() - 2);
            } else
                textSegment = textSegment.substring(0, textSegment.length() - 1);
            htmlOut.addText(prefix, ListPanel.getLabelAttributes());
            // The first word becomes value text, and the rest is read as pairs, each split by
            // tokens[2] and ended by the next marker.
            int idx = textSegment.indexOf(" ");
            if (idx > 0) {
                String text1 = textSegment.substring(0, idx);
                textSegment = textSegment.substring(idx + 1);
                htmlOut.addText(text1, ListPanel.getValueAttributes());
                while (textSegment != null && textSegment.length() > 0) {
                    // When tokens[2] is missing, idx is -1 and substring throws, which the caller
                    // catches.
                    idx = textSegment.indexOf(tokens[2]);
                    int idx2 = textSegment.indexOf("", idx + 2);
                    String text2 = textSegment.substring(0, idx);
                    String text3 = textSegment.substring(idx + 2, idx2);
                    htmlOut.addText(" ");
                    htmlOut.addText(text2, ListPanel.getValueAttributes());
                    htmlOut.addText(tokens[7], ListPanel.getLabelAttributes());
                    htmlOut.addText(text3, ListPanel.getEmphasisAttributes());
                    htmlOut.addText("", ListPanel.getLabelAttributes());
                    textSegment = textSegment.substring(idx2 + 1);
                }
            } else
                htmlOut.addText(textSegment, ListPanel.getValueAttributes());
            htmlOut.addText(suffix2, ListPanel.getLabelAttributes());
        }
    }

    private void appendPlainText(String text, HTMLBuilder htmlOut) {
        // Whitespace-only runs get tokens[4] for spaces and no attributes, while other runs get
        // tokens[5] and emphasis styling.
        if (text.trim().length() == 0) {
            text = StringUtil.replace(text, " ", tokens[4]);
            htmlOut.addHTMLText(text);
        } else {
            text = StringUtil.replace(text, " ", tokens[5]);
            htmlOut.addHTMLText(text, ListPanel.getEmphasisAttributes());
        }
    }

    /**
     * Nine entries, indexed 0 to 8 by appendSegment and appendPlainText.
     */
    private static final String[] tokens;
    // Decodes the string table from two length-prefixed blocks
    static {
        String[] decoded = new String[9];
        int i = 0;
        String a = "";
        int l = a.length();
        int offset = 2;
        int mi = -1;
        int key = 116;
        boolean lastBlock = false;
        // Each entry is a run of offset characters, and the character right after a run gives the
        // next run's length, which mi++ then skips.
        while (l > 0) {
            mi++;
            String s = a.substring(mi, mi + offset);
            char[] c = s.toCharArray();
            int t = 0;
            do {
                int mask;
                switch (t % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 77;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 103;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                // The mask cycles by position mod 7: in the first block, position 0 uses 116 ^ 3 =
                // 119, and position 7 reuses it.
                c[t] ^= (char) (key ^ mask);
                t++;
            } while (t < c.length);
            decoded[i++] = new String(c).intern();
            mi += offset;
            if (mi < l) {
                offset = a.charAt(mi);
                continue;
            }
            // The second block repeats the scheme with key 30, and the loop ends after it.
            if (lastBlock) {
                break;
            }
            a = "";
            l = a.length();
            offset = 2;
            mi = -1;
            key = 30;
            lastBlock = true;
        }
        tokens = decoded;
    }
}
