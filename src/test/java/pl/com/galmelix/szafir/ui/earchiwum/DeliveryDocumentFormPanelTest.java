package pl.com.galmelix.szafir.ui.earchiwum;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import pl.com.galmelix.szafir.earchiwum.FormDefinitionFactory;
import pl.com.galmelix.szafir.earchiwum.MetricsForm;
import pl.com.galmelix.szafir.earchiwum.NIPType;

/**
 * The delivery document's metadata form filled in as a user fills it, with a NIP of another type
 * than the first, and read back by the panel.
 */
class DeliveryDocumentFormPanelTest {

    @Test
    void theChosenNipTypeIsStoredWithTheNumber() throws Exception {
        // The program keeps its data under user.home, read once per JVM: the szafir tests' folder.
        System.setProperty("user.home", new File("target/test-home").getAbsolutePath());
        // The form's fields come from the DeliveryDocType definition, and the panel's text fields
        // fill them.
        MetricsForm form = new MetricsForm(FormDefinitionFactory.getFormDefinition("DeliveryDocType"));
        DeliveryDocumentFormPanel panel = new DeliveryDocumentFormPanel(form);
        text(panel, "deliveryNumberTextField").setText("WZ 12/2024");
        text(panel, "invNumberTextField").setText("FV 7/2024");
        text(panel, "invRecipientTextField").setText("Firma");
        // The NIP is free text here. It must come back exactly as typed, prefix included.
        text(panel, "nipTextField").setText("US 123456789");
        text(panel, "emailTextField").setText("biuro@example.com");
        ((JComboBox) field(panel, "nipTypeComboBox")).setSelectedItem(NIPType.Other);

        // getResult reads the panel into a form. The NIP type is stored as the NIP field's "type"
        // attribute, by enum name.
        MetricsForm result = panel.getResult();
        assertEquals("US 123456789", result.getField("NIP").getValue());
        assertEquals(NIPType.Other.name(), result.getField("NIP").getAttributeMap().get("type"));
        // A new panel built from the result must show Other again. The type must survive the round
        // trip and not fall back to the list's first entry.
        assertEquals(NIPType.Other, ((JComboBox) field(new DeliveryDocumentFormPanel(result), "nipTypeComboBox")).getSelectedItem());
    }

    private static JTextComponent text(DeliveryDocumentFormPanel panel, String name) throws ReflectiveOperationException {
        return (JTextComponent) field(panel, name);
    }

    /**
     * Reads a private field of the panel by name. If the field is renamed, this fails with
     * NoSuchFieldException.
     */
    private static Object field(DeliveryDocumentFormPanel panel, String name) throws ReflectiveOperationException {
        Field field = DeliveryDocumentFormPanel.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(panel);
    }
}
