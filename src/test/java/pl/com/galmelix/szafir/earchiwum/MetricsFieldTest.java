package pl.com.galmelix.szafir.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * A field of a filled-in e-archive metadata form and the component the form shows for it.
 */
class MetricsFieldTest {

    @Test
    void askingForTheComponentAgainKeepsTheUsersEdit() {
        MetricsField field = new MetricsField(new MetricsFieldDefinition("Description"));
        field.setValue("stored");
        ((JTextField) field.getComponent()).setText("typed by the user");

        // the form lays itself out again before the values are read back
        field.getComponent();
        field.updateValue();

        assertEquals("typed by the user", field.getValue());
    }
}
