package pl.com.galmelix.szafir.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Układanie komponentów kontenera z {@link SpringLayout} w siatkę.
 */
public class SpringUtilities {

    private SpringUtilities() {
    }

    /**
     * Układa pierwsze rows*cols komponentów w siatkę, w której każda kolumna ma szerokość
     * najszerszego komponentu kolumny, a każdy wiersz wysokość najwyższego komponentu wiersza.
     *
     * @param parent kontener z układem SpringLayout
     * @param initialX odstęp od lewej krawędzi
     * @param initialY odstęp od górnej krawędzi
     * @param xPad odstęp między kolumnami
     * @param yPad odstęp między wierszami
     */
    public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
            int yPad) {
        // The parent must use SpringLayout, otherwise this cast throws ClassCastException.
        SpringLayout layout = (SpringLayout) parent.getLayout();

        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                // All widths in a column are compared before any is replaced, so the maximum comes
                // from the components' own widths.
                width = Spring.max(width, getConstraints(r, c, parent, cols).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints constraints = getConstraints(r, c, parent, cols);
                constraints.setX(x);
                constraints.setWidth(width);
            }
            // The next column starts after this column's width plus xPad. Widths 50 and 80 with
            // initialX 5 and xPad 10 give x = 5, 65, then 155.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }

        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, getConstraints(r, c, parent, cols).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints constraints = getConstraints(r, c, parent, cols);
                constraints.setY(y);
                constraints.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }

        SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
        // The parent's size includes the trailing pad after the last row and column (155 in the
        // width example above).
        parentConstraints.setConstraint(SpringLayout.SOUTH, y);
        parentConstraints.setConstraint(SpringLayout.EAST, x);
    }

    private static SpringLayout.Constraints getConstraints(int row, int col, Container parent, int cols) {
        SpringLayout layout = (SpringLayout) parent.getLayout();
        // Components are taken in row-major order. The container needs at least rows*cols
        // components, otherwise getComponent throws.
        Component c = parent.getComponent(row * cols + col);
        return layout.getConstraints(c);
    }
}
