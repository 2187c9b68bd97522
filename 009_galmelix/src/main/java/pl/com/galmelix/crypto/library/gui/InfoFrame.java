/*
 * Builds a small Swing window of labels whose texts come from a static string table, laid out with
 * the swing-layout GroupLayout. The table is filled once, when the class initializes, by
 * XOR-decoding length-prefixed entries, so it is ready before the constructor calls
 * initComponents. initComponents creates two rows of two labels, stacks them in a content panel,
 * places that above an empty titled details panel, and packs the frame. main only hands a
 * MainStarter to the event queue, so whatever MainStarter does runs later on the event dispatch
 * thread.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

public class InfoFrame extends JFrame {
	
	private static final long serialVersionUID = -7237970627969755705L;
	private JPanel rowPanel;
    private JLabel nameLabel;
    private JLabel valueLabel;
    private JLabel statusLabel;
    private JLabel dateLabel;
    private JPanel contentPanel;
    private JPanel topRowPanel;
    private JPanel detailsPanel;

    /**
     * Creates new form InfoFrame
     */
    public InfoFrame() {
        initComponents();
    }

    /**
     * Creates every component first, then gives each panel its own GroupLayout from the inner rows
     * outward, and ends with pack(). Entries 0, 3, 4 and 5 of texts are label texts, entry 1 is a
     * font family name and entry 2 is a key passed to MessageManager.
     */
    private void initComponents() {
    	
        contentPanel = new JPanel();
        topRowPanel = new JPanel();
        nameLabel = new JLabel();
		statusLabel = new JLabel();
        rowPanel = new JPanel();
		dateLabel = new JLabel();
        valueLabel = new JLabel();
        detailsPanel = new JPanel();
		
		// Closing this frame ends the whole JVM, not just the window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		nameLabel.setText(texts[0]);
		statusLabel.setText(texts[4]);
		GroupLayout topRowPanelLayout = new GroupLayout(topRowPanel);
		
		topRowPanel.setLayout(topRowPanelLayout);
		// The name label can grow from its preferred 174 pixels to any width, while the status
		// label stays at 27, so any extra width goes to the name.
		topRowPanelLayout.setHorizontalGroup(
			topRowPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				GroupLayout.TRAILING,
				topRowPanelLayout.createSequentialGroup()
				.add(nameLabel, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(statusLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
			)
		);
		// Both labels share the row's baseline and start at 22 pixels tall, but they may grow.
		topRowPanelLayout.setVerticalGroup(
			topRowPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				topRowPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				.add(statusLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
				.add(nameLabel, GroupLayout.DEFAULT_SIZE, 22, Short.MAX_VALUE)
			)
		);
		
		dateLabel.setText(texts[3]);
		valueLabel.setText(texts[5]);
		GroupLayout rowPanelLayout = new GroupLayout(rowPanel);
		
		rowPanel.setLayout(rowPanelLayout);
		// The value label is fixed at 164 and the date label at 27. The gap between them starts at
		// 16 and absorbs extra width, so the date label stays at the right edge.
		rowPanelLayout.setHorizontalGroup(
			rowPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				GroupLayout.TRAILING,
				rowPanelLayout.createSequentialGroup()
				.add(valueLabel, GroupLayout.PREFERRED_SIZE, 164, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED, 16, Short.MAX_VALUE)
				.add(dateLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
			)
		);
		// Unlike the top row, both labels here are held at exactly 22 pixels tall.
		rowPanelLayout.setVerticalGroup(
			rowPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				rowPanelLayout.createParallelGroup(GroupLayout.BASELINE)
				.add(dateLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
				.add(valueLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
			)
		);
		
		GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
		
		contentPanel.setLayout(contentPanelLayout);
		contentPanelLayout.setHorizontalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(topRowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(rowPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// Both rows keep their preferred heights. The trailing container gap starts at 172 and
		// takes any extra height, so the rows stay at the top.
		contentPanelLayout.setVerticalGroup(
			contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(
				contentPanelLayout.createSequentialGroup()
				.add(topRowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(rowPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(172, Short.MAX_VALUE)
			)
		);
		
		// The title is looked up through MessageManager, and the border font uses texts[1] as a
		// family name at plain 11 point in black. A null first argument makes the titled border
		// use the look and feel's default border.
		detailsPanel.setBorder(
			BorderFactory.createTitledBorder(
				null,
				MessageManager.getMessage(texts[2]),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,
				new Font(texts[1], Font.PLAIN, 11),
				new Color(0, 0, 0)
			)
		);
		GroupLayout detailsPanelLayout = new GroupLayout(detailsPanel);
		
		detailsPanel.setLayout(detailsPanelLayout);
		// The details panel has no children, so these gaps alone give it a preferred area of 191
		// by 158 that can grow.
		detailsPanelLayout.setHorizontalGroup(
			detailsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 191, Short.MAX_VALUE)
		);
		detailsPanelLayout.setVerticalGroup(
			detailsPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 158, Short.MAX_VALUE)
		);
		
		GroupLayout layout = new GroupLayout(getContentPane());
		
		getContentPane().setLayout(layout);
		// A non-resizable parallel group takes the width of its widest child, and both panels may
		// stretch to that width, so they line up at equal width. The 178-pixel container gap to
		// the right takes any extra width.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(
				layout.createSequentialGroup()
				.add(
					layout.createParallelGroup(GroupLayout.TRAILING, false)
					.add(1, contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(1, detailsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				)
				.addContainerGap(178, Short.MAX_VALUE)
			)
		);
		// Vertically the content panel sits above the details panel, both at preferred height,
		// with a 91-pixel gap below that can grow.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(
				layout.createSequentialGroup()
				.add(contentPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(detailsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(91, Short.MAX_VALUE)
			)
		);
		
		// pack must come after every layout is set, because it sizes the frame from the preferred
		// sizes those layouts compute.
		pack();
    }

    public static void main( String[] args ) {
        EventQueue.invokeLater(new MainStarter());
    }
    
    private static final String[] texts;
    
    // decodes the string table: two encoded blocks, each entry prefixed by its length
    static {
    	// There are six slots for both blocks together; a seventh entry would throw
    	// ArrayIndexOutOfBoundsException.
    	String[] textArray = new String[6];
    	int textArrayMax = 0;
    	String[] encoded = { "", "" };
    	int[] keys = { 8, 16 };
    	int[] mask = { 123, 91, 48, 10, 6, 27, 70 };
    	
    	for (int part = 0; part < encoded.length; part++) {
    		String text = encoded[part];
    		// The first entry of each block is five characters long; the lengths of later entries
    		// are read from the text itself.
    		int length = 5;
    		// Starting at -1 lets the i++ at the top of the loop land on 0 for the first entry,
    		// and later step past each length character.
    		int i = -1;
    		
    		while (text.length() > 0) {
    			i++;
    			char[] buffer = text.substring(i, i + length).toCharArray();
    			
    			int b_idx = 0;
    			do {
    				// Each character is XORed with the block's key and a mask value picked by its
    				// position inside the entry, so the mask restarts with every entry. The
    				// do-while touches buffer[0] before it tests anything, so every entry must be
    				// at least one character long.
    				buffer[b_idx] ^= (keys[part] ^ mask[b_idx % 7]);
    				b_idx++;
    			} while (b_idx < buffer.length);
    			
    			textArray[textArrayMax++] = new String(buffer).intern();
    			
    			i += length;
    			// Reaching the end of the block right after an entry ends that block.
    			if (i >= text.length()) {
    				break;
    			}
    			// The character just after an entry holds the next entry's length as its numeric
    			// char value, and the next i++ skips over it.
    			length = text.charAt(i);
    		}
    	}
    	
    	texts = textArray;
    }

}
