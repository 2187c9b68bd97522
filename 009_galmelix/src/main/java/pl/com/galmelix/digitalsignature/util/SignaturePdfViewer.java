/*
 * Shows a PDF page through the JPedal decoder and lets the user mark a rectangle on it, inside
 * which a signature image with a caption is drawn. Mouse press and drag store startPoint and
 * dragPoint; each paintComponent call turns them into the selection fields via drawSelection,
 * draws the image via drawSignatureImage and reports the area to the listener. While no area
 * exists, paintComponent can place one from the SignatureSettings position on a chosen page.
 * getSelectionRectangle converts the pixel box into page units measured from the bottom edge. Most
 * branches depend on the static CertificateViews flag, which getSelectionRectangle may flip.
 */
package pl.com.galmelix.digitalsignature.util;

import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.jpedal.PdfDecoder;
import org.jpedal.fonts.FontMappings;
import org.jpedal.objects.PdfPageData;

import pl.com.galmelix.crypto.common.utils.ImageUtil;
import pl.com.galmelix.crypto.common.utils.SignatureSettings;
import pl.com.galmelix.crypto.library.gui.listener.SignatureAreaListener;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

public class SignaturePdfViewer extends PdfDecoder implements MouseListener, MouseMotionListener {

    private static final long serialVersionUID = 2828256295436482750L;

	/**
	 * Both are read while this object is being constructed, so they keep the decoder's values from
	 * that moment; initialPage later decides which page getSelectionRectangle measures.
	 */
	private float baseScale = getScaling();
    private int initialPage = getPageNumber();
    
    /**
     * Component pixel points of the mouse press and of the latest drag; a null startPoint means no
     * box is drawn.
     */
    private Point startPoint;
    private Point dragPoint;
    
    /**
     * Box in component pixels, rebuilt from the two points on each paint; a height of zero is what
     * lets paintComponent place an area from the settings.
     */
    private int selectionWidth = 0;
    private int selectionHeight = 0;
    private int selectionX = 0;
    private int selectionY = 0;
    
    private float zoom = 1f;
    private Image cachedImage = null;
    private BufferedImage selectionImage = null;
    private String filePath = null;
    private Integer pageLabel = null;
    private String overlayText = null;
    
    private SignatureAreaListener listener = null;
    /**
     * True while a drag is in progress; the signature image is drawn only when it is false, so
     * during a drag only the outline shows.
     */
    private boolean needsRepaint = true;
    private boolean locked = false;
    /**
     * Set by drawSelection and passed to listener.setAreaValid.
     */
    private boolean highlighting = false;
    private SignatureSettings signer = null;
    private boolean dragging = false;
    
    private boolean initialized = false;

	/**
	 * Registers itself as its own mouse listener, so the mouse handlers below drive the selection.
	 */
	public SignaturePdfViewer() {
        FontMappings.setFontReplacements();
        addMouseListener(this);
        addMouseMotionListener(this);
        this.setInset(100, 100);
    }    

    public String getFilePath() {
        return filePath;
    }

