/*
 * Shows a centred splash image and, when a second image is set, animates a transition from the
 * first image to the second before closing. splash() sizes and centres the frame, waits for both
 * images through a MediaTracker, then creates the inner SplashWindow, which is owned by the frame
 * and shown at once. The window's paint runs the chosen transition straight onto its Graphics and
 * sets the shared paintEnd flag. splash() polls that flag, waits interval ms more, and then
 * disposes the window and the frame. Most transitions copy both images into RGB buffers and move
 * target pixels into a working buffer step by step, redrawing it after every few rows, columns or
 * points.
 */
package pl.com.galmelix.szafir.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.swing.JFrame;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;

public class SplashScreen2 extends JFrame {

    /**
     * Codes are grouped by kind: 0 to 8 are wipes, 16 to 18 are scaling, 32 and 33 are line
     * effects, 48 is random pixels and 64 is a colour fade. No code is 2, and any value without a
     * case in paint, 2 included, skips the animation and shows the end image at once.
     */
    public static final int TT_TOP_BOTTOM = 0; // Z gory do dolu.
    public static final int TT_BOTTOM_TOP = 1; // Z dolu do gory.
    public static final int TT_LEFT_RIGHT = 3; // Z lewej do prawej.
    public static final int TT_RIGHT_LEFT = 4; // Z prawej do lewej.
    public static final int TT_VERTICAL_CENTER = 5; // Od gory i dolu do srodka.
    public static final int TT_CENTER_VERTICAL = 6; // Od srodka do gory i dolu.
    public static final int TT_HORIZONTAL_CENTER = 7; // Od lewej i prawej do srodka.
    public static final int TT_CENTER_HORIZONTAL = 8; // Od srodka do lewej i prawej.
    public static final int TT_SCALE = 16; // Od srodka do poza ekran.
    public static final int TT_SCALE_VERTICAL = 17; // Od srodka poza ekran (pionowo).
    public static final int TT_SCALE_HORIZONTAL = 18; // Od srodka poza ekran (poziomo).
    public static final int TT_LINE_1 = 32; // Line 1.
    public static final int TT_LINE_2 = 33; // Line 2.
    public static final int TT_PIXEL_RANDOM = 48; // Losowe piksele.
    public static final int TT_COLOR_1 = 64; // Plynna zmiana kolorow.

	private static final long serialVersionUID = 4186325335650960622L;

	/**
	 * With a null observer, getWidth and getHeight return -1 while the size is still unknown, so
	 * the sizes read here only make sense for images that are already loaded.
	 */
	private static final ImageObserver NO_OBSERVER = null;
	
	/**
	 * These serve as MediaTracker ids and are also compared with SplashWindow.imageIndex, where 0
	 * means the first paint.
	 */
	private static final int IMAGE_START_ID = 0;
	private static final int IMAGE_END_ID = 1;

    private Image imageStart = null; // Obraz poczatkowy.
    private Image imageEnd = null; // Obraz koncowy.
	private int transformType = 0; // Sposob zmiany obrazow.
	private int interval = 0; // Czas oczekiwania (w ms)
	
	/**
	 * Written by SplashWindow.paint and polled by splash(); it is the only signal that the
	 * transition has finished.
	 */
	private boolean paintEnd = false;
    
    private MediaTracker fMediaTracker = null;


	/**
	 * Only a start image is set here: imageEnd stays null, so paint draws this image without a
	 * transition, and transformType keeps 0.
	 */
	public SplashScreen2(Image image, int interval) {
		super();
        ParameterValidator.assertNotNull("image", image);
        ParameterValidator.assertUnnegativeNumber("interval", interval);
		
		this.imageStart = image;
		this.interval = interval;
	}

	/**
	 * transformType is not checked, so an unknown value just gives no animation.
	 */
	public SplashScreen2(Image imageStart, Image imageEnd, int transformType, int interval) {
		super();
        ParameterValidator.assertNotNull("imageStart", imageStart);
        ParameterValidator.assertNotNull("imageEnd", imageEnd);
        ParameterValidator.assertUnnegativeNumber("interval", interval);
		
		this.imageStart = imageStart;
		this.imageEnd = imageEnd;
		this.transformType = transformType;
		this.interval = interval;
	}

