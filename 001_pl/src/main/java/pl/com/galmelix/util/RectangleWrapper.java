package pl.com.galmelix.util;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A rectangle given by one corner and a size (negative sizes reach left/up from the corner) or by
 * two opposite corners; kept normalized, so the left-top corner has the smallest coordinates and
 * width and height are never negative.
 */
public class RectangleWrapper {

	private final Rectangle rectangle;

	public RectangleWrapper(Point corner, int width, int height) {
		// A negative size reaches back from the corner. Corner x 10 with width -4 gives the
		// corners 10 and 6, and so x 6 and width 4.
		this(corner, new Point(corner.x + width, corner.y + height));
	}

	public RectangleWrapper(Point corner1, Point corner2) {
		int x = Math.min(corner1.x, corner2.x);
		int y = Math.min(corner1.y, corner2.y);
		// Smallest coordinates and absolute differences keep the rectangle normalized, whichever
		// corners are given.
		rectangle = new Rectangle(x, y, Math.abs(corner2.x - corner1.x), Math.abs(corner2.y - corner1.y));
	}

	public int getWidth() {
		return rectangle.width;
	}

	public int getHeight() {
		return rectangle.height;
	}

	public Dimension getSize() {
		return rectangle.getSize();
	}

	/** Changes the size, keeping the left-top corner. */
	public void setSize(Dimension size) {
		rectangle.setSize(size);
	}

	public Point getLeftTopPoint() {
		// The corner getters return new points, so changing one does not move the rectangle.
		return new Point(rectangle.x, rectangle.y);
	}

	public Point getRightTopPoint() {
		return new Point(rectangle.x + rectangle.width, rectangle.y);
	}

	public Point getLeftBottomPoint() {
		return new Point(rectangle.x, rectangle.y + rectangle.height);
	}

	public Point getRightBottomPoint() {
		return new Point(rectangle.x + rectangle.width, rectangle.y + rectangle.height);
	}

	/** Shifts the rectangle by (dx, dy). */
	public void move(int dx, int dy) {
		rectangle.translate(dx, dy);
	}

	/** Moves the left-top corner by (dx, dy); the right-bottom corner stays. */
	public void moveLeftTopPoint(int dx, int dy) {
		// The size shrinks by the same amount the corner moves, so the right-bottom corner stays.
		// For x 10, width 20 and dx 5 this gives x 15 and width 15, with the right edge still at
		// 30.
		rectangle.setBounds(rectangle.x + dx, rectangle.y + dy, rectangle.width - dx, rectangle.height - dy);
	}

	/** Moves the right-bottom corner by (dx, dy); the left-top corner stays. */
	public void moveRightBottomPoint(int dx, int dy) {
		// Only the size grows, so the left-top corner stays.
		rectangle.setSize(rectangle.width + dx, rectangle.height + dy);
	}

	/** A copy as an AWT rectangle. */
	public Rectangle toAWTRectangle() {
		// A copy, so changes to it never reach this rectangle.
		return new Rectangle(rectangle);
	}

	/** True when the point lies inside or on the edge. */
	public boolean contains(Point point) {
		// Both far edges count as inside, unlike Rectangle.contains, which leaves out the right
		// and bottom edges.
		return point.x >= rectangle.x && point.x <= rectangle.x + rectangle.width
				&& point.y >= rectangle.y && point.y <= rectangle.y + rectangle.height;
	}

	public String toString() {
		return "[" + rectangle.x + "," + rectangle.y + " " + rectangle.width + "x" + rectangle.height + "]";
	}
}
