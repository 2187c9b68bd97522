/*
 * Extends a JPedal PDF viewer component with an overlay that lets the user mark a rectangular area
 * for a graphic on the displayed page and previews a stamp there. The area is kept in gfxInfo in
 * document units, meaning screen pixels relative to the page's on-screen left-top corner divided
 * by the current scaling. Drags work on a temporary screen-space rectangle, screenArea, which
 * mouse release converts back and stores. The mouse listener drives a small state machine in
 * gfxEditState: a press picks Selection, Move or Resize, and a release returns to None.
 * paintComponent reads that state to draw either the stored area with its stamp or the live
 * rectangle. Reading gfxInfo through getGfxInfo while an area is set also recomputes the area in
 * PDF page coordinates with the y axis flipped.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.jpedal.PdfDecoder;
import org.jpedal.objects.PdfPageData;

import pl.com.galmelix.szafir.util.pdf.PDFBaseFontFactory;
import pl.com.galmelix.szafir.util.pdf.PDFFont;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.RectangleWrapper;
import pl.com.galmelix.util.StringUtil;

/**
 * Holds the configuration (gfxMode, gfxOrientation), the stored result (gfxInfo) and transient
 * drag state (screenArea, mouseStartPx, mouseEndPx, minScreenArea, gfxEditState,
 * gfxEditResizePoint). A left-button press sets up the drag state and its release clears it again,
 * setting screenArea back to null and gfxEditState back to None.
 */
public class PDFGfxDecoder extends PdfDecoder {

	// ------------------------------------------------------------------
	// Inner types
	// ------------------------------------------------------------------

	/** Tryb pracy komponentu. */
	public enum GfxMode {

		/**
		 * Wy³¹czenie obs³ugi grafiki. Jeœli do komponentu zostanie podane
		 * informacja o grafice, to dane te nie bêd¹ nigdy wyœwietlone. W tym
		 * trybie u¿ywane s¹ te same metody dzia³ania co w przypadku zwyk³ego
		 * dekoderaPDF.
		 */
		DISABLED,

		/**
		 * Tryb obs³ugi grafiki bez mo¿liwoœci edycji. Komponent wyœwietla
		 * podgl¹d grafiki zawartej w dokumencie, natomiast sam nie umo¿liwia
		 * edycji tej grafiki.
		 */
		ONLY_PREVIEW,

		/**
		 * Tryb obs³ugi grafiki z mo¿liwoœci¹ edycji. Komponent wyœwietla
		 * podgl¹d grafiki zawartej w dokumencie oraz reaguje na myszê,
		 * umo¿liwiaj¹c wybranie miejsca na grafikê.
		 */
		EDIT;
	}

	/**
	 * Chooses which side is the long one. The minimum and default sizes use it, and drawImage uses
	 * it to pick the edge the image is pushed against; setGfxOrientation swaps an existing area's
	 * width and height when it changes.
	 */
	public enum GfxOrientation {

		/**
		 * Orientacja pozioma grafiki. Wys. x2 = Szer.
		 */
		Horizontal,

		/**
		 * Orientacja pionowa grafiki. Wys. = Szer. x2
		 */
		Vertical
	}

	/**
	 * Set by mousePressed and read by mouseDragged to decide how a drag reshapes screenArea.
	 * paintComponent reads it to decide whether to draw the stored area or the live one;
	 * mouseReleased puts it back to None.
	 */
	private enum GfxEditState {

		/**
		 * Brak konkretnego stanu edytora.
		 */
		None,

		/**
		 * Stan wybierania miejsca na umieszczenie grafiki.
		 */
		Selection,

		/**
		 * Stan przesuwania miejsca na umieszczenie grafiki.
		 */
		Move,

		/**
		 * Stan zmiany rozmiaru miejsca na umieszczenie grafiki.
		 */
		Resize
	}

	/**
	 * Names the handle grabbed for a resize. mousePressed turns it into the opposite corner as the
	 * fixed anchor, and it is also the key of the map built by getCorners.
	 */
	private enum GfxEditResizePoint {

		LeftTop, RightBottom, LeftBottom, RightTop
	}

	/**
	 * Selects the formula in getDocumentLeftTopPoint, getDocumentRightBottomPoint and
	 * getDocumentCenterPoint; the DISPLAY_MODE constant fixes it for every instance.
	 */
	private enum DisplayMode {

		Centered, Left_Aligned
	}

	/**
	 * Registered as both mouse and motion listener, so press, drag, release and click all run
	 * here. Each handler acts only in EDIT mode and only when the left button is among the event's
	 * modifiers.
	 */
	private class GfxMouseListener extends MouseAdapter {

