/*
 * Turns a JLabel into a clickable button drawn from icons: an up image, pressed and focus images
 * that fall back to the up image when null, and a half-transparent disabled copy built once in the
 * constructor. The mouse, motion, focus and key listeners share the clicked and down flags, and
 * each of them calls updateImage to choose the icon from the enabled, down and focus state. A
 * mouse release inside the icon after a press inside it, or a release of Enter, sends an
 * ActionEvent through the AWTEventMulticaster chain.
 */
package pl.com.galmelix.szafir.util;

import java.awt.AWTEventMulticaster;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import pl.com.galmelix.util.ParameterValidator;

public class ImageButton extends JLabel {
	
	private ImageIcon upImage = null;
	private ImageIcon downImage = null;
	private ImageIcon focusImage = null;
	private ImageIcon disabledImage = null;

	/**
	 * The icon size is read once from the up image, and every hit test uses it even while another
	 * icon is shown.
	 */
	private int w = 0;
	private int h = 0;
	/**
	 * clicked marks a press that began inside the icon and is cleared on every mouse release; down
	 * decides whether the pressed image is shown.
	 */
	private boolean clicked = false;
	private boolean down = false;	
	
	private ActionListener actionListener = null;
	
	public ImageButton(ImageIcon upImage, ImageIcon downImage, ImageIcon focusImage) {
		super();
		ParameterValidator.assertNotNull("upImage", upImage);
		
		this.upImage = upImage;
		
		if(downImage != null) {
			this.downImage = downImage;
		} else {
			this.downImage = upImage;
		}
		
		if(focusImage != null) {
			this.focusImage = focusImage;
		} else {
			this.focusImage = upImage;
		}
		
		setText(null);
		setIcon(upImage);	
						
		// The disabled image is derived from the up image by ImageButtonDisableFilter, so it keeps
		// the same shape without a separate asset.
		Image image = createImage(new FilteredImageSource(upImage.getImage().getSource(), new ImageButtonDisableFilter()));
		disabledImage = new ImageIcon(image);
		
		w = upImage.getIconWidth();
        h = upImage.getIconHeight();
        
        addMouseListener(new ImageButtonMouseListener());
        addMouseMotionListener(new ImageButtonMouseMotionListener());
        
        addFocusListener(new ImageButtonFocusListener());		
        addKeyListener(new ImageButtonKeyListener());        
	}
	
	public void addActionListener(ActionListener listener) {
		// The multicaster chains listeners; a null field means none is registered, and the event
		// code checks for that before firing.
		actionListener = AWTEventMulticaster.add( actionListener, listener );
	}
	
	public void removeActionListener(ActionListener listener) {
		actionListener = AWTEventMulticaster.remove( actionListener, listener );
	}
	
	/**
	 * Order of precedence: disabled wins over everything, then pressed, then focused, then up.
	 */
	private void updateImage() {
		if(isEnabled()) {
			if(down) {
				setIcon(downImage);
			} else if(isFocusOwner()) {
				setIcon(focusImage);
			} else {
				setIcon(upImage);				
			}
		} else {
			setIcon(disabledImage);				
		}
	}
	
	private class ImageButtonDisableFilter extends RGBImageFilter {
		public ImageButtonDisableFilter() {
			canFilterIndexColorModel = true;
		}
		
		/**
		 * Keeps the RGB bits and forces alpha to 0x80, so every pixel draws at about half opacity;
		 * for example 0xFF336699 becomes 0x80336699.
		 */
		public int filterRGB( int x, int y, int rgb ){
			return ((rgb & 0xFFFFFF) | 0x80000000);
		}
	}
	
	private class ImageButtonMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent evt) {           
            Point p = evt.getPoint();
            // Points on x 0 or y 0 fail this test, as do points at or beyond w and h.
            if(p.x<w && p.y<h && p.x>0 && p.y>0 && isEnabled()) {
            	clicked = true;
            	down = true;
            	updateImage();
            }
        }
		
		public void mouseReleased(MouseEvent evt) {
        	Point p = evt.getPoint();
        	if(down)  {
        		down = false;
        		updateImage();       	
        	}
            // Fires only when both the press and the release fall inside, so pressing inside and
            // then dragging out before release sends nothing.
            if(p.x<w && p.y<h && p.x>0 && p.y>0 && clicked) {
            	ActionEvent actionEvent = new ActionEvent(evt.getComponent(), 0, "click");
            	if(actionListener != null) {
            		actionListener.actionPerformed(actionEvent);
            	}
            }
            clicked = false;       
        }
		
	}
	
	private class ImageButtonMouseMotionListener extends MouseMotionAdapter {
		public void mouseDragged(MouseEvent evt) {
			Point p = evt.getPoint();
            // During a drag the pressed look follows the pointer: leaving the area restores the
            // normal image and coming back shows the pressed one again, but only for a drag that
            // began with a press inside.
            if((p.x>=w || p.y>=h || p.x<=0 || p.y<=0) || !clicked) {            	
            	if(down)  {
            		down = false;
            		updateImage();
            	}
            } else {
            	if(!down) {
            		down = true;
            		updateImage();
            	}
            }
        }
		
		public void mouseMoved(MouseEvent evt) {
			Point p = evt.getPoint();
            // Hovering over the icon pulls keyboard focus to the button, which then shows the
            // focus image.
            if(p.x<w && p.y<h && p.x>0 && p.y>0 && !isFocusOwner()) {
            	requestFocus();            	
            	updateImage();
            }
        }
	}
	
	private class ImageButtonFocusListener implements FocusListener {
		public void focusGained(FocusEvent evt) {
			updateImage();
		}
		public void focusLost(FocusEvent evt) {
			updateImage();
		}
	}
	
	private class ImageButtonKeyListener extends KeyAdapter {
		public void keyPressed(KeyEvent evt) {
			if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
				down = true;
				updateImage();
			}
		}
		
		/**
		 * Enter acts as a press and release; the command string "enter" lets listeners tell it
		 * apart from a mouse "click".
		 */
		public void keyReleased(KeyEvent evt) {
			if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
				down = false;
				updateImage();
				ActionEvent actionEvent = new ActionEvent(evt.getComponent(), 0, "enter");
				if(actionListener != null) {
	        		actionListener.actionPerformed(actionEvent);
	        	}
			}
		}		
	}
}
