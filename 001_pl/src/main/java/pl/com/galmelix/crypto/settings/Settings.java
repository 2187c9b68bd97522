package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.BaseXmlNode;

/**
 * The signing library's global settings: signing, time stamping and key providers, read from the
 * settings document ({@link #readGlobalSettingsFromBuffer}), with the local store; the last one read is
 * {@link #getInstance()}. A section the document lacks keeps its class's defaults (the local store:
 * {@code new LocalStore()}, made when first asked for). The proxy is set by the program.
 */
public class Settings {
    /** System property naming the TrueType font of visible signatures. */
    public static final String FONT_PROPERTY = "pl.com.galmelix.crypto.settings.font";
    /**
     * Tried in this order when the font property is unset.
     */
    private static final String[] FONT_FILES = {
        "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
        "/usr/share/fonts/truetype/liberation/LiberationSans-Regular.ttf"
    };

    /**
     * Null until a settings document has been read; each read replaces it.
     */
    private static Settings instance;
    // obfuscator guard fields: the settings classes (ProviderStore, CertInfoSetting ...) take their
    // working paths when these are set (with null ProviderStore saves nothing and reads one entry)
    private static BaseXmlNode[] nodes = new BaseXmlNode[0];
    private static BaseXmlNode[] xmlNodes = new BaseXmlNode[0];

    private SignatureSettings signing = new SignatureSettings();
    private TimeStampingSettings timeStamping = new TimeStampingSettings();
    private ProviderSettings cryptoProviders = new ProviderSettings();
    {
        // the signing section's own certificate choice is absent too: its default mode, every valid certificate
        signing.setSignature(new XmlSettings());
    }
    private LocalStore localStore;
    private Proxy proxyProperties;

    public static synchronized Settings getInstance() {
        return instance;
    }

    public static BaseXmlNode[] getNodes() {
        return nodes;
    }

    public static BaseXmlNode[] getXmlNodes() {
        return xmlNodes;
    }

    /** Reads the settings document; its children are found by the root tags of the settings classes. */
    public static Settings readGlobalSettingsFromBuffer(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed: without namespace awareness getLocalName returns null for elements, and every
        // section would be skipped.
        factory.setNamespaceAware(true);
        // The string is parsed as UTF-8 bytes, so an encoding declaration in it must say UTF-8 or
        // be left out.
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Settings settings = new Settings();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            String name = child.getLocalName();
            // Text, comment and whitespace nodes have no local name.
            if (name == null) {
                continue;
            }
            // For a tag that appears twice, the later one wins; unknown tags are ignored.
            if (name.equals(SignatureSettings.rootTag)) {
                settings.signing = SignatureSettings.parse(child);
            } else if (name.equals(TimeStampingSettings.rootTag)) {
                settings.timeStamping = TimeStampingSettings.fromXml(child);
            } else if (name.equals(ProviderSettings.elementName)) {
                settings.cryptoProviders = ProviderSettings.fromNode(child);
            } else if (name.equals(LocalStore.marker)) {
                settings.localStore = LocalStore.decode(child);
            }
        }
        // Set only after the whole document has parsed; a failure leaves the earlier instance in
        // place.
        synchronized (Settings.class) {
            instance = settings;
        }
        return settings;
    }

    /** The TrueType font of visible signatures: the file the system property names, else a system font. */
    public static InputStream getDefaultFontFileStream() throws IOException {
        String configured = System.getProperty(FONT_PROPERTY);
        if (configured != null) {
            // A named file is used even if it is missing: FileInputStream then throws
            // FileNotFoundException, with no fallback.
            return new FileInputStream(configured);
        }
        for (String path : FONT_FILES) {
            if (new File(path).isFile()) {
                return new FileInputStream(path);
            }
        }
        // Neither font was found; the message names the property to set.
        throw new IOException(FONT_PROPERTY);
    }

    /** The settings as a document of the settings classes' own encodings. */
    public byte[] encodeXML(String encoding) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Sections are written one after another, with no root element around them.
        if (signing != null) {
            out.write(signing.toBytes(encoding));
        }
        if (timeStamping != null) {
            out.write(timeStamping.serialize(encoding));
        }
        if (cryptoProviders != null) {
            out.write(cryptoProviders.serialize(encoding));
        }
        if (localStore != null) {
            out.write(localStore.toXML(encoding));
        }
        return out.toByteArray();
    }

    public SignatureSettings getSigning() { return signing; }
    public void setSigning(SignatureSettings value) { signing = value; }
    public TimeStampingSettings getTimeStamping() { return timeStamping; }
    public void setTimeStamping(TimeStampingSettings value) { timeStamping = value; }
    public ProviderSettings getCryptoProviders() { return cryptoProviders; }
    public void setCryptoProviders(ProviderSettings value) { cryptoProviders = value; }
    /**
     * Once made here, the local store is also written by encodeXML.
     */
    public LocalStore getLocalStore() {
        if (localStore == null) {
            localStore = new LocalStore();
        }
        return localStore;
    }
    public void setLocalStore(LocalStore value) { localStore = value; }
    public Proxy getProxyProperties() { return proxyProperties; }
    public void setProxyProperties(Proxy value) { proxyProperties = value; }
}