	/**
	 * The start image is a screen capture of the area the end image will cover, so the transition
	 * begins from whatever is on the desktop there.
	 */
	public SplashScreen2(Image imageEnd, int transformType, int interval) {
		super();
        ParameterValidator.assertNotNull("imageEnd", imageEnd);
        ParameterValidator.assertUnnegativeNumber("interval", interval);
		
		this.imageEnd = imageEnd;
		this.transformType = transformType;
		this.interval = interval;
		
		try {
			// Skopiowanie obrazu ekranu.
			Dimension screenSize = (Toolkit.getDefaultToolkit()).getScreenSize();
			// Creating a Robot can throw, for example in a headless environment; the exception is
			// printed and the constructor returns normally.
			Robot robot = new Robot();
			// The rectangle matches the spot where SplashWindow centres itself. On a 1920x1080
			// screen with a 400x300 image it starts at ((1920-400)/2, (1080-300)/2) = (760, 390)
			// and is 400x300.
			imageStart = robot.createScreenCapture(new Rectangle(
						(screenSize.width-imageEnd.getWidth(NO_OBSERVER))/2, 
				    	(screenSize.height-imageEnd.getHeight(NO_OBSERVER))/2, 
				    	imageEnd.getWidth(NO_OBSERVER),
				    	imageEnd.getHeight(NO_OBSERVER)
					));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Blocks the caller until the transition and the interval are over. It must run off the event
     * dispatch thread, because it busy-waits for paintEnd and only paint, which runs on that
     * thread, sets the flag.
     */
    public void splash() {
        fMediaTracker = new MediaTracker(this);
        // splash() never makes the frame visible; the frame only sizes itself and owns
        // SplashWindow.
        setSize(imageStart.getWidth(NO_OBSERVER), imageStart.getHeight(NO_OBSERVER));
        
        // Umieszczenie okna na srodku ekranu.
        Dimension screenDimension = (Toolkit.getDefaultToolkit()).getScreenSize();
        // getBounds now holds the size set just above, so the frame is centred. For example, a
        // 400x300 frame on a 1920x1080 screen goes to (760, 390).
        Rectangle windowDimension = getBounds();
        setLocation((screenDimension.width - windowDimension.width) / 2,
                    (screenDimension.height - windowDimension.height) / 2);

        // Ladowanie obrazow.
        fMediaTracker.addImage(imageStart, IMAGE_START_ID);
        try {
            // Blocks until the image has loaded or failed. Being interrupted is only reported, and
            // loading goes on to the next image.
            fMediaTracker.waitForID(IMAGE_START_ID);
        } catch (InterruptedException e) {
            System.out.println("Cannot track image load.");
        }

        fMediaTracker.addImage(imageEnd, IMAGE_END_ID);
        try {
            fMediaTracker.waitForID(IMAGE_END_ID);
        } catch (InterruptedException e) {
            System.out.println("Cannot track image load.");
        }

        // Zmontowanie okna.
        SplashWindow sw = new SplashWindow(this, imageStart, imageEnd, transformType);
        
        // Checks every 10 ms. paint's finally block sets the flag even if a transition throws, so
        // this loop ends whenever paint completes.
        while (!paintEnd) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }

        try {
            // Keeps the final image on screen for interval ms; 0 closes it right away.
            Thread.sleep(interval);
        } catch (InterruptedException e) {
        }
        
        // Zamkniecie okna.
        sw.dispose();
        // Zniszczenie obiektu farmu (splasha).
        dispose();
    }

    /**
     * Wewnetrzna klasa obslugujaca zawartosc splash screena.
     */
    private class SplashWindow
            extends Window {
		
		private static final long serialVersionUID = 6956468323044736897L;
		
		private Image imageStart = null; // Obraz poczatkowy.
	    private Image imageEnd = null; // Obraz koncowy.
		private int transformType = 0; // Sposob zmiany obrazow.
		/**
		 * Counts paint calls, so only the first call animates and any later repaint, for example
		 * after the window was covered, just draws imageEnd.
		 */
		private int imageIndex = 0; // Obraz indeks obrazu (0-start, 1-end).


        /**
         * Konstruktor klasy.
         *
         * @param aParent Okno rodzica.
         */
		public SplashWindow(Frame aParent, Image imageStart, Image imageEnd, int transformType) {
            // Owned by the frame from splash(), which is disposed right after this window.
            super(aParent);

            this.imageStart = imageStart;
            this.imageEnd = imageEnd;
            this.transformType = transformType;         
            
            // Okresleinie wielkosci okna.
            setSize(this.imageStart.getWidth(NO_OBSERVER), this.imageStart.getHeight(NO_OBSERVER));

            // Umieszczenie okna na srodku ekranu.
            Dimension screenDimension = (Toolkit.getDefaultToolkit()).getScreenSize();
            Rectangle windowDimension = getBounds();
            setLocation((screenDimension.width - windowDimension.width) / 2,
                        (screenDimension.height - windowDimension.height) / 2);

            // Showing the window from the constructor triggers paint, so the fields above must be
            // set before this call.
            setVisible(true);
        }

        /**
         * Metoda zajmuje sie rysowaniem obrazu.
         *
         * @param graphics Obiekt graficzny.
         */
        @Override
        public void paint(Graphics graphics) {
        	// The whole transition runs inside this one paint call, with short sleeps between
        	// redraws, so the event thread is busy until it is done.
        	try {
	        	Timer timer = new Timer();
	        	timer.start();
	            if (imageIndex == SplashScreen2.IMAGE_START_ID) {
	                graphics.drawImage(imageStart, 0, 0, this);
	                if ( imageEnd != null ) {
		                switch (transformType) {
		                	case TT_TOP_BOTTOM:
		                	case TT_BOTTOM_TOP:
		                		// The boolean picks the direction: true sweeps downward, false
		                		// sweeps upward.
		                		transformTopBottom(graphics, (transformType==TT_TOP_BOTTOM));
		                		break;
		                        
		                	case TT_LEFT_RIGHT:
		                	case TT_RIGHT_LEFT:
		                		transformLeftRight(graphics, (transformType==TT_LEFT_RIGHT));
		                        break;
		                        
		                	case TT_CENTER_VERTICAL:
		                		transformCenterVertical(graphics);
		                		break;
		                        
		                	case TT_VERTICAL_CENTER:
		                		transformVerticalCenter(graphics);
		                        break;
		                        
		                	case TT_CENTER_HORIZONTAL:
		                		transformCenterHorizontal(graphics);
		                		break;
		                        
		                	case TT_HORIZONTAL_CENTER:
		                		transformHorizontalCenter(graphics);
		                        break;

		                	case TT_SCALE:
		                		transformScale(graphics);
		                        break;

		                	case TT_SCALE_VERTICAL:
		                		transformScaleVertical(graphics);
		                        break;

		                	case TT_SCALE_HORIZONTAL:
		                		transformScaleHorizontal(graphics);
		                        break;
	
		                	case TT_LINE_1:
		                		transformLine1(graphics);
		                        break;

		                	case TT_LINE_2:
		                		transformLine2(graphics);
		                        break;
	
		                	case TT_PIXEL_RANDOM:
		                		transformPixelRandom(graphics);
		                        break;
	
		                	case TT_COLOR_1:
		                		transformColor1(graphics);
		                        break;
	
		                }
		                // Drawing the full end image covers the pixels some transitions leave out,
		                // such as row 0 in transformCenterVertical or the last column of an odd
		                // width in transformPixelRandom. It also covers codes that match no case.
		                graphics.drawImage(imageEnd, 0, 0, this);
		                paintEnd = true;
	                }
	            } else {
	                graphics.drawImage(imageEnd, 0, 0, this);
	            }
	            // Moves the index past IMAGE_START_ID so later paints take the else branch.
	            imageIndex++;
	            // Wywolanie konczace.
	            paintEnd = true;
				timer.stop();
        	} finally {
        		// Runs even when a transition throws, so splash() is never left polling forever.
        		paintEnd = true;
        	}
        }
        
        /**
         * Copies whole rows of the target into the working buffer and redraws after every fourth
         * row (y = 0, 4, 8 ...). A 300-pixel-high image gives 75 redraws. For the upward sweep
         * each row index is mirrored to height-y-1.
         */
        private void transformTopBottom(Graphics graphics, boolean top2bottom) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if ( top2bottom ) {
						image.setRGB(x, y, imageTarget.getRGB(x, y));
					} else {
						image.setRGB(x, height-y-1, imageTarget.getRGB(x, height-y-1));
					}
				}
				if ( y%4==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Closes in from both edges, copying rows y and height-y-1 together. With an odd height
         * such as 301 the loop covers rows 0 to 149 and 151 to 300, so middle row 150 is left for
         * paint's final draw.
         */
        private void transformVerticalCenter(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int y = 0; y < height/2; y++) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, y, imageTarget.getRGB(x, y));
					image.setRGB(x, height-y-1, imageTarget.getRGB(x, height-y-1));
				}
				if ( y%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Opens from the middle row sy outward. With height 300, y runs to 149, so rows 1 to 299
         * are copied and row 0 is left for paint's final draw.
         */
        private void transformCenterVertical(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			int sy = height/2; // y srodka obrazka.
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int y = 0; y < height/2; y++) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, sy-y, imageTarget.getRGB(x, sy-y));
					image.setRGB(x, sy+y, imageTarget.getRGB(x, sy+y));
				}
				if ( y%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Works column by column like transformTopBottom works row by row, redrawing after every
         * fourth column with a longer 5 ms pause.
         */
        private void transformLeftRight(Graphics graphics, boolean left2right) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					if ( left2right ) {
						image.setRGB(x, y, imageTarget.getRGB(x, y));
					} else {
						image.setRGB(width-x-1, y, imageTarget.getRGB(width-x-1, y));
					}
				}
				if ( x%4==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(5);
				}
			}
        }
        
        /**
         * Closes in from the left and right edges, copying columns x and width-x-1 together and
         * redrawing every second step.
         */
        private void transformHorizontalCenter(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int x = 0; x < width/2; x++) {
				for (int y = 0; y < height; y++) {
					image.setRGB(x, y, imageTarget.getRGB(x, y));
					image.setRGB(width-x-1, y, imageTarget.getRGB(width-x-1, y));
				}
				if ( x%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Opens outward from the middle column sx. Column 0 is never reached, because sx-x stops
         * at 1 for even widths, and paint's final draw covers it.
         */
        private void transformCenterHorizontal(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			int sx = width/2; // x srodka obrazka.
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			for (int x = 0; x < width/2; x++) {
				for (int y = 0; y < height; y++) {
					image.setRGB(sx-x, y, imageTarget.getRGB(sx-x, y));
					image.setRGB(sx+x, y, imageTarget.getRGB(sx+x, y));
				}
				if ( x%4==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Draws imageEnd scaled into a centred rectangle that grows each step; no buffer is used,
         * because each larger draw covers the one before. The half-width dx follows the image's
         * aspect ratio. For a 400x300 image and i=60, dx=(int)(400.0/300*60)=80, so the image is
         * drawn at (120, 90) with size 160x120.
         */
        private void transformScale(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			int dx;
			
			for (int i = 1; i < height/2; i++) {
				dx = (int)(width*1d/height*i); 
				graphics.drawImage(imageEnd, width/2-dx, height/2-i, dx*2, i*2, this);
				sleep(2);
			}
        }
        
        /**
         * Same growth as transformScale, but only the height grows; every step uses the full
         * width.
         */
        private void transformScaleVertical(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			for (int i = 1; i < height/2; i++) {
				graphics.drawImage(imageEnd, 0, height/2-i, width, i*2, this);
				sleep(2);
			}
        }
        
        /**
         * Same growth as transformScale, but only the width grows; every step uses the full
         * height.
         */
        private void transformScaleHorizontal(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			for (int i = 1; i < width/2; i++) {
				graphics.drawImage(imageEnd, width/2-i, 0, i*2, height, this);
				sleep(2);
			}
        }
        
        private void transformPixelRandom(Graphics graphics) {
        	// Krok (co ile pikseli).
        	int step = 2;
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			// Holds one grid point per 2x2 block. A 400x300 image gives 200*150 = 30000 points,
			// which at 512 per batch means 59 redraws.
			ArrayList<Point> pointList = new ArrayList<Point>();
			for (int x = 0; x < width/step; x++) {
				for (int y = 0; y < height/step; y++) {
					pointList.add(new Point(x*step, y*step));
				}
			}
			
			int pointIndex;
			Point p;
			int x, y;

			while ( pointList.size() > 0 ) {
				// Liczba punktow zmienianych przed kolejnym odrysowaniem.
				for (int i = 0; i < 512; i++) {
					if ( pointList.size() > 0 ) {
						// Losowanie pozycji punktu.
						pointIndex = (int)(Math.random()*pointList.size());
						p = pointList.remove(pointIndex);
						// Ustawienie piksela.
						x = (int)p.getX();
						y = (int)p.getY();
						image.setRGB(x, y, imageTarget.getRGB(x, y));
						// The bounds check keeps x+1 and y+1 inside the image. Points in column 0
						// or row 0 fill only themselves, and paint's final draw covers the rest of
						// their blocks.
						if ( x < width - 1 && y < height - 1 && x > 0 && y > 0 ) {
							image.setRGB(x+1, y, imageTarget.getRGB(x+1, y));
							image.setRGB(x, y+1, imageTarget.getRGB(x, y+1));
							image.setRGB(x+1, y+1, imageTarget.getRGB(x+1, y+1));
						}
					}
				}
				graphics.drawImage(image, 0, 0, this);
				sleep(1);
			}
        }
        
        /**
         * First grows a 2-pixel horizontal line outward from the centre, redrawing every step,
         * then opens the rest of the rows from that line as transformCenterVertical does.
         */
        private void transformLine1(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			int sx = width/2;
			int sy = height/2;
			
			for (int x = 0; x < width/2; x++) {
				image.setRGB(sx+x, sy, imageTarget.getRGB(sx+x, sy));
				image.setRGB(sx+x, sy+1, imageTarget.getRGB(sx+x, sy+1));
				
				image.setRGB(sx-x, sy, imageTarget.getRGB(sx-x, sy));
				image.setRGB(sx-x, sy+1, imageTarget.getRGB(sx-x, sy+1));
				
				graphics.drawImage(image, 0, 0, this);
				sleep(1);
			}
			for (int y = 0; y < height/2; y++) {
				for (int x = 0; x < width; x++) {
					image.setRGB(x, sy-y, imageTarget.getRGB(x, sy-y));
					image.setRGB(x, sy+y, imageTarget.getRGB(x, sy+y));
				}
				if ( y%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Traces a frame in five phases: the bottom edge from the centre outward, then both sides
         * upward, then the top edge inward, then a centre line downward. Last, full columns spread
         * outward from the centre. Each line is two pixels thick.
         */
        private void transformLine2(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);
			
			int sx = width/2;
			int sy = height/2;

			for (int x = 0; x < width/2; x++) {
				// Od srodka w lewo/prawo, dolna linia.
				image.setRGB(sx+x, height-1, imageTarget.getRGB(sx+x, height-1));
				image.setRGB(sx-x, height-1, imageTarget.getRGB(sx-x, height-1));
				image.setRGB(sx+x, height-2, imageTarget.getRGB(sx+x, height-2));
				image.setRGB(sx-x, height-2, imageTarget.getRGB(sx-x, height-2));
				if ( x%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
			for (int y = height-1; y >= 0; y--) {
				// Od dolu do gory, lewa i prawa linia.
				image.setRGB(0, y, imageTarget.getRGB(0, y));
				image.setRGB(1, y, imageTarget.getRGB(1, y));
				image.setRGB(width-1, y, imageTarget.getRGB(width-1, y));
				image.setRGB(width-2, y, imageTarget.getRGB(width-2, y));
				
				if ( y%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
			// Starting at (width-1)/2 keeps sx+x inside the image. For width 400 it starts at 199,
			// giving columns 399 and 1; for width 401 it starts at 200, giving columns 400 and 0.
			for (int x = (width-1)/2; x >= 0; x--) {
				// Od bokow do srodka, gorna linia.
				image.setRGB(sx+x, 0, imageTarget.getRGB(sx+x, 0));
				image.setRGB(sx-x, 0, imageTarget.getRGB(sx-x, 0));
				image.setRGB(sx+x, 1, imageTarget.getRGB(sx+x, 1));
				image.setRGB(sx-x, 1, imageTarget.getRGB(sx-x, 1));
				
				if ( x%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
			for (int y = 0; y < height; y++) {
				// Od gory do dolu, srodkowa linia.
				image.setRGB(sx, y, imageTarget.getRGB(sx, y));
				image.setRGB(sx+1, y, imageTarget.getRGB(sx+1, y));
				
				if ( y%2==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}

			for (int x = 0; x < width/2; x++) {
				// Od srodka w lewo/prawo.
				for (int y = 0; y < height; y++) {
					image.setRGB(sx-x, y, imageTarget.getRGB(sx-x, y));
					image.setRGB(sx+x, y, imageTarget.getRGB(sx+x, y));
				}
				
				if ( x%3==0 ) {
					graphics.drawImage(image, 0, 0, this);
					sleep(1);
				}
			}
        }
        
        /**
         * Metoda zmienia kolory pikseli z koloru obrazu poczatkowego do koloru obrazu docelowego w przeciagu okreslonej liczby krokow.
    	 */
        @SuppressWarnings("unused")
		private void transformColor1(Graphics graphics) {
			int width = imageStart.getWidth(NO_OBSERVER);
			int height = imageStart.getHeight(NO_OBSERVER);
			
			BufferedImage image = this.createBufferedImage(imageStart);
			BufferedImage imageSource = this.createBufferedImage(imageStart);
			BufferedImage imageTarget = this.createBufferedImage(imageEnd);

			// Shows the start image before the fade begins.
			graphics.drawImage(image, 0, 0, this);

			// Each channel moves by a fixed amount dc per step. A red of 10 fading to 250 gets dc
			// = 15, so it reads 25 after step 1 and 250 after step 16. Two width*height*3 double
			// arrays are kept, about 2.9 MB each for a 400x300 image.
			int stepCount = 16; // Liczba krokow.
			double rgb[][][] = new double[width][height][3];
			double dc[][][] = new double[width][height][3];
			int sourceRGB, targetRGB;
			Color sourceColor;
			Color targetColor;

			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Both buffers are TYPE_INT_RGB, and new Color(int) ignores the alpha byte, so
					// only red, green and blue are blended.
					sourceRGB = imageSource.getRGB(x, y);
					targetRGB = imageTarget.getRGB(x, y);
					
					sourceColor = new Color(sourceRGB);
					targetColor = new Color(targetRGB);

					// Ustawienie pkt koloru poczatkowego.
					rgb[x][y][0] = sourceColor.getRed();
					rgb[x][y][1] = sourceColor.getGreen();
					rgb[x][y][2] = sourceColor.getBlue();
					
					// Ustawienie odchylenia koloru.
					dc[x][y][0] = (double)(targetColor.getRed()-sourceColor.getRed()) / stepCount;
					dc[x][y][1] = (double)(targetColor.getGreen()-sourceColor.getGreen()) / stepCount;
					dc[x][y][2] = (double)(targetColor.getBlue()-sourceColor.getBlue()) / stepCount;
				}
			}
			
			Color color;
			for (int i = 0; i < stepCount; i++) {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						rgb[x][y][0] += dc[x][y][0];
						rgb[x][y][1] += dc[x][y][1];
						rgb[x][y][2] += dc[x][y][2];
						
						// Each channel stays between its source and target values. The int cast
						// truncates toward zero, so small floating overshoots still fall within 0
						// to 255, the range Color requires.
						color = new Color((int)rgb[x][y][0], (int)rgb[x][y][1], (int)rgb[x][y][2]);
						
						image.setRGB(x, y, color.getRGB());
					}
				}
				graphics.drawImage(image, 0, 0, this);
				sleep(1);
			}
        }
        
        /**
         * Copies an image into a new TYPE_INT_RGB buffer of the same size, dropping alpha. The
         * transitions call setRGB on this copy, so the source Image is not changed. The size is
         * read with no observer, so the image must already be loaded, as splash() ensures through
         * the MediaTracker.
         */
        private BufferedImage createBufferedImage(Image image ) {
        	BufferedImage result = new BufferedImage(
        					image.getWidth(NO_OBSERVER),
        					image.getHeight(NO_OBSERVER),
        					BufferedImage.TYPE_INT_RGB);
        	
        	Graphics2D graph2D = result.createGraphics();
        	graph2D.drawImage(image, null, NO_OBSERVER);
        	
        	return result;
        }
        
        /**
         * Pauses a transition step for the given number of ms. An interrupt is printed and the
         * transition goes on.
         */
        private void sleep(int interval){
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				System.out.println(e);
			}
        }

    }

}
