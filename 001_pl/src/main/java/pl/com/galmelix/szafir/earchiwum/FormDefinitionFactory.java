/*
 * Builds metadata form definitions for the e-archive by running an XSLT sheet, chosen by the
 * active language, over an XSD schema and parsing the resulting XML with SAX. The SAX callbacks
 * collect form elements, each with its nested field elements, into a list. Results are cached per
 * language as an array sorted by display name and as a map keyed by form name. getFormDefinition
 * reads the map and builds both first on a miss. The XSD and XSLT files are written to the config
 * folder from bundled resources when absent.
 */
package pl.com.galmelix.szafir.earchiwum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.PolishStringComparator;
import pl.com.galmelix.files.ExpiringCache;

/**
 * Tworzy definicję formularza metadanych na podstawie schematu XSD.
 */
public class FormDefinitionFactory extends DefaultHandler {

    /**
     * Shared by all callers; entries are keyed by kind and language name, so each language keeps
     * its own list and map.
     */
    private static ExpiringCache cache = new ExpiringCache(16);

    /**
     * Parse state of one handler instance: finished forms, the form being read and the field being
     * read; each parse uses a fresh instance.
     */
    private ArrayList<MetricsFormDefinition> result = new ArrayList<>();
    private MetricsFormDefinition form = null;
    private MetricsFieldDefinition field = null;

    private FormDefinitionFactory() {
    }

