package pl.com.galmelix.crypto.provider.toolkit;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.primitive.NameFormat;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.XmlSettings;
import pl.com.galmelix.xml.XmlBase;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.element.StringDecoder;
import pl.com.galmelix.xml.element.SerialNumberElement;
import pl.com.galmelix.xml.element.IssuerNameElement;
import pl.com.galmelix.xml.element.SubjectNameElement;

public class TokenXmlBuilder
{

    private String label;
    private String model;
    private String version = "";
    private String serial = "";
    private TokenInfo info;
    private boolean enabled = true;
    private int sequence = 0;
    private TreeMap<Long, List<KeyCertInfo>> certificates = new TreeMap<Long, List<KeyCertInfo>>();
    private TreeMap<Long, String> names = new TreeMap<Long, String>();

    public String getLabel()
    {
        return version;
    }

    public void setLabel(String label)
    {
        this.version = label;
    }

    public String getVersion()
    {
        return serial;
    }

    public void setVersion(String version)
    {
        this.serial = version;
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public String getSerial()
    {

        return label;
    }

    public void setSerial(String serial)
    {

        this.label = serial;
    }

    public String getModel()
    {

        return model;
    }

    public void setModel(String model)
    {

        this.model = model;
    }

    public TokenInfo getInfo()
    {

        return info;
    }

    public void setInfo(TokenInfo info)
    {

        this.info = info;
    }

    public TreeMap<Long, List<KeyCertInfo>> getCertificates()
    {
        return certificates;
    }

    public void setCertificates(TreeMap<Long, List<KeyCertInfo>> certificates)
    {

        this.certificates.clear();
        if (certificates != null)
        {

            this.certificates.putAll(certificates);
        }
    }

    public TreeMap<Long, String> getNames()
    {
        return names;
    }

    public void setNames(TreeMap<Long, String> names)
    {

        this.names.clear();
        if (names != null)
        {

            this.names.putAll(names);
        }

    }
    private final static String[] strings;



    public byte[] buildRequest(String userLogin, String userPass)
    {
        XmlWriter xw = new XmlWriter("", strings[16]);
        int counter = ProviderState.getCounter();


        xw.writeIndentedValue(XmlSettings.ROOT_ELEMENT, true);
        xw.writeIndentedValue(strings[9], false);
        xw.write(label);
        xw.writeTag(strings[12]);
        xw.writeIndentedValue(strings[3], false);
        xw.write(model);
        xw.writeTag(strings[7]);
        xw.writeIndentedValue(strings[5], false);
        xw.write(version.trim());
        xw.writeTag(strings[6]);
        xw.writeIndentedValue(strings[4], false);
        xw.write(serial);
        xw.writeTag(strings[1]);
        xw.writeIndentedValue(strings[10], false);
        xw.write(info.toString());
        xw.writeTag(strings[8]);
        xw.writeIndentedValue(strings[11], false);
        xw.write("" + sequence);
        xw.writeTag(strings[13]);
        if (sequence > 0)
        {
            Iterator iterator = names.keySet().iterator();

            xw.writeIndentedValue(strings[14], true);
            while (iterator.hasNext())
            {
                Long code = (Long) iterator.next();

                xw.writeIndented(strings[0]);
                xw.writeAttribute(strings[15], names.get(code).trim());
                xw.writeBlankLine(false);
                List<KeyCertInfo> lkci = certificates.get(code);

                for (int i = 0; lkci != null && i < lkci.size(); i++)
                {
                    KeyCertInfo kci = lkci.get(i);
                    StringDecoder cert = new StringDecoder();

                    try
                    {
                        cert.add(new IssuerNameElement(NameFormat.getRFC2253(kci.getIssuerName(), true)));
                        cert.add(new SubjectNameElement(NameFormat.getRFC2253(kci.getSubjectName(), true)));
                    } catch (InvalidBERException ex)
                    {


                        ex.printStackTrace();
                    }

                    cert.add(new SerialNumberElement(kci.getSerial()));
                    xw.write(cert.toXml("", strings[18]));
                }
                xw.writeTag(strings[2]);
            }
            xw.writeTag(strings[17]);
        }
        xw.writeTag(XmlSettings.ROOT_ELEMENT);
        byte[] toReturn = xw.toByteArray();


        if (!XmlBase.isLoaded())
        {
            ProviderState.setCounter(counter + 1);
        }
        return toReturn;
    }

    // Decodes the obfuscated string table.
    static
    {
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        outer: while (true)
        {
            int key = 34;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true)
            {
                int mode = stage;
                int modeCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int charIndex = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyValue = key;
                int ready;
                if (charCount <= 1)
                {
                    ready = 0;
                } else
                {
                    ready = 1;
                }
                while (true)
                {
                    if (ready != 0)
                    {
                        int currentLimit = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = keyValue;
                        limit = currentLimit;
                        if (currentLimit <= charIndex)
                        {
                            String value = new String(buffer).intern();
                            int limitCopy = limit;
                            switch (mode)
                            {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < dataLength)
                                    {
                                        chunkLength = data.charAt(position);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\t';
                                    position = -1;
                                    break;
                            }
                            key = 63;
                            position++;
                            chunk = data.substring(position, position + chunkLength);
                            stage = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int currentKey = keyValue;
                    char[] target = buffer;
                    int targetIndex = charIndex;
                    while (true)
                    {
                        char[] output = target;
                        int slot = targetIndex;
                        int keyPart = currentKey;
                        char ch = target[targetIndex];
                        int salt;
                        switch (charIndex % 7)
                        {
                            case 0:
                                salt = 36;
                                break;
                            case 1:
                                salt = 40;
                                break;
                            case 2:
                                salt = 65;
                                break;
                            case 3:
                                salt = 87;
                                break;
                            case 4:
                                salt = 57;
                                break;
                            case 5:
                                salt = 70;
                                break;
                            default:
                                salt = 42;
                                break;
                        }
                        output[slot] = (char) (ch ^ (keyPart ^ salt));
                        charIndex++;
                        if (keyValue != 0)
                        {
                            ready = 1;
                            break;
                        }
                        currentKey = keyValue;
                        target = buffer;
                        targetIndex = keyValue;
                    }
                }
            }
        }
    }
}