    public void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
    }

    public SignatureAreaListener getListener() {
        return listener;
    }

    public void setListener(SignatureAreaListener listener) {
        this.listener = listener;
    }
    
    public void setSigner(SignatureSettings signer) {
    	this.signer = signer;
    }
    
    public void setPageAlignment2(int pageAlignment) {
        super.getDecoderOptions().setPageAlignment(pageAlignment);
    }
    
    /**
     * When CertificateViews is enabled the argument is ignored and only a repaint happens;
     * otherwise a null argument clears the caption, and paintComponent draws no box while the
     * caption is null.
     */
    public void showOverlayText(final String overlayText) {
    	if (CertificateViews.isEnabled()) {
	        this.repaint();
    	} else {
	        if (overlayText != null) {
	        	this.overlayText = overlayText;
	            this.repaint();
	        } else {
	            this.overlayText = null;
	            this.repaint();
	        }
    	}
    }
    
    /**
     * repaint only schedules a paint, so the listener is told about the selection as it stood
     * before that paint.
     */
    public void loadImage(final BufferedImage selectionImage, final String filePath) {
    	this.selectionImage = selectionImage;
        this.cachedImage = null;

        this.filePath = filePath;

        this.repaint();
        
        if (listener != null) {
        	listener.areaChanged(this.filePath, this.selectionImage, this.getSelectionRectangle(), this.getPageNumber(), pageLabel);
        }
    }
    
    /**
     * The listener is not notified here; with a signer set, the next paint may place the area from
     * the settings again because selectionHeight is back to zero.
     */
    public void clearSelection() {
    	this.dragPoint = null;
        this.startPoint = null;
        this.selectionX = 0;
        this.selectionY = 0;
        this.selectionHeight = 0;
        this.selectionWidth = 0;
        this.dragging = false;
        this.repaint();
    }
    
    @Override
    public void paintComponent(final Graphics graphics) {
        super.paintComponent(graphics);
        
        // read once, getSelectionRectangle() below may switch the flag
        final boolean enabled = CertificateViews.isEnabled();
        
        if (!enabled) {
        	// place the signature area from the settings, only from the second paint on
        	if (!locked && signer != null && !dragging && selectionHeight == 0 && initialized) {
        		
        		// The settings area is placed only while the shown page is the resolved one.
        		int cp = resolvePage(signer, getPageCount());
        		
        		if (getPageNumber() == cp) {
	        		float w = super.getParent().getWidth();
	
	        		float h = super.getParent().getHeight();
	        		PdfPageData pdf = getPdfPageData();
	        		// For pages rotated by 90 or 270 degrees the media box sides are swapped, so
	        		// pw and ph are the displayed width and height.
	        		float pw = (pdf.getRotation(cp) == (90) || pdf.getRotation(cp) == (270)) ?
	        				pdf.getMediaBoxHeight(cp) : pdf.getMediaBoxWidth(cp);
	    					
	        		float ph = (pdf.getRotation(cp) == (90) || pdf.getRotation(cp) == (270)) ?
	        				pdf.getMediaBoxWidth(cp) : pdf.getMediaBoxHeight(cp);
	        				
	        		float s = this.getScaling();
	        		// The page is centred in the parent, so each offset is half the spare space; a
	        		// parent 800 wide showing a 600-point page at scale 1 gives offX 100.
	        		float offX = (w - pw * getScaling()) / 2;
	        		float offY = (h - ph * getScaling()) / 2;
					// Position values are percentages of the page; bottom is measured upward, so
					// y2 is flipped into top-down pixels. With ph 800, bottom 10, height 5 and
					// scale 1, y2 is 720 and y is 680.
					float x = pw * signer.getPosition().getLeft() / 100f * s;
					float x2 = x + pw * signer.getPosition().getWidth() / 100f * s;
					float y2 = (ph - ph * signer.getPosition().getBottom() / 100f) * s;
					float y = y2 - ph * signer.getPosition().getHeight() / 100f * s;
					
					startPoint = new Point((int) (x + offX), (int) (y + offY));
					dragPoint = new Point((int) (x2 + offX), (int) (y2 + offY));
					
					// If reading the image throws, selectionImage keeps its previous value.
					if (signer.getImageSource() != null && signer.getImageSource().isFileBased()) {
						File image = signer.getImageSource().getFile();
						if (image != null) {
							filePath = image.getPath();
							try {
								selectionImage = ImageIO.read(new File(filePath));
							} catch (Exception e) {}
						}
					} else if (signer.getImageSource() != null) {
						try {
							selectionImage = ImageIO.read(new ByteArrayInputStream(signer.getImageSource().getBytes()));
						} catch (Exception e) {}
					}
					
					// drawSelection recomputes the box from the new points later in this paint,
					// and clearing needsRepaint lets the image be drawn at once.
					selectionHeight = 0;
					selectionWidth = 0;
					
					needsRepaint = false;
        		}
        	}
        }
        
        initialized = true;
        
    	if (!enabled && overlayText != null && dragPoint != null) {
	        drawSelection(graphics);
	        
	        if (!needsRepaint) {
	        	drawSignatureImage(graphics);
	        }
    	}
        
        if (enabled) {
        	listener.setAreaValid(highlighting);
        } else if (listener != null) {
        	// Every paint reports the current area, so the listener follows each change of the
        	// box.
        	listener.areaChanged(filePath, this.selectionImage, this.getSelectionRectangle(), this.getPageNumber(), pageLabel);
        	if (StateFlag.isEnabled()) {
        		listener.setAreaValid(highlighting);
        	}
        }
    }
    
    // negative pages count back from the last one
    private int resolvePage(SignatureSettings sig, int pages) {
    	if (CertificateViews.isEnabled() || sig.getPosition().getPage() >= 0) {
    		return sig.getPosition().getPage();
    	} else {
    		return pages + (sig.getPosition().getPage() + 1);
    	}
    }

    /**
     * Minimum box size is 60 by 30 scaled, so 90 by 45 at scale 1.5. In the disabled branch a drag
     * up or left is normalised: start (200,100) and drag (150,160) give x 150, width 50 raised to
     * 60, y 100, height 60.
     */
    private void drawSelection(final Graphics graphics) {
    	
    	int minWidth = (int) (60 * getScaling());
    	int minHeight = (int) (30 * getScaling());
    	
    	final boolean disabled = CertificateViews.isDisabled();
    	
    	if (this.startPoint == null) {
    		return;
    	}
        if (disabled && this.dragPoint == null) {
        	return;
        }

        graphics.setColor(Color.BLACK);

        selectionX = this.startPoint.x;
        selectionY = this.startPoint.y;
        
        selectionWidth = this.dragPoint.x - this.startPoint.x;
        
        if (disabled) {
	        if (selectionWidth < 0) {
	        	selectionX += selectionWidth;
	        	selectionWidth = this.startPoint.x - this.dragPoint.x;
	        }
	        
	        selectionHeight = this.dragPoint.y - this.startPoint.y;
	        
	        if (selectionHeight < 0) {
	        	selectionY += selectionHeight;
	            selectionHeight = this.startPoint.y - this.dragPoint.y;
	        }
	        
	        if (selectionWidth < minWidth) {
	        	selectionWidth = minWidth;
	        }
	        
	        if (selectionHeight < minHeight) {
	            selectionHeight = minHeight;
	        }
        } else if (selectionWidth < minWidth) {
        	selectionHeight = minHeight;
        }
        
        graphics.drawRect(selectionX, selectionY, selectionWidth, selectionHeight);
        
        // The test is strict, so a box clamped to exactly the minimum does not set highlighting.
        if (disabled && selectionWidth > (60f * getScaling()) && selectionHeight > (30 * getScaling())) {
        	highlighting = true;
        } else {
        	highlighting = false;
        }
    }
    
    /**
     * Draws selectionImage with overlayText rendered to the box size at its top-left corner, and
     * may enlarge the stored selection fields, which changes the rectangle reported afterwards.
     */
    private void drawSignatureImage(final Graphics graphics) {
    	
    	int drawWidth;
    	int drawHeight;
    	
    	int minWidth = (int) (60 * getScaling());
    	int minHeight = (int) (30 * getScaling());
    	
    	if (!CertificateViews.isEnabled()) {
	        if (selectionWidth >= minWidth) {
	        	drawHeight = selectionHeight;
	        	
	        	// A box that is wide enough but too low is reset to the minimum in both sides,
	        	// dropping its extra width; at scale 1 a 120 by 20 box becomes 60 by 30.
	        	if (drawHeight < minHeight) {
	        		selectionWidth = minWidth;
	        		selectionHeight = minHeight;
	        	}
	        	
        		drawWidth = selectionWidth;
        		drawHeight = selectionHeight;
	            
	        } else {
	            selectionWidth = minWidth;
	            selectionHeight = minHeight;
	            
        		drawWidth = selectionWidth;
        		drawHeight = selectionHeight;
	        }
    	} else {
            selectionHeight = minHeight;

    		drawWidth = selectionWidth;
    		drawHeight = selectionHeight;
    	}

        graphics.drawImage(ImageUtil.renderImageWithCaption
                (drawWidth, drawHeight,
                        selectionImage, overlayText), selectionX, selectionY, null);
    }

    @Override
    public void mouseDragged(final MouseEvent event) {
    	// The new drag point hides the image until release by setting needsRepaint.
    	if (CertificateViews.isDisabled()) {
	    	if (locked) {
	    		return;
	    	}
	        
	        dragPoint = event.getPoint();
	        needsRepaint = true;
    	}
        repaint();
    }

    @Override
    public void mouseMoved(final MouseEvent event) {
    }
    
    @Override
    public void mouseClicked(final MouseEvent event) {
    	// mousePressed nulls dragPoint when it runs this branch unlocked, so after such a press
    	// the early return below is taken and the box is kept.
    	if (!CertificateViews.isEnabled()) {
	        if (dragPoint == null) {
	        	return;
	        }
            dragPoint = null;
            startPoint = null;
            selectionX = 0;
            selectionY = 0;
            selectionHeight = 0;
            selectionWidth = 0;
    	}
        repaint();
    }

    @Override
    public void mousePressed(final MouseEvent event) {
    	// A press starts a new box at the press point; dragging stays set until release and keeps
    	// paintComponent from placing the settings area.
    	if (!CertificateViews.isEnabled()) {
	    	if (locked) {
	    		return;
	    	}
	        startPoint = event.getPoint();
	        dragPoint = null;
	        selectionHeight = 0;
	        selectionWidth = 0;
    	}
    	dragging = true;
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
    	// Release clears needsRepaint so the image appears, then the listener gets the final
    	// rectangle.
    	if (!CertificateViews.isEnabled()) {
	    	if (locked) {
	    		return;
	    	}
	    	
	        needsRepaint = false;
	        dragging = false;
	        repaint();
    	}

        if (listener != null) {
        	listener.areaChanged(filePath, this.selectionImage, this.getSelectionRectangle(), this.getPageNumber(), pageLabel);
        }
    }

    @Override
    public void mouseEntered(final MouseEvent event) {
    }

    @Override
    public void mouseExited(final MouseEvent event) {
    }
    
    /**
     * Converts the pixel box to page units by removing the centring offset and dividing by the
     * scale, with y flipped. Parent 800 by 1000, page 600 by 800, scale 1, box at (150,200) of 60
     * by 30: offX and offY are 100, x is 50, y is 800 minus 130, giving 50,670 to 110,700.
     */
    public Rectangle getSelectionRectangle() {
    	PdfPageData pageData = getPdfPageData();
    	
    	float w = super.getParent().getWidth();
    	float h = super.getParent().getHeight();
    	
    	int cropHeight = 1;
    	int cropWidth = 1;
    	
    	// With initialPage above zero the shown page is measured, otherwise page 1.
    	int currentPage = CertificateViews.isEnabled() ? initialPage : (initialPage > 0) ? 
    			getPageNumber() : 1;

    	if (!CertificateViews.isEnabled()) {			
    		cropWidth = (pageData.getRotation(currentPage) == (90) || pageData.getRotation(currentPage) == (270)) ?
    				pageData.getMediaBoxHeight(currentPage) : pageData.getMediaBoxWidth(currentPage);
	
			cropHeight = (pageData.getRotation(currentPage) == (90) || pageData.getRotation(currentPage) == (270)) ?
						pageData.getMediaBoxWidth(currentPage) : pageData.getMediaBoxHeight(currentPage);
    	} else {
    		cropWidth = pageData.getMediaBoxWidth(currentPage);
			cropHeight = pageData.getMediaBoxHeight(currentPage);
    	}
		
		float offX = w / 2 - (cropWidth / 2f * getScaling());
		float x = (selectionX - offX) / getScaling();
		float offY = h / 2 - (cropHeight / 2f * getScaling());
		float y = (selectionY - offY);

		if (!CertificateViews.isEnabled()) {
			// A negative crop box origin takes a different flip that does not subtract from
			// cropHeight.
			if (pageData.getCropBoxY(currentPage) < 0) {
				y = -(y + selectionHeight) / getScaling();
			} else {
				y = cropHeight - (y / getScaling() + (selectionHeight / getScaling()));
			}
		} else {
			y = pageData.getCropBoxY(currentPage) - (y / getScaling() + (selectionHeight / getScaling()));
		}
		
		Rectangle sr = new Rectangle(x, y, x + selectionWidth / getScaling(), y + selectionHeight / getScaling());
    	
    	// Whenever EscapeDialog.getLimit() is non-zero, each call inverts the static
    	// CertificateViews flag.
    	if (EscapeDialog.getLimit() != 0) {
    		CertificateViews.setEnabled(!CertificateViews.isEnabled());
    	}
    	
    	return sr;
    }
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
}