    /**
     * Zwraca tablicę definicji formularzy (MetricsFormDefinition) wynikającą ze
     * schematu XSD.
     */
    public static MetricsFormDefinition[] getFormDefinitionList()
            throws TransformerConfigurationException, ParserConfigurationException,
            SAXException, IOException, TransformerException {
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name();
        MetricsFormDefinition[] formList
                = (MetricsFormDefinition[]) cache.get("formList[" + lang + "]");
        // On a miss the whole chain runs: XSLT transform, optional debug dump, SAX parse, map
        // build, sort, and then both cache puts.
        if (formList == null) {
            String xml = getFormXMLDefinition(lang);
            // In debug mode the generated XML is saved under a timestamped name; any failure there
            // is printed and ignored so form loading continues.
            if (TechConfigManager.getInstance().isDebugMode()) {
                try {
                    String tempPath = ApplicationFolderManager.getInstance().getDebugPath();
                    FileUtil.saveTextFile(tempPath + "form-" + System.currentTimeMillis() + ".xml", xml, "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            FormDefinitionFactory analizer = new FormDefinitionFactory();
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // External general and parameter entities are turned off, so the parser pulls in no
            // external content while reading the generated XML.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), analizer);
            formList = analizer.getResult();
            // Form Map.
            Map<String, MetricsFormDefinition> formMap = new TreeMap<>();
            // The map is filled from the unsorted array, which does no harm since it is keyed by
            // name and holds the same objects.
            for (int i=0; (formList != null) && (i<formList.length); i++) {
                formMap.put(formList[i].getName(), formList[i]); }
            // Form Sort.
            Arrays.sort(formList, new Comparator() {
                // Sorts the array in place by display name using Polish character ordering. The
                // cached and returned array is this same instance, so all callers share it.
                PolishStringComparator comparator = new PolishStringComparator(PolishStringComparator.POLISH_CHARSET);
                @Override
                public int compare(Object o1, Object o2) {
                    MetricsFormDefinition f1 = (MetricsFormDefinition) o1;
                    MetricsFormDefinition f2 = (MetricsFormDefinition) o2;
                    return comparator.compare(f1.getDisplayName(), f2.getDisplayName());
                }
            });
            // Add to cache.
            cache.put("formList[" + lang + "]", formList);
            cache.put("formMap[" + lang + "]", formMap);
        }
        return formList;
    }

    /**
     * Zwraca definicję formularza wynikającą ze schematu XSD.
     */
    public static MetricsFormDefinition getFormDefinition(String name)
            throws TransformerConfigurationException, ParserConfigurationException,
            SAXException, IOException, TransformerException {
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name();
        // Relies on getFormDefinitionList to fill the map as a side effect; if the map is still
        // absent afterwards, null is returned instead of a lookup.
        Map<String, MetricsFormDefinition> formMap
                = (Map) cache.get("formMap[" + lang + "]");
        if (formMap == null) {
            getFormDefinitionList();
            formMap = (Map) cache.get("formMap[" + lang + "]");
            if (formMap == null) { return null; }
        }
        // An unknown name also yields null.
        return formMap.get(name);
    }

    /**
     * Zwraca sformatowaną definicję formularza w postaci XML wygenerowaną na
     * podstawie schematu XSD oraz arkusza transformacji XSLT.
     */
    private static String getFormXMLDefinition(String lang)
            throws TransformerConfigurationException, IOException, TransformerException {
        // The XSD is the transform input and the XSLT is the stylesheet, so the output is the
        // form-definition XML, decoded below as UTF-8.
        Source xsdSource = new StreamSource(getXSDFile());
        Source xsltSource = new StreamSource(getXSLTFile(lang));
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer(xsltSource);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(xsdSource, new StreamResult(out));
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Zwraca ścieżkę do pliki z definicją formularza metadanych.
     */
    public static File getXSDFile() throws IOException {
        String configPath = ApplicationFolderManager.getInstance().getConfigPath();
        File result = new File(configPath + "eArchiwum.xsd");
        // The bundled schema is extracted only when no file exists, so an edited copy in the
        // config folder takes precedence.
        if (!result.exists()) {
            byte[] xsd = ResourceManager.getBytesByRelativePath("eArchiwum.xsd");
            FileUtil.saveFile(result, xsd);
        }
        return result;
    }

    /**
     * Zwraca ścieżkę do pliki transformacji XSLT dla zadanego języka.
     */
    private static File getXSLTFile(String lang) throws IOException {
        String configPath = ApplicationFolderManager.getInstance().getConfigPath();
        File result;
        // Language matching ignores case, and every language other than "en" falls back to the
        // Polish sheet.
        if ("en".equalsIgnoreCase(lang)) {
            result = new File(configPath + "eArchiwum-en.xslt");
        } else {
            result = new File(configPath + "eArchiwum-pl.xslt");
        }
        // As with the XSD, an existing sheet on disk is kept and only a missing one is written
        // from resources.
        if (!result.exists()) {
            byte[] xslt;
            if ("en".equalsIgnoreCase(lang)) {
                xslt = ResourceManager.getBytesByRelativePath("eArchiwum-en.xslt");
            } else {
                xslt = ResourceManager.getBytesByRelativePath("eArchiwum-pl.xslt");
            }
            FileUtil.saveFile(result, xslt);
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////
    // SAX Event Handlers.
    //

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // Only form and field elements matter, and text and whitespace are ignored, so the result
        // is defined by these attributes alone.
        if ("form".equals(qName)) {
            String name = atts.getValue("name");
            String displayName = atts.getValue("displayName");
            form = new MetricsFormDefinition(name, displayName);
        } else if ("field".equals(qName)) {
            String name = atts.getValue("name");
            String type = atts.getValue("type");
            String displayName = atts.getValue("displayName");
            String helpText = atts.getValue("helpText");
            String hidden = atts.getValue("hidden");
            String emptyValue = atts.getValue("emptyValue");
            field = new MetricsFieldDefinition(name);
            field.setType(type);
            field.setDisplayName(displayName);
            field.setHelpText(helpText);
            // These flags are true only for the text "true" in any case; absent or other values
            // give false.
            field.setHidden("true".equalsIgnoreCase(hidden));
            field.setEmptyValue("true".equalsIgnoreCase(emptyValue));
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Closing tags complete the current object: a form joins the result and a field joins the
        // current form, so a field outside any form throws NullPointerException.
        if ("form".equals(qName)) {
            result.add(form);
            form = null;
        } else if ("field".equals(qName)) {
            form.addField(field);
            field = null;
        }
    }

    @Override
    public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
    }

    ////////////////////////////////////////////////////////////////////////////
    // Getters.
    //

    public MetricsFormDefinition[] getResult() {
        // Forms come in document order, and sorting happens later in getFormDefinitionList.
        return result.toArray(new MetricsFormDefinition[result.size()]);
    }

}
