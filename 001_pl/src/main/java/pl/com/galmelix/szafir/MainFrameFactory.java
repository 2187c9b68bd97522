/*
 * Keeps the single main application frame together with the frame type it is built from. Changing
 * the type drops the cached frame, so the next getMainFrame call builds a new one.
 */
package pl.com.galmelix.szafir;

public class MainFrameFactory {

	public final static int CLASSIC_FRAME_TYPE = 0;
	public final static int MODERN_FRAME_TYPE = 1;
	private static AbstractApplicationFrame instance = null;
	private static int frameType = MODERN_FRAME_TYPE;

	private MainFrameFactory() {
	}

	/**
	 * Only MODERN_FRAME_TYPE builds a frame; for any other type the instance stays null and null
	 * is returned.
	 */
	public synchronized static AbstractApplicationFrame getMainFrame() {
		if (instance == null) {
			switch (frameType) {
				case MODERN_FRAME_TYPE:
					instance = new ApplicationModernFrame(new ApplicationFrameActionExecutor());
					break;
				default:
					break;
			}
		}
		return instance;
	}

	/**
	 * Clears only the reference; the window itself is not closed here.
	 */
	public static void disposeMainFrame() {
		instance = null;
	}

	static void setMainFrameType(int type) {
		frameType = type;
		instance = null;
	}

	static void switchMainFrameType() {
		if (frameType == CLASSIC_FRAME_TYPE) {
			frameType = MODERN_FRAME_TYPE;
		} else {
			frameType = CLASSIC_FRAME_TYPE;
		}
		instance = null;
	}

	static int getMainFrameType() {
		return frameType;
	}
}