		/**
		 * Decides what the coming drag will do and records its anchor point in mouseStartPx.
		 * Handles win over the area body, and anything else starts a fresh selection.
		 */
		@Override
		public void mousePressed(MouseEvent evt) {

			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
					gfxEditState = GfxEditState.Selection;
					if (gfxInfo != null && gfxInfo.getGfxArea() != null) {

						// Wybór trybu edycji
						RectangleWrapper screenAreaTmp =
								convertDocument2Screen(gfxInfo.getGfxArea(),
										getScaling());
						// Corner handles are tested in screen pixels, so their grab size stays
						// fixed at any zoom. They are tested in the order LeftTop, RightBottom,
						// LeftBottom, RightTop, and where handles overlap on a tiny area the
						// earlier test wins.
						Map<GfxEditResizePoint, RectangleWrapper> screenAreaCorners =
								getCorners(screenAreaTmp);
						if (screenAreaCorners.get(GfxEditResizePoint.LeftTop)
								.contains(evt.getPoint())) {

							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.LeftTop;
						} else if (screenAreaCorners
								.get(GfxEditResizePoint.RightBottom)
								.contains(evt.getPoint())) {

							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.RightBottom;
						} else if (screenAreaCorners
								.get(GfxEditResizePoint.LeftBottom)
								.contains(evt.getPoint())) {

							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.LeftBottom;
						} else if (screenAreaCorners
								.get(GfxEditResizePoint.RightTop)
								.contains(evt.getPoint())) {

							gfxEditState = GfxEditState.Resize;
							gfxEditResizePoint = GfxEditResizePoint.RightTop;
						} else if (gfxInfo.getGfxArea().contains(
								convertScreen2document(evt.getPoint(),
										getScaling()))) {

							// The body test converts the mouse point to document units and
							// compares it against the stored area. A point on a handle that also
							// lies inside the area has already been taken as Resize above.
							gfxEditState = GfxEditState.Move;
						}
					}

					// A press that hits neither a handle nor the area starts a new selection.
					switch (gfxEditState) {
					case Selection:
						// A new selection starts as a zero-width, zero-height rectangle at the
						// press point; mouseDragged replaces it on each drag event.
						mouseStartPx = evt.getPoint();
						screenArea =
								new RectangleWrapper(
										mouseStartPx, 0, 0);
						break;
					case Move:
						// Move works on a screen copy of the stored area. Here mouseStartPx is the
						// last mouse point rather than a corner, because mouseDragged shifts by
						// the difference between events.
						mouseStartPx = evt.getPoint();
						screenArea =
								convertDocument2Screen(
										gfxInfo.getGfxArea(), getScaling());
						break;
					case Resize:
						screenArea =
								convertDocument2Screen(
										gfxInfo.getGfxArea(), getScaling());

						// Przelicz wspó³rzêdn¹ odniesienia do ekranow¹
						switch (gfxEditResizePoint) {

						// The anchor is the corner opposite the grabbed handle, so a resize is
						// handled as a new selection from that fixed corner. Grabbing LeftTop of a
						// screen area spanning (10,10)-(110,60) anchors at (110,60).
						case LeftTop:
							mouseStartPx = screenArea.getRightBottomPoint();
							break;
						case RightBottom:
							mouseStartPx = screenArea.getLeftTopPoint();
							break;
						case LeftBottom:
							mouseStartPx = screenArea.getRightTopPoint();
							break;
						case RightTop:
							mouseStartPx = screenArea.getLeftBottomPoint();
							break;
						}
						break;
					default:
						break;
					}

					// Recomputed on every press because it depends on the current scaling and
					// orientation.
					minScreenArea = getMinimumAreaSize();
				}
			}
		}

		/**
		 * Reshapes screenArea on each drag event and repaints; the stored gfxInfo area stays
		 * untouched until release.
		 */
		@Override
		public void mouseDragged(MouseEvent evt) {

			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {

					switch (gfxEditState) {
					case Selection:
					case Resize: {

						mouseEndPx = evt.getPoint();

						// Width and height keep their sign, so dragging left or up from the anchor
						// passes negative sizes to RectangleWrapper.
						int areaWidth = mouseEndPx.x - mouseStartPx.x;
						int areaHeight = mouseEndPx.y - mouseStartPx.y;

						// Zapewnij spe³nienie proporcji miêdzy wysokoœci¹ a
						// szerokoœci¹
						if (Math.abs(areaWidth) < minScreenArea.getWidth()) {

							// Only the width is checked against the minimum. When it is too small,
							// width becomes the minimum in the drag direction and height is
							// derived from it by the 2:1 ratio in the vertical drag direction;
							// otherwise both follow the mouse freely. With a minimum width of 99
							// and a drag of (40,-10) in Horizontal mode, width becomes 99 and
							// height -50.
							areaWidth =
									(int) Math.round(minScreenArea.getWidth())
											* ((mouseEndPx.x -
													mouseStartPx.x) < 0 ? -1
													: 1);
							if (gfxOrientation == GfxOrientation.Horizontal) {

								areaHeight =
										Math.round(Math.abs(areaWidth) / 2f)
												* ((mouseEndPx.y -
														mouseStartPx.y) < 0 ?
														-1 : 1);
							} else {

								areaHeight =
										Math.round(Math.abs(areaWidth) * 2f)
												* ((mouseEndPx.y -
														mouseStartPx.y) < 0 ?
														-1 : 1);
							}
						}

						// The rectangle is rebuilt from the anchor each time rather than grown, so
						// in Resize mode the anchored corner stays put.
						screenArea =
								new RectangleWrapper(mouseStartPx,
										areaWidth, areaHeight);

						// Jeœli aktywny jest graficzny edytor wzroca, to
						// zresetuj zmienion¹ pozycjê i wielkoœæ
						if (getGfxInfo() != null) {

							// Clears the editor position and size whenever the area is being
							// reshaped and gfxInfo exists. Going through getGfxInfo also
							// recomputes the PDF-space rectangle of the stored area.
							getGfxInfo().setEditorPosition(null);
							getGfxInfo().setEditorAreaSize(null);
						}

						break;
					}
					case Move:

						mouseEndPx = evt.getPoint();

						// Shifts by the movement since the previous drag event, and resetting
						// mouseStartPx below keeps the steps incremental. Events at x 100, 105 and
						// 112 move the area by 5 and then by 7.
						screenArea.move(mouseEndPx.x - mouseStartPx.x,
								mouseEndPx.y - mouseStartPx.y);

						mouseStartPx = mouseEndPx;

						// Jeœli aktywny jest graficzny edytor podpisu, to
						// zresetuj zmienion¹ pozycjê i wielkoœæ
						if (getGfxInfo() != null) {

							getGfxInfo().setEditorPosition(null);
							getGfxInfo().setEditorAreaSize(null);
						}

						break;
					default:
						break;
					}

					repaint();
				}
			}
		}

		/**
		 * Commits the drag by converting screenArea to document units and storing it in gfxInfo
		 * with the current page, the page bounds and the scaling, then clears the live rectangle.
		 */
		@Override
		public void mouseReleased(MouseEvent evt) {

			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {

					gfxEditState = GfxEditState.None;
					if (gfxInfo == null) {

						// gfxInfo is created here if absent, so after any left-button release in
						// EDIT mode it is no longer null.
						gfxInfo = new PDFGfxInfo();
					}
					gfxInfo.setPageNumber(getPageNumber());

					// Jeœli aktywny jest graficzny edytor podpisu, to zresetuj
					// zmienion¹ pozycjê i wielkoœæ
					if (getGfxInfo() != null) {

						getGfxInfo().setEditorPosition(null);
						getGfxInfo().setEditorAreaSize(null);
					}

					if (screenArea != null) {
						Dimension size = screenArea.getSize();

						// Only a rectangle whose size is positive in both directions is stored;
						// otherwise the else branch stores a null area.
						if (size.width > 0 && size.height > 0) {

							RectangleWrapper docArea =
									convertScreen2document(
											screenArea, getScaling());

							gfxInfo.setGfxArea(docArea,
									getDocumentLeftTopPoint(),
									getDocumentRightBottomPoint(),
									getScaling());

							// Shifts the stored area back inside the page if the drag left it
							// partly outside.
							verifyGfxLocation();
						} else {

							gfxInfo.setGfxArea(null,
									getDocumentLeftTopPoint(),
									getDocumentRightBottomPoint(),
									getScaling());
						}
					} else {

						gfxInfo.setGfxArea(null,
								getDocumentLeftTopPoint(),
								getDocumentRightBottomPoint(),
								getScaling());
					}

					// Dropping screenArea ends the live preview; with gfxEditState now None,
					// paintComponent draws from gfxInfo.
					screenArea = null;
					repaint();
				}
			}
		}

		/**
		 * A click that hits neither a handle nor the stored area places a default-sized area with
		 * its left-top at the click point. AWT delivers the click after the release, and
		 * mouseReleased has already created gfxInfo by then.
		 */
		@Override
		public void mouseClicked(MouseEvent evt) {

			if (gfxMode == GfxMode.EDIT) {
				if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {

					boolean clickArea = false;
					if (gfxInfo != null && gfxInfo.getGfxArea() != null) {

						RectangleWrapper screenAreaTmp =
								convertDocument2Screen(gfxInfo.getGfxArea(),
										getScaling());
						Iterator<RectangleWrapper> iterator =
								getCorners(screenAreaTmp).values().iterator();
						// The loop stops at the first handle that contains the point, and the area
						// body is tested only after all four handles miss.
						while (!clickArea && iterator.hasNext()) {

							RectangleWrapper corner = iterator.next();
							if (corner.contains(evt.getPoint())) {

								clickArea = true;
							}
						}

						if (!clickArea) {

							if (screenAreaTmp.contains(evt.getPoint())) {

								clickArea = true;
							}
						}
					}
					if (!clickArea) {

						// Okreœl domyœln¹ wielkoœæ obszaru
						Dimension defaultAreaSize = getDefaultAreaSize();

						// The default size from getDefaultAreaSize is in screen pixels and is
						// converted together with the rectangle into document units, then clamped
						// into the page by verifyGfxLocation.
						gfxInfo.setGfxArea(convertScreen2document(
								new RectangleWrapper(
										evt.getPoint(), defaultAreaSize.width,
										defaultAreaSize.height),
								getScaling()),
								getDocumentLeftTopPoint(),
								getDocumentRightBottomPoint(), getScaling());
						verifyGfxLocation();
						repaint();
					}
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Class Static Fields
	// ------------------------------------------------------------------

	private static final DisplayMode DISPLAY_MODE = DisplayMode.Centered;

	private static final long serialVersionUID = 2828256295436482750L;

	/**
	 * Ratio of the long side to the short side, applied both ways: width/2 gives the Horizontal
	 * height and width*2 gives the Vertical height.
	 */
	private static final float AREA_RATIO = 2f;

	/** Domyœlna szerokoœæ obszaru grafiki (w cm) */
	private static final float DEFAULT_AREA_CM = 5f;

	/** Minimalna szerokoœæ czy wysokoœæ obszaru grafiki (w cm) */
	private static final float MIN_AREA_CM = 3.5f;

	private static final Color COLOR_AREA = Color.RED;

	private static final Color COLOR_AREA_TEXT = Color.BLACK;

	private static final Color COLOR_AREA_CORNER = Color.BLUE;

	/**
	 * Half the edge of a handle square; each handle spans CORNER_SIZE pixels on each side of its
	 * corner, 8 by 8 in total.
	 */
	private static final int CORNER_SIZE = 4;

	// ------------------------------------------------------------------
	// Static Methods
	// ------------------------------------------------------------------

	public static int getRotation360(int value) {

		// Doprowadzam wartoœæ rotacji o jak¹ przesunie siê tekst w pdf do
		// porównywalnego zapisu
		while (value < 0) {
			// Brings any angle into the range 0 to 359 by whole turns, so -90 becomes 270 and 450
			// becomes 90. setITextGfxRectange relies on this when it compares against 90 and 270.
			value += 360;
		}

		while (value >= 360) {
			value -= 360;
		}

		return value;
	}

	// ------------------------------------------------------------------
	// Class Dynamic Fields
	// ------------------------------------------------------------------

	/** Tryb pracy komponentu. */
	private GfxMode gfxMode;

	/**
	 * Informacje o grafice wyœwietlanej w polu podpisu lub
	 * <code>null</code>, jeœli nie zosta³y ustawione.
	 */
	private PDFGfxInfo gfxInfo;

	/**
	 * Ekranowa reprezentacja obszaru miejsca przechowywania grafiki.
	 */
	private RectangleWrapper screenArea;

	/**
	 * Horizontal by default; setGfxInfo overwrites it from the info's own isGfxHorizontal flag.
	 */
	private GfxOrientation gfxOrientation;

	/**
	 * Minimalna ekranowa szerokoœæ obszaru grafiki.
	 */
	private Dimension minScreenArea;

	/**
	 * Anchor of the current drag: the press point for Selection, the previous mouse point for
	 * Move, and the corner opposite the grabbed handle for Resize.
	 */
	private Point mouseStartPx;

	private Point mouseEndPx;

	/**
	 * Cached scaled copy of the image for drawImage, reused while scallingFactor matches the
	 * computed scale; setImage clears it.
	 */
	private Image scalledImage;

	private float scallingFactor;

	/**
	 * None outside a drag; paintComponent draws the stored area and stamp only in None.
	 */
	private GfxEditState gfxEditState;

	/**
	 * Read only while gfxEditState is Resize.
	 */
	private GfxEditResizePoint gfxEditResizePoint;

	// ------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------

	public PDFGfxDecoder() {

		super();

		// Init Dynamic Fields
		gfxMode = GfxMode.DISABLED;
		gfxInfo = null;
		screenArea = null;
		gfxOrientation = GfxOrientation.Horizontal;
		minScreenArea = null;
		mouseStartPx = null;
		mouseEndPx = null;
		scalledImage = null;
		scallingFactor = 1f;
		gfxEditState = GfxEditState.None;
		gfxEditResizePoint = null;

		// Dodaj Listener'a
		GfxMouseListener mouseListener = new GfxMouseListener();
		// One adapter instance serves both registrations, since MouseAdapter implements both
		// listener interfaces; drag events arrive only through the motion listener.
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseListener);
	}

	// ------------------------------------------------------------------
	// Public Methods
	// ------------------------------------------------------------------

	public GfxMode getGfxMode() {

		return gfxMode;
	}

	public void setGfxMode(GfxMode gfxMode) {

		this.gfxMode = gfxMode;
	}

	public GfxOrientation getGfxOrientation() {

		return gfxOrientation;
	}

	/**
	 * Changing orientation swaps the width and height of an existing area around its left-top
	 * point, so a 200x100 area becomes 100x200 in the same place. Setting the same orientation
	 * again does nothing.
	 */
	public void setGfxOrientation(GfxOrientation gfxOrientation) {

		ParameterValidator.assertNotNull("gfxOrientation", gfxOrientation);

		if (this.gfxOrientation != gfxOrientation) {

			this.gfxOrientation = gfxOrientation;

			if (gfxInfo != null && gfxInfo.getGfxArea() != null) {

				// Zamien szerokosc z wysokoscia obszaru grafiki
				RectangleWrapper gfxArea =
						gfxInfo.getGfxArea();

				int width = gfxArea.getWidth();
				int height = gfxArea.getHeight();

				gfxInfo.setGfxArea(new RectangleWrapper(
						gfxArea.getLeftTopPoint(), height, width),
						getDocumentLeftTopPoint(),
						getDocumentRightBottomPoint(), getScaling());

				repaint();
			}
		}
	}

	/**
	 * Both branches return the same field. When an area is set, the call first recomputes the
	 * PDF-space rectangle in gfxInfo from the current page data, so callers get values matching
	 * the current area.
	 */
	public PDFGfxInfo getGfxInfo() {

		if (gfxInfo != null && gfxInfo.getGfxArea() != null) {

			setITextGfxRectange();

			return gfxInfo;
		}

		return gfxInfo;
	}

	/**
	 * Orientation follows the new info's flag, but the info's area is not swapped or resized to
	 * match. A null argument clears the info and keeps the current orientation.
	 */
	public void setGfxInfo(PDFGfxInfo gfxInfo) {

		this.gfxInfo = gfxInfo;
		if (gfxInfo != null) {

			if (gfxInfo.isGfxHorizontal()) {

				gfxOrientation = GfxOrientation.Horizontal;
			} else {

				gfxOrientation = GfxOrientation.Vertical;
			}
		}

		repaint();
	}

	/**
	 * Ustawienie obszaru na zdefiniowaniego rysowania grafiki.
	 * 
	 * @param rectangle
	 *            Obszar rysowania grafiki
	 * 
	 * @throws IllegalArgumentException
	 *             Jeœli przekazana wartoœæ jest <code>null</code>.
	 */
	public void setGfxArea(RectangleWrapper rectangle) {

		// Stores the area in document units as given, with the current page number.
		// verifyGfxLocation stores it again only if it has to move it, and since repaint only
		// schedules a paint, the clamped area is what gets drawn.
		ParameterValidator.assertNotNull("rectangle", rectangle);

		if (gfxInfo == null) {

			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setGfxArea(rectangle,
				getDocumentLeftTopPoint(),
				getDocumentRightBottomPoint(), getScaling());

		gfxInfo.setPageNumber(getPageNumber());

		repaint();
		verifyGfxLocation();
	}

	public void setImage(BufferedImage image, String imageFilePath) {

		ParameterValidator.assertNotNull("image", image);
		ParameterValidator.assertNotEmpty("imageFilePath", imageFilePath);

		if (gfxInfo == null) {

			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setImage(image);
		gfxInfo.setImageFilePath(imageFilePath);
		// Clearing the cache makes drawImage rescale the new image on its next call.
		scalledImage = null;

		repaint();
	}

	public void setGfxText(String text) {

		// Empty text is rejected here; paintComponent draws the stamp only when text is non-empty.
		ParameterValidator.assertNotEmpty("text", text);

		if (gfxInfo == null) {

			gfxInfo = new PDFGfxInfo();
		}
		gfxInfo.setText(text);

		repaint();
	}

	// ------------------------------------------------------------------
	// Overridden base methods
	// ------------------------------------------------------------------

	@Override
	public void paintComponent(Graphics gr) {

		// The page is painted first so that the area outline and stamp land on top of it.
		super.paintComponent(gr);

		if (gfxMode != GfxMode.DISABLED) {

			// Nothing is drawn until an image is set, even if an area or text exists.
			if (gfxInfo != null && gfxInfo.getImage() != null) {

				switch (gfxEditState) {
				case None:
					// The stored area belongs to one page, so on other pages neither stamp nor
					// outline is drawn.
					if (getPageNumber() == gfxInfo.getPageNumber()) {

						if (gfxInfo.getGfxArea() != null && StringUtil.isNotEmpty(gfxInfo.getText())) {
							// Wyœwietl grafikê na ekranie
							RectangleWrapper screenAreaTmp =
									convertDocument2Screen(getGfxInfo().getGfxArea(), getScaling());

							// The getGfxInfo call just above refreshes the PDF-space rectangle
							// before its size is read here. The stamp size equals the area's width
							// and height times the scaling, so 100x50 units at scaling 1.5 give
							// 150x75 pixels.
							int width = (int)((gfxInfo.getITextAreaRight() - gfxInfo.getITextAreaLeft()) * getScaling());
							int height = (int)((gfxInfo.getITextAreaTop() - gfxInfo.getITextAreaBottom()) * getScaling());
							// PDFGfxHelper builds the stamp from that size, the image and the
							// text, and the stamp is drawn with its left-top at the area's screen
							// left-top.
							Image imageStamp =
									pl.com.galmelix.crypto.common.utils.PDFGfxHelper.prepareGraphicPAdESStamp(width, height, gfxInfo.getImage(), gfxInfo.getText());
							gr.drawImage(imageStamp,
									screenAreaTmp.getLeftTopPoint().x,
									screenAreaTmp.getLeftTopPoint().y, null);
						}

						// Wyœwietl obszar zajmowany przez grafikê
						drawRectangle(gr);
					}
					break;

				// During a drag only the live outline is drawn, on any page and without the stamp.
				case Selection:
				case Move:
				case Resize:

					drawRectangle(gr);
					break;

				default:
					break;
				}
			}
		}
	}

	// ------------------------------------------------------------------
	// Private Methods
	// ------------------------------------------------------------------

	private void drawRectangle(Graphics gr) {

		// In None the stored area is drawn from gfxInfo, with handles only in EDIT mode. During a
		// drag, screenArea is drawn with handles, since a drag state is only entered in EDIT mode.
		switch (gfxEditState) {
		case None:

			if (gfxInfo.getGfxArea() != null) {

				// Wyœwietl obszar zajmowany przez grafikê
				RectangleWrapper screenAreaTmp =
						convertDocument2Screen(gfxInfo.getGfxArea(),
								getScaling());

				gr.setColor(COLOR_AREA);
				gr.drawRect(screenAreaTmp.getLeftTopPoint().x, screenAreaTmp
						.getLeftTopPoint().y, screenAreaTmp.getWidth(),
						screenAreaTmp.getHeight());

				if (gfxMode == GfxMode.EDIT) {

					// Wyœwietl rogi obszaru
					Iterator<RectangleWrapper> iterator =
							getCorners(screenAreaTmp).values().iterator();
					while (iterator.hasNext()) {

						RectangleWrapper corner = iterator.next();

						gr.setColor(COLOR_AREA_CORNER);
						gr.fillRect(corner.getLeftTopPoint().x,
								corner.getLeftTopPoint().y,
								corner.getWidth(), corner.getHeight());
					}
				}
			}
			break;

		case Selection:
		case Move:
		case Resize:

			if (screenArea != null) {

				// Wyœwietl obszar zajmowany przez grafikê
				gr.setColor(COLOR_AREA);
				gr.drawRect(screenArea.getLeftTopPoint().x, screenArea
						.getLeftTopPoint().y, screenArea.getWidth(),
						screenArea.getHeight());

				// Wyœwietl rogi obszaru
				Iterator<RectangleWrapper> iterator =
						getCorners(screenArea).values().iterator();
				while (iterator.hasNext()) {

					RectangleWrapper corner = iterator.next();

					gr.setColor(COLOR_AREA_CORNER);
					gr.fillRect(corner.getLeftTopPoint().x,
							corner.getLeftTopPoint().y,
							corner.getWidth(), corner.getHeight());
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Przelicza zdefiniowany obszar rysowania grafiki na ekranowy obszar
	 * uwzglêdniaj¹cy ustawion¹ orientacjê grafiki.
	 * 
	 * @return Obszar grafiki na ekranie
	 */
	private Rectangle getGfxImageArea() {

		RectangleWrapper documentArea = gfxInfo.getGfxArea();
		if (documentArea != null) {

			RectangleWrapper imageArea;

			// Przygotuj region dla statua dokumentu
			if (documentArea.getWidth() > documentArea.getHeight()) {

				// The area is cut in half along its longer side. A wider-than-tall area gives its
				// left half to the image, otherwise the top half goes to the image, so a 200x100
				// area yields a 100x100 image box at its left. A square area is split into top and
				// bottom.
				imageArea =
						new RectangleWrapper(
								documentArea.getLeftTopPoint(),
								documentArea.getWidth() / 2,
								documentArea.getHeight());
			} else {

				imageArea =
						new RectangleWrapper(
								documentArea.getLeftTopPoint(),
								documentArea.getWidth(),
								documentArea.getHeight() / 2);
			}
			RectangleWrapper imageRect =
					convertDocument2Screen(imageArea,
							getScaling());
			// The box is shrunk by 4 screen pixels on every side after conversion, so the inset
			// does not grow with zoom.
			final int areaInset = 4; // Czworobok jest niewielki - nie
										// zostawiamy za du¿ego marginesu
			imageRect.moveLeftTopPoint(areaInset,
					areaInset);
			imageRect.moveRightBottomPoint(-areaInset,
					-areaInset);

			return imageRect.toAWTRectangle();
		}

		return null;
	}

	/**
	 * Przelicza zdefiniowany obszar rysowania tekstu na ekranowy obszar
	 * uwzglêdniaj¹cy ustawion¹ orientacjê grafiki.
	 * 
	 * @return Obszar tekstu na ekranie
	 */
	private Rectangle getGfxTextArea() {

		RectangleWrapper documentArea = gfxInfo.getGfxArea();
		if (documentArea != null) {

			RectangleWrapper textArea;

			// Przygotuj region dla statua dokumentu
			if (documentArea.getWidth() > documentArea.getHeight()) {

				// The text box is the half not taken by getGfxImageArea: the right half of a wide
				// area, or the bottom half of a tall or square one, with the same 4-pixel inset.
				textArea =
						new RectangleWrapper(

								new Point(
										documentArea.getLeftTopPoint().x +
												documentArea.getWidth() / 2,
										documentArea.getLeftTopPoint().y),
								documentArea.getWidth() / 2,
								documentArea.getHeight());
			} else {

				textArea =
						new RectangleWrapper(

								new Point(
										documentArea.getLeftTopPoint().x,
										documentArea.getLeftTopPoint().y +
												documentArea.getHeight() / 2),
								documentArea.getWidth(),
								documentArea.getHeight() / 2);
			}
			RectangleWrapper textRect =
					convertDocument2Screen(textArea,
							getScaling());
			final int areaInset = 4; // Czworobok jest niewielki - nie
										// zostawiamy za du¿ego marginesu
			textRect.moveLeftTopPoint(areaInset,
					areaInset);
			textRect.moveRightBottomPoint(-areaInset,
					-areaInset);

			return textRect.toAWTRectangle();
		}

		return null;
	}

	/**
	 * Rysuje grafikê oddzielon¹ od tekstu
	 * 
	 * @param gr
	 *            Kontekst grafiki do wyœwietlania
	 */
	@SuppressWarnings("unused")
	private void drawImage(Graphics gr) {

		// Returns without drawing when no area is stored.
		Rectangle imageRect = getGfxImageArea();

		if (imageRect != null) {

			// Oblicz rozmiar grafiki na podstawie rozmiaru boksu i oryginalnego
			// rozmiaru grafiki
			BufferedImage image = gfxInfo.getImage();

			int originalWidth = image.getWidth();
			int originalHeight = image.getHeight();

			// Równomierne skalowanie na podstawie najmniejszego wspó³czynnika
			float widthScale = (float) imageRect.getWidth() / originalWidth;
			float heightScale = (float) imageRect.getHeight() / originalHeight;
			// The smaller factor keeps the aspect ratio while fitting both sides. A 200x100 image
			// in a 100x80 box gets factors 0.5 and 0.8, so the scale is 0.5 and the size 100x50.
			float scale = Math.min(widthScale, heightScale);

			int width = (int) (scale * originalWidth);
			int height = (int) (scale * originalHeight);

			// The scaled copy is rebuilt only when the fit factor changes or the cache was
			// cleared.
			if (scalledImage == null || scale != scallingFactor) {

				this.scallingFactor = scale;
				scalledImage =
						image.getScaledInstance(width, height,
								Image.SCALE_FAST);
			}

			int dx, dy;
			// Horizontal pushes the image to the right edge of its box and centres it vertically;
			// Vertical centres it horizontally and pushes it to the bottom. For the 100x50 image
			// in a 100x80 box, Horizontal gives dx 0 and dy 15.
			if (gfxOrientation == GfxOrientation.Horizontal) {

				dx = imageRect.width - width;
				dy = (imageRect.height - height) / 2;
			} else {

				dx = (imageRect.width - width) / 2;
				dy = imageRect.height - height;
			}

			// Rysuj przeskalowana grafike
			gr.drawImage(scalledImage, imageRect.x + dx, imageRect.y + dy, null);
		}
	}

	/**
	 * Rysuje tekst oddzielony od grafiki
	 * 
	 * @param graphics
	 *            Kontekst grafiki do wyœwietlania
	 */
	private void drawText(Graphics graphics) {

		// Splits the text into paragraphs on newline and grows the font size until the text no
		// longer fits. It then wraps each paragraph to the box width and draws it line by line.
		graphics.setColor(COLOR_AREA_TEXT);

		Graphics2D gfx = (Graphics2D) graphics;
		Rectangle textRect = getGfxTextArea();

		if (textRect != null &&
				StringUtil.isNotEmpty(gfxInfo.getText())) {

			String[] textArray =
					StringUtil.toTokenArray(gfxInfo.getText(),
							"\n");

			// Zakres akapitu
			int paragraphStart = 0, paragraphEnd = 0;

			FontRenderContext frc =
					gfx.getFontRenderContext();

			// Przygotuj fonta
			Font font = null, baseExternalFont = null;
			// Loads the TrueType font from the file PDFBaseFontFactory gives for
			// PDFFont.DefaultCondensed and registers it with the local graphics environment; a
			// failure is only printed.
			try {
				baseExternalFont =
						Font.createFont(Font.TRUETYPE_FONT,
								PDFBaseFontFactory.getInstance().getBaseFontFile(
										PDFFont.DefaultCondensed));
				GraphicsEnvironment ge =
						GraphicsEnvironment.getLocalGraphicsEnvironment();
				ge.registerFont(baseExternalFont);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Oblicz wielkoœæ fonta u¿ytego do rysowania
			int fontSize = 1;
			// The search starts at size 1 and stops at the first size that overflows, so font
			// holds the largest size that fit. It stays null when size 1 already overflows, and
			// then no size is stored in gfxInfo.
			Font fontTmp = baseExternalFont.deriveFont((float) fontSize);
			gfx.setFont(font);
			while (!scaleFont(gfx, textRect, textArray, fontTmp)) {

				font = fontTmp;
				fontSize++;
				fontTmp = baseExternalFont.deriveFont((float) fontSize);
			}

			if (font != null) {

				gfxInfo.setFontSize(font.getSize());
			}

			// Przygotowanie atrybutów	
			Map<TextAttribute, Font> attributes = new HashMap<>();
			attributes.put(TextAttribute.FONT, font);

			// Warunki rozbicia wiersza
			float breakWidth = (float) textRect.getWidth();

			// Pozycja Y do rysowania
			float drawPosY = 0;

			for (String text : textArray) {

				AttributedCharacterIterator paragraph =
						new AttributedString(text, attributes)
								.getIterator();
				paragraphStart = paragraph.getBeginIndex();
				paragraphEnd = paragraph.getEndIndex();
				LineBreakMeasurer lineMeasurer =
						new LineBreakMeasurer(paragraph, frc);
				lineMeasurer.setPosition(paragraphStart);

				// Zawijanie wierszy
				while (lineMeasurer.getPosition() < paragraphEnd) {

					// Each layout takes as much of the paragraph as fits within breakWidth, and a
					// right-to-left line is placed flush with the right edge of the box.
					TextLayout layout = lineMeasurer.nextLayout(breakWidth);

					// Pozycja X do rysowania
					float drawPosX = layout.isLeftToRight()
							? 0 : breakWidth - layout.getAdvance();

					// Adding the ascent first puts the baseline below the previous line's descent
					// and leading, so lines stack without overlap.
					drawPosY += layout.getAscent();

					layout.draw(gfx, textRect.x + drawPosX,
							textRect.y + drawPosY);

					drawPosY += layout.getDescent() + layout.getLeading();

				}

			}
		}
	}

	/**
	 * Metoda sprawdza, czy tekst zapisany podanym fontem przekracza wysokoϾ
	 * obszaru tekstu.
	 */
	private boolean scaleFont(Graphics2D gfx, Rectangle textRectangle,
			String[] textArray, Font font) {

		// Przygotowanie atrybutów	
		Map<TextAttribute, Font> attributes = new HashMap<>();
		// Returns true as soon as the wrapped height exceeds the box, so true means the font is
		// too large; that is why drawText loops while it returns false. It measures the way
		// drawText draws, adding ascent, descent and leading per wrapped line, and it leaves the
		// tested font set on gfx.
		attributes.put(TextAttribute.FONT, font);

		// Przygotowanie fontu
		gfx.setFont(font);
		FontRenderContext frc =
				gfx.getFontRenderContext();

		// Warunki rozbicia wiersza
		float breakWidth = (float) textRectangle.getWidth();

		// Pozycja Y do rysowania
		float drawPosY = 0;

		// Zakres akapitu
		int paragraphStart = 0, paragraphEnd = 0;

		for (String text : textArray) {

			AttributedCharacterIterator paragraph =
					new AttributedString(text, attributes)
							.getIterator();
			paragraphStart = paragraph.getBeginIndex();
			paragraphEnd = paragraph.getEndIndex();
			LineBreakMeasurer lineMeasurer =
					new LineBreakMeasurer(paragraph, frc);
			lineMeasurer.setPosition(paragraphStart);

			// Zawijanie wierszy
			while (lineMeasurer.getPosition() < paragraphEnd) {

				TextLayout layout =
						lineMeasurer.nextLayout(breakWidth);
				drawPosY += layout.getAscent();
				drawPosY += layout.getDescent() + layout.getLeading();

				// Overflow is checked after each line, so measuring stops at the first line that
				// passes the bottom.
				if (drawPosY > textRectangle.height) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Metoda przelicza wspó³rzêdne na ekranie przy oryginalnych zmiennych
	 * zmienionymi przez iText.
	 */
	private void setITextGfxRectange() {

		// Pobierz rectangle
		RectangleWrapper gfxArea = gfxInfo.getGfxArea();

		// Pobieramy dane strony dokumentu
		PdfPageData pageData = getPdfPageData();

		// Najpierw na podstawie rotacji sprawdzamy kilka rzeczy
		int rotation = getRotation360(pageData.getRotation(getlastPageDecoded()));
		int mediaBoxHeight;
		// For the last decoded page rotated by 90 or 270 degrees, the displayed height is the
		// media box width, so that side is used to flip the y axis.
		if (rotation == 90 || rotation == 270) {

			mediaBoxHeight =
					pageData
							.getMediaBoxWidth(getlastPageDecoded());
		} else {

			mediaBoxHeight =
					pageData
							.getMediaBoxHeight(getlastPageDecoded());
		}

		// Both factors are 1, so document units are taken as PDF units here without rescaling.
		float scaleX = 1f;
		float scaleY = 1f;

		Point documentLeftTopPoint = gfxArea.getLeftTopPoint();
		Point documentRightBottomPoint = gfxArea.getRightBottomPoint();

		// Poprawiamy pozycję w zależności od rotacji i marginesu
		float mediaBoxLeft =
				pageData
						.getMediaBoxX(getlastPageDecoded()) +
						(documentLeftTopPoint.x * scaleX);
		// x keeps its direction and is only offset by the media box x origin.
		float mediaBoxRigth =
				pageData
						.getMediaBoxX(getlastPageDecoded()) +
						(documentRightBottomPoint.x * scaleX);
		// PDF y grows upward while document y grows downward, so y is flipped against the page
		// height and offset by the media box y origin. With height 842, origin 0 and the area
		// spanning y 100 to 200, top becomes 742 and bottom 642.
		float mediaBoxTop =
				mediaBoxHeight -
						(documentLeftTopPoint.y * scaleY) +
						pageData
								.getMediaBoxY(getlastPageDecoded());
		float mediaBoxBottom =
				mediaBoxHeight -
						(documentRightBottomPoint.y * scaleY) +
						pageData
								.getMediaBoxY(getlastPageDecoded());

		// These four values are what paintComponent reads to size the stamp.
		gfxInfo.setITextAreaLeft(mediaBoxLeft);
		gfxInfo.setITextAreaBottom(mediaBoxBottom);
		gfxInfo.setITextAreaRight(mediaBoxRigth);
		gfxInfo.setITextAreaTop(mediaBoxTop);
	}

	/**
	 * Metoda zwraca powierzchnię rysowania dokumentu PDF.
	 * 
	 * @return Obszar rysowania
	 */
	public Dimension getPdfCanvasSize() {

		// The component's own size, so the page offsets below follow the component width.
		return getSize();
	}

	/**
	 * Zwraca ekranowy punkt w którym znajduje siê lewy górny punkt dokumentu.
	 * 
	 * @return Ekranowy punkt w którym znajduje siê lewy górny punkt dokumentu
	 */
	public Point getDocumentLeftTopPoint() {

		Point result = null;

		if (getPdfCanvasSize() != null) {

			switch (DISPLAY_MODE) {
			case Centered:

				// In Centered mode the page is centred horizontally in the component and offset by
				// the insets. A getPdfCanvasSize width of 1000, getPDFWidth of 800 and getInsetW
				// of 10 give x 110, with y equal to getInsetH.
				int x =
						(getPdfCanvasSize().width - getPDFWidth()) /
								2 + getInsetW();

				int y = getInsetH();
				result = new Point(x, y);
				break;

			case Left_Aligned:

				x = getInsetW();
				y = getInsetH();
				result = new Point(x, y);
				break;
			}
		}

		return result;
	}

	/**
	 * Zwraca ekranowy punkt w którym znajduje siê prawy dolny punkt
	 * dokumentu.
	 * 
	 * @return Ekranowy punkt w którym znajduje siê prawy dolny punkt
	 *         dokumentu
	 */
	public Point getDocumentRightBottomPoint() {

		Point result = null;

		if (getPdfCanvasSize() != null) {

			switch (DISPLAY_MODE) {
			case Centered:

				// Mirrors the left-top formula, so the same numbers give x = 1000 - 100 - 10 =
				// 890. y is getPDFHeight less getInsetH.
				int x =
						getPdfCanvasSize().width -
								(getPdfCanvasSize().width - getPDFWidth()) /
								2 - getInsetW();
				int y = getPDFHeight() - (getInsetH());
				result = new Point(x, y);
				break;

			case Left_Aligned:

				x = getPDFWidth() - getInsetW();
				y = getPDFHeight() - (getInsetH());
				result = new Point(x, y);
				break;
			}
		}

		return result;
	}

	public Point getDocumentCenterPoint() {

		Point result = null;

		if (getPdfCanvasSize() != null) {

			switch (DISPLAY_MODE) {
			case Centered:

				// Centered takes the middle of the component width, not of the page span between
				// the insets.
				int x =
						getPdfCanvasSize().width / 2;
				int y = getPDFHeight() / 2;
				result = new Point(x, y);
				break;

			case Left_Aligned:

				x = getPDFWidth() / 2;
				y = getPDFHeight() / 2;
				result = new Point(x, y);
				break;
			}
		}

		return result;
	}

	/**
	 * Metoda konwertuj¹ca zadany ekranowy punkt w jednostkach dokumentu
	 * 
	 * @param screenPoint
	 *            Ekranowy punkt do przeliczenia
	 * @param scale
	 *            Wspó³czynnik skalowania dokumentu
	 * 
	 * @return Przelicza punkt ekranowy na punkt w jednostkach dokumentu
	 * 
	 * @throws IllegalArgumentException
	 *             Jeœli przekazana wartoœæ jest <code>null</code>.
	 */
	public Point convertScreen2document(Point screenPoint, float scale) {

		ParameterValidator.assertNotNull("screenPoint", screenPoint);

		Point documentLeftTop = getDocumentLeftTopPoint();

		// Removes the page offset and divides by scale, rounding to whole units: with left-top
		// (110,10) and scale 1.5, screen point (260,160) becomes (100,100). The left-top point is
		// recomputed on each call, so resizing the component between calls changes the result.
		int x = Math.round((screenPoint.x - documentLeftTop.x) / scale);
		int y = Math.round((screenPoint.y - documentLeftTop.y) / scale);

		return new Point(x, y);
	}

	public Point convertDocument2Screen(Point documentPoint, float scale) {

		ParameterValidator.assertNotNull("documentPoint", documentPoint);

		Point documentLeftTop = getDocumentLeftTopPoint();

		// Inverse of convertScreen2document: (100,100) at scale 1.5 with left-top (110,10) returns
		// (260,160). Rounding can make a round trip differ by one unit.
		int x = Math.round(documentPoint.x * scale) + documentLeftTop.x;
		int y = Math.round(documentPoint.y * scale) + documentLeftTop.y;

		return new Point(x, y);
	}

	public RectangleWrapper convertScreen2document(RectangleWrapper rectangle,
			float scale) {

		ParameterValidator.assertNotNull("rectangle", rectangle);

		Point p1 =
				convertScreen2document(rectangle.getLeftTopPoint(), scale);
		Point p2 =
				convertScreen2document(rectangle.getRightBottomPoint(),
						scale);

		// Only the left-top and right-bottom corners are converted and the rectangle is rebuilt
		// from them; the rectangle conversion below works the same way.
		return new RectangleWrapper(p1, p2);
	}

	public RectangleWrapper convertDocument2Screen(RectangleWrapper rectangle,
			float scale) {

		ParameterValidator.assertNotNull("rectangle", rectangle);

		Point p1 =
				convertDocument2Screen(rectangle.getLeftTopPoint(), scale);
		Point p2 =
				convertDocument2Screen(rectangle.getRightBottomPoint(),
						scale);

		return new RectangleWrapper(p1, p2);
	}

	public Dimension getDefaultAreaSize() {

		int areaWidth = 0;
		int areaHeight = 0;

		// Domyœlna szerokoœæ obszaru rysowania grafiki
		if (gfxOrientation == GfxOrientation.Horizontal) {

			// Converts centimetres to screen pixels as cm times getDpi divided by 2.54, times the
			// scaling. At a dpi of 72 and scaling 1, Horizontal gives 142x71. Vertical halves the
			// centimetres for the width and doubles the result for the height, giving 71x142, so
			// the long side is the same in both orientations.
			areaWidth =
					Math.round((DEFAULT_AREA_CM * getDPIFactory().getDpi()) /
							2.54f * getScaling());
			areaHeight = Math.round(areaWidth / AREA_RATIO);
		} else {

			areaWidth =
					Math.round((DEFAULT_AREA_CM / AREA_RATIO * getDPIFactory().getDpi()) /
							2.54f * getScaling());
			areaHeight = Math.round(areaWidth * AREA_RATIO);
		}

		return new Dimension(areaWidth, areaHeight);
	}

	public Dimension getMinimumAreaSize() {

		int areaWidth = 0;
		int areaHeight = 0;

		// Minimalna szerokoœæ obszaru rysowania grafiki
		if (gfxOrientation == GfxOrientation.Horizontal) {

			// Same conversion with MIN_AREA_CM: at a dpi of 72 and scaling 1 this gives 99x50 for
			// Horizontal and 50x100 for Vertical.
			areaWidth =
					Math.round((MIN_AREA_CM * getDPIFactory().getDpi()) /
							2.54f * getScaling());
			areaHeight = Math.round(areaWidth / AREA_RATIO);
		} else {

			areaWidth =
					Math.round((MIN_AREA_CM / AREA_RATIO * getDPIFactory().getDpi()) /
							2.54f * getScaling());
			areaHeight = Math.round(areaWidth * AREA_RATIO);
		}

		return new Dimension(areaWidth, areaHeight);
	}

	/**
	 * Metoda zwraca powierzchnie 2*CORNER_SIZE x 2*CORNER_SIZE pikseli wokó³
	 * rogów przekazanego prostok¹ta.
	 * 
	 * @param rectangle
	 *            Prostok¹t do podzia³u
	 * 
	 * @return Powierzchnie wokó³ rogów prostok¹ta
	 * 
	 * @throws IllegalArgumentException
	 *             Jeœli przekazana wartoœæ jest <code>null</code>.
	 */
	private Map<GfxEditResizePoint, RectangleWrapper> getCorners(RectangleWrapper rectangle) {

		ParameterValidator.assertNotNull("rectangle", rectangle);

		// A TreeMap keyed by the enum iterates in declaration order: LeftTop, RightBottom,
		// LeftBottom, RightTop.
		Map<GfxEditResizePoint, RectangleWrapper> result =
				new TreeMap<>();

		Point pLT = rectangle.getLeftTopPoint();
		Point pRB = rectangle.getRightBottomPoint();
		Point pLB = rectangle.getLeftBottomPoint();
		Point pRT = rectangle.getRightTopPoint();

		// Each handle is a square centred on a corner, so a corner at (50,20) gives a handle from
		// (46,16) to (54,24).
		RectangleWrapper cornerLT =
				new RectangleWrapper(
						new Point(pLT.x - CORNER_SIZE, pLT.y - CORNER_SIZE),
						new Point(pLT.x + CORNER_SIZE, pLT.y + CORNER_SIZE));
		RectangleWrapper cornerRB =
				new RectangleWrapper(
						new Point(pRB.x - CORNER_SIZE, pRB.y - CORNER_SIZE),
						new Point(pRB.x + CORNER_SIZE, pRB.y + CORNER_SIZE));
		RectangleWrapper cornerLB =
				new RectangleWrapper(
						new Point(pLB.x - CORNER_SIZE, pLB.y - CORNER_SIZE),
						new Point(pLB.x + CORNER_SIZE, pLB.y + CORNER_SIZE));
		RectangleWrapper cornerRT =
				new RectangleWrapper(
						new Point(pRT.x - CORNER_SIZE, pRT.y - CORNER_SIZE),
						new Point(pRT.x + CORNER_SIZE, pRT.y + CORNER_SIZE));

		result.put(GfxEditResizePoint.LeftTop, cornerLT);
		result.put(GfxEditResizePoint.RightBottom, cornerRB);
		result.put(GfxEditResizePoint.LeftBottom, cornerLB);
		result.put(GfxEditResizePoint.RightTop, cornerRT);

		return result;
	}

	// ------------------------------------------------------------------
	// Private methods for verifying if graphics is not leaving allowed area
	// ------------------------------------------------------------------

	/**
	 * <p>
	 * Restricts the graphagic to be held within the limits of shown pdf
	 * document.
	 * </p>
	 */
	private void verifyGfxLocation() {

		// Works in screen pixels, where each edge outside the page shifts the area by the
		// overshoot while keeping its size. Left and top are corrected before right and bottom, so
		// an area larger than the page ends aligned to the right or bottom edge.
		RectangleWrapper gfxArea = gfxInfo.getGfxArea();
		if (gfxArea != null) {

			Point docLTPoint = getDocumentLeftTopPoint();
			Point docRBPoint = getDocumentRightBottomPoint();

			RectangleWrapper screenGfxArea =
					convertDocument2Screen(gfxInfo.getGfxArea(),
							getScaling());

			boolean moved = false;
			if (screenGfxArea.getLeftTopPoint().x < docLTPoint.x) {

				screenGfxArea.move(docLTPoint.x
						- screenGfxArea.getLeftTopPoint().x, 0);
				moved = true;
			}
			if (screenGfxArea.getLeftTopPoint().y < docLTPoint.y) {

				screenGfxArea.move(0, docLTPoint.y
						- screenGfxArea.getLeftTopPoint().y);
				moved = true;
			}
			if (screenGfxArea.getRightBottomPoint().x > docRBPoint.x) {

				screenGfxArea.move(docRBPoint.x
						- screenGfxArea.getRightBottomPoint().x, 0);
				moved = true;
			}
			if (screenGfxArea.getRightBottomPoint().y > docRBPoint.y) {

				screenGfxArea.move(0, docRBPoint.y
						- screenGfxArea.getRightBottomPoint().y);
				moved = true;
			}

			// The area is stored again only when a shift happened, after being converted back to
			// document units.
			if (moved) {

				gfxArea = convertScreen2document(screenGfxArea, getScaling());

				gfxInfo.setGfxArea(gfxArea,
						getDocumentLeftTopPoint(),
						getDocumentRightBottomPoint(), getScaling());
			}

			// Called for its side effect of refreshing the PDF-space rectangle in gfxInfo from the
			// final area.
			getGfxInfo();
		}
	}

}
