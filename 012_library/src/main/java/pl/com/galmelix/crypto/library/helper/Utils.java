/*
 * Turns a task list into a Swing tree model, styles the JLabels that tree nodes hold, writes a
 * text description of a signature, and reads an attribute from the manifest of the jar that holds
 * a class. The static initializer fills the shared STRINGS table once. Every method then takes
 * fixed indexes into it, either as message keys for MessageManagerLib or as literal text and URL
 * pieces. buildTreeModel attaches each domain object to its TaskNode through a setter, so code
 * that gets a node back can reach the task and request behind it.
 */
package pl.com.galmelix.crypto.library.helper;

import java.awt.Color;
import java.awt.Font;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.security.CodeSource;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.tree.DefaultTreeModel;

import pl.com.galmelix.crypto.common.utils.DateUtils;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.wrappers.ReferenceWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampWrapper;
import pl.com.galmelix.crypto.library.tree.TaskNode;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.SourceTarget;
import pl.com.galmelix.xml.model.SignTarget;
import pl.com.galmelix.xml.model.SignTargetItem;
import pl.com.galmelix.xml.model.TimestampRequest;
import pl.com.galmelix.xml.model.SignatureGroup;
import pl.com.galmelix.xml.model.SignatureItem;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.SignatureContainer;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.pades.PadesSignRequest;
import pl.com.galmelix.xml.model.policy.PolicyPrimaryTarget;
import pl.com.galmelix.xml.model.policy.PolicySignRequest;
import pl.com.galmelix.xml.model.policy.PolicySignTarget;
import pl.com.galmelix.xml.model.verification.ContainerVerificationRequest;
import pl.com.galmelix.xml.model.verification.VerificationRequest;
import pl.com.galmelix.xml.model.verification.VerificationTask;

/**
 * All members are static and share only the STRINGS table, so callers need no instance.
 */
public class Utils {

    /**
     * Entries are found by position only. Some are passed to MessageManagerLib.getMessage as keys
     * and others are joined straight into text, so reordering the table would change labels across
     * every method.
     */
    private static final String[] STRINGS;

    // Decodes the packed string table: two blocks of length-prefixed parts, each XOR-masked.
    static {
        // The table has 68 slots and the highest index used in this class is 67. A new entry past
        // that index needs a bigger array.
        String[] decoded = new String[68];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Only the first part's length is fixed here. Each later part's length is read from the
        // char that follows the previous part.
        int partLength = '\u0013';
        int key = 90;
        boolean secondBlock = false;
        // Starts at -1 because the loop adds one before every read. For the first part this gives
        // position 0, and after that it steps over the length char that comes before each part.
        int pos = -1;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            // Each char is XORed with the block key combined with a mask that repeats every seven
            // positions. Index 7 uses the same mask as index 0, index 8 the same as index 1, and
            // so on.
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 14;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 14;
                        break;
                    case 5:
                        mask = 29;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // If data is left after this part, the char at pos is the next part's length, and the
            // continue goes straight to the next part.
            if (pos < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // When a block runs out, the loop switches once to the second block, which has its own
            // first length and key, and resets pos. When the second block runs out, the loop ends.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            data = "";
            dataLength = data.length();
            partLength = '\u001a';
            key = 87;
            pos = -1;
        }
        // The table is assigned once, after both blocks have been read, so every static method
        // sees the full table.
        STRINGS = decoded;
    }

    /**
     * Builds a root node, then handles the task list's collections in this order: sign tasks,
     * containers, verification tasks, timestamp requests, signature groups and targets. Each
     * element of a collection gets its own category node under the root, with one child per
     * request or item. A null collection or element makes the for-each loops throw
     * NullPointerException.
     */
    public static DefaultTreeModel buildTreeModel(TaskList taskList, Color background) throws URISyntaxException {
        JLabel basicTaskNode = new JLabel();
        basicTaskNode.setText(MessageManagerLib.getMessage(STRINGS[44]));
        basicTaskNode.setOpaque(true);
        basicTaskNode.setIcon(IconLoader.loadIcon(STRINGS[39]));
        TaskNode basicTaskNodeTree = new TaskNode(basicTaskNode);
        basicTaskNode.setBackground(background);
        SignTask[] signRequests = taskList.getTasks();
        SignatureContainer[]  signatureContainerList = taskList.getContainers();
        VerificationTask[]  verificationRequestList = taskList.getVerificationTasks();
        TimestampRequest[]  timestampRequestList = taskList.getTimestampRequests();
        List<SignatureGroup> signatureGroupList = taskList.getGroups();
        List<SignTarget> verificationGroupList =  taskList.getTargets();

        // There is one category node per SignTask, so two tasks give two sibling category nodes
        // with the same text. Plain requests, policy requests and PAdES requests are added under
        // it in that order.
        for (SignTask signTasks: signRequests) {
            JLabel signingTasksNode = new JLabel();
            signingTasksNode.setText(MessageManagerLib.getMessage(STRINGS[13]));
            signingTasksNode.setOpaque(true);
            signingTasksNode.setBackground(background);
            TaskNode nodeSigningTasksNode = new TaskNode(signingTasksNode);
            basicTaskNodeTree.add(nodeSigningTasksNode);

            for (SignRequest sq: signTasks.getRequests()) {
                JLabel documentToSignNode = new JLabel();
                String label = null;
                // Inline data gets a fixed message as its label and no icon. Otherwise the file
                // name is shown and its last three characters pick the icon, so "report.pdf" gives
                // "pdf". A name shorter than three characters makes substring throw
                // StringIndexOutOfBoundsException.
                if (sq.getInput().getData() != null) {
                    String message = MessageManagerLib.getMessage(STRINGS[32]);
                    label = message;
                    documentToSignNode.setText(message);
                } else {
                    label = sq.getInput().getInputUri().getName();
                    String name = label;
                    String type = name.substring(name.length() - 3, name.length());
                    documentToSignNode.setText(label);
                    documentToSignNode.setIcon(IconLoader.loadIcon(type));
                }
                documentToSignNode.setOpaque(true);
                documentToSignNode.setBackground(background);

                TaskNode nodeDocumentToSign = new TaskNode(documentToSignNode);
                nodeDocumentToSign.setDescription(label);
                // The node stores both the owning task and the request, so a handler can act on
                // the request together with its task.
                nodeDocumentToSign.setSignRequest(signTasks, sq);
                nodeSigningTasksNode.add(nodeDocumentToSign);
            }

            // The label starts with a message followed by STRINGS[40], and one of four endings is
            // added depending on whether the target is primary or secondary and whether it holds
            // inline data or a URI.
            for (PolicySignRequest signaturePolicyAware : signTasks.getPolicySignRequests()) {
                JLabel documentToSignNode = new JLabel();
                String label = MessageManagerLib.getMessage(STRINGS[21]) + STRINGS[40];
                String message;
                PolicySignTarget target = signaturePolicyAware.getTarget();
                // With a primary target and inline data, the description keeps the STRINGS[55]
                // message while the label gets STRINGS[62]. With a URI, the description becomes
                // the file name followed by the STRINGS[14] message.
                if (target.getPrimaryTarget() != null) {
                    message = MessageManagerLib.getMessage(STRINGS[55]);
                    PolicyPrimaryTarget primaryTarget = signaturePolicyAware.getTarget().getPrimaryTarget();
                    if (primaryTarget.getData() != null) {
                        label += MessageManagerLib.getMessage(STRINGS[62]);
                    } else {
                        String name = primaryTarget.getUri().getName();
                        message = name + MessageManagerLib.getMessage(STRINGS[14]);
                        label += message;
                    }
                    documentToSignNode.setText(label);
                } else {
                    // This branch expects a non-null secondary target whenever the primary one is
                    // null; otherwise getTarget throws NullPointerException.
                    SourceTarget secondaryTarget = target.getSecondaryTarget().getTarget();
                    if (secondaryTarget.getData() != null) {
                        message = MessageManagerLib.getMessage(STRINGS[67]);
                        label += message;
                    } else {
                        message = secondaryTarget.getUri().getName();
                        label += MessageManagerLib.getMessage(STRINGS[53]) + message;
                    }
                    documentToSignNode.setText(label);
                }
                documentToSignNode.setOpaque(true);
                documentToSignNode.setBackground(background);
                TaskNode nodeSignaturePolicyAware = new TaskNode(documentToSignNode);
                nodeSignaturePolicyAware.setDescription(message);
                nodeSignaturePolicyAware.setPolicySignRequest(signTasks, signaturePolicyAware);
                nodeSigningTasksNode.add(nodeSignaturePolicyAware);
            }

            for (PadesSignRequest pades : signTasks.getPadesSignRequests()) {
                JLabel documentToSignNode = new JLabel();
                String label = MessageManagerLib.getMessage(STRINGS[29]) + STRINGS[12];
                String message;
                // For inline data, the label and the description use different messages. For a
                // URI, the file name goes into both, with no icon.
                if (pades.getTarget().getData() != null) {
                    label += MessageManagerLib.getMessage(STRINGS[41]);
                    message = MessageManagerLib.getMessage(STRINGS[67]);
                } else {
                    message = pades.getTarget().getUri().getName();
                    label +=  message;
                }
                documentToSignNode.setText(label);
                documentToSignNode.setOpaque(true);
                documentToSignNode.setBackground(background);
                TaskNode nodePadesDocumentToSign = new TaskNode(documentToSignNode);
                nodePadesDocumentToSign.setDescription(message);
                nodePadesDocumentToSign.setPadesSignRequest(signTasks, pades);
                nodeSigningTasksNode.add(nodePadesDocumentToSign);
            }
        }

        // Containers have three levels: a category node per container, a child per entry, and
        // under each entry a leaf per signature element.
        for (SignatureContainer sc : signatureContainerList) {
            JLabel signatureContainerNode = new JLabel();
            signatureContainerNode.setText(MessageManagerLib.getMessage(STRINGS[27]));
            signatureContainerNode.setOpaque(true);
            signatureContainerNode.setBackground(background);
            TaskNode nodeDocumentToSign = new TaskNode(signatureContainerNode);
            basicTaskNodeTree.add(nodeDocumentToSign);
            for (SignatureEntry cse : sc.getEntries()) {
                JLabel documentToSignNode = new JLabel();
                String label;
                if (cse.getInput().getData() != null) {
                    label = MessageManagerLib.getMessage(STRINGS[67]);
                    documentToSignNode.setText(label);
                } else {
                    // The shown name is the file name taken from the URI location by
                    // CryptoUtils.getFileName, not URI.getName as in the other branches.
                    label = CryptoUtils.getFileName(cse.getInput().getUri().getLocation());
                    int n = label.lastIndexOf("");
                    n = (n == -1 ? 0 : n);
                    String type = label.substring(n, label.length());
                    documentToSignNode.setText(label);
                    documentToSignNode.setIcon(IconLoader.loadIcon(type));
                }
                documentToSignNode.setOpaque(true);
                documentToSignNode.setBackground(background);
                TaskNode nodeSelectedDocumentToSign = new TaskNode(documentToSignNode);
                nodeSelectedDocumentToSign.setDescription(label);
                nodeSelectedDocumentToSign.setSignatureEntry(sc, cse);
                nodeDocumentToSign.add(nodeSelectedDocumentToSign);
                SignatureElement[]  signElements = cse.getElements();
                for (SignatureElement e: signElements) {
                    // A leaf's text is the format name, STRINGS[12], a message and the element's
                    // position. Its description repeats the entry's label, so all leaves under one
                    // entry share a description.
                    String label2 = e.getFormat().getName() + STRINGS[12]
                            + MessageManagerLib.getMessage(STRINGS[0]) + e.getPosition();
                    JLabel signatureContainerEntryNode = new JLabel(label2);
                    signatureContainerEntryNode.setOpaque(true);
                    signatureContainerEntryNode.setBackground(background);
                    TaskNode nodeSignatureContainerEntry = new TaskNode(signatureContainerEntryNode);
                    nodeSignatureContainerEntry.setSignatureElement(sc, cse, e);
                    nodeSignatureContainerEntry.setDescription(label);
                    nodeSelectedDocumentToSign.add(nodeSignatureContainerEntry);
                }
            }
        }

        for (VerificationTask v : verificationRequestList) {
            JLabel verificationTasksNode = new JLabel();
            // Unlike the signing category, the verification labels use STRINGS entries directly,
            // without MessageManagerLib.
            verificationTasksNode.setText(STRINGS[18]);
            verificationTasksNode.setOpaque(true);
            verificationTasksNode.setBackground(background);
            TaskNode nodeVerificationTasksNode = new TaskNode(verificationTasksNode);
            basicTaskNodeTree.add(nodeVerificationTasksNode);
            for (VerificationRequest vr : v.getVerificationRequests()) {
                JLabel documentToVerifyNode = new JLabel();
                String label = STRINGS[37];
                String label2 = null;
                if (vr.getTarget().getData() != null) {
                    label2 = STRINGS[25];
                } else {
                    label2 = vr.getTarget().getUri().getName();
                    String name = label2;
                    String type = name.substring(name.length() - 3, name.length());
                    documentToVerifyNode.setIcon(IconLoader.loadIcon(type));
                }
                documentToVerifyNode.setText(label + label2);
                documentToVerifyNode.setOpaque(true);
                documentToVerifyNode.setBackground(background);
                TaskNode nodeDocumentToVerify = new TaskNode(documentToVerifyNode);
                nodeDocumentToVerify.setDescription(label2);
                nodeDocumentToVerify.setVerificationRequest(v, vr);
                nodeVerificationTasksNode.add(nodeDocumentToVerify);
            }
            // Container verification requests are added after the plain verification requests,
            // under the same category node.
            for (ContainerVerificationRequest vcdr : v.getContainerVerificationRequests()) {
                JLabel verificationRequestNode = new JLabel();
                String label = STRINGS[49];
                String label2 = null;
                if (vcdr.getTarget().getData() != null) {
                    label2 = STRINGS[4];
                } else {
                    label2 = vcdr.getTarget().getUri().getName();
                    String signatureFileName = label2;
                    String signatureFileNameType = signatureFileName.substring(signatureFileName.length() - 3, signatureFileName.length());
                    verificationRequestNode.setIcon(IconLoader.loadIcon(signatureFileNameType));
                }
                verificationRequestNode.setText(label + label2);
                verificationRequestNode.setOpaque(true);
                verificationRequestNode.setBackground(background);
                TaskNode nodeVerificationRequest = new TaskNode(verificationRequestNode);
                nodeVerificationRequest.setDescription(label2);
                nodeVerificationRequest.setContainerVerificationRequest(v, vcdr);
                nodeVerificationTasksNode.add(nodeVerificationRequest);
            }
        }

        // Each timestamp request gets its own category node with exactly one child. The child
        // carries the request and its data but no description.
        for (TimestampRequest tr : timestampRequestList) {
            JLabel timestampRequestsListNode = new JLabel();
            timestampRequestsListNode.setText(STRINGS[11]);
            timestampRequestsListNode.setOpaque(true);
            timestampRequestsListNode.setBackground(background);
            TaskNode nodeTimestampRequestsList = new TaskNode(timestampRequestsListNode);
            basicTaskNodeTree.add(nodeTimestampRequestsList);
            JLabel getTimestampNode = new JLabel();
            getTimestampNode.setText(STRINGS[58]);
            getTimestampNode.setOpaque(true);
            getTimestampNode.setBackground(background);
            TaskNode nodeGetTimestamp = new TaskNode(getTimestampNode);
            nodeGetTimestamp.setTimestampRequest(tr, tr.getData());
            nodeTimestampRequestsList.add(nodeGetTimestamp);
        }

        for (SignatureGroup sg : signatureGroupList) {
            JLabel signatureGroupNode = new JLabel();
            signatureGroupNode.setText(STRINGS[22]);
            signatureGroupNode.setOpaque(true);
            signatureGroupNode.setBackground(background);
            TaskNode nodeSignatureGroups = new TaskNode(signatureGroupNode);
            basicTaskNodeTree.add(nodeSignatureGroups);
            // Items are read as Object and cast, so an item that is not a SignatureItem throws
            // ClassCastException.
            for (Object item : sg.getItems()) {
                SignatureItem si = (SignatureItem) item;
                JLabel signatureRequestNode = new JLabel();
                String label = STRINGS[9];
                SourceTarget ctd = si.getTarget();
                String label2 = null;
                // The label pattern matches verification: a fixed prefix, then either STRINGS[4]
                // for inline data or the file name with an icon from its last three characters.
                if (ctd.getData() != null) {
                    label2 = STRINGS[4];
                } else {
                    label2 = ctd.getUri().getName();

                    String name = label2;
                    String type = name.substring(name.length() - 3, name.length());
                    signatureRequestNode.setIcon(IconLoader.loadIcon(type));
                }
                signatureRequestNode.setText(label + label2);
                signatureRequestNode.setOpaque(true);
                signatureRequestNode.setBackground(background);
                TaskNode nodeSignatureRequest = new TaskNode(signatureRequestNode);
                nodeSignatureRequest.setDescription(label2);
                nodeSignatureRequest.setSignatureItem(sg, si);
                nodeSignatureGroups.add(nodeSignatureRequest);
            }
        }

        for (SignTarget vg : verificationGroupList) {
            JLabel verificationGroupNode = new JLabel();
            verificationGroupNode.setText(STRINGS[35]);
            verificationGroupNode.setOpaque(true);
            verificationGroupNode.setBackground(background);
            TaskNode nodeVerificationGroups = new TaskNode(verificationGroupNode);
            basicTaskNodeTree.add(nodeVerificationGroups);
            // Each item must be a SignTargetItem, and its source, not a target, decides the label
            // and icon.
            for (Object item : vg.getItems()) {
                SignTargetItem vi = (SignTargetItem) item;
                JLabel verificationItemNode = new JLabel();
                String label = STRINGS[20];
                SourceTarget d = vi.getSource();
                String label2 = null;
                if (d.getData() != null) {
                    label2 = STRINGS[4];
                } else {
                    label2 = d.getUri().getName();
                    String name = label2;
                    String type = name.substring(name.length() - 3, name.length());
                    verificationItemNode.setIcon(IconLoader.loadIcon(type));
                }
                verificationItemNode.setText(label + label2);
                verificationItemNode.setOpaque(true);
                verificationItemNode.setBackground(background);
                TaskNode nodeVerificationItem = new TaskNode(verificationItemNode);
                nodeVerificationItem.setDescription(label2);
                nodeVerificationItem.setVerificationItem(vg, vi);
                nodeVerificationGroups.add(nodeVerificationItem);
            }
        }
        // The model wraps the root as it stands, so nodes added under it later still appear in the
        // model.
        DefaultTreeModel tm = new DefaultTreeModel(basicTaskNodeTree);
        // TaskNode's control flag is set only when TaskProcessor reports none; an existing flag is
        // left as it is.
        if (TaskProcessor.getControlFlag() == null) {
            TaskNode.setControlFlag("");
        }
        return tm;
    }

    /**
     * deriveFont returns a bold copy of the current font. Setting the same text again and calling
     * revalidate get the label laid out again for the wider font.
     */
    public static void makeBold(JLabel node) {
        node.setFont(node.getFont().deriveFont(Font.BOLD));
        node.setText(node.getText());
        node.revalidate();
    }

    /**
     * Same steps as makeBold, but back to the plain style.
     */
    public static void makePlain(JLabel node) {
        node.setFont(node.getFont().deriveFont(Font.PLAIN));
        node.setText(node.getText());
        node.revalidate();
    }

    /**
     * Subtracts 55 from each channel and stops at zero. For example (200, 100, 30) becomes (145,
     * 45, 0). Repeated calls keep darkening until the background is black.
     */
    public static void darkenBackground(JLabel node) {
        int delta = 55;
        int r = node.getBackground().getRed() - delta;
        if (r < 0)
            r = 0;
        int g = node.getBackground().getGreen() - delta;
        if (g < 0)
            g = 0;
        int b = node.getBackground().getBlue() - delta;
        if (b < 0)
            b = 0;
        node.setBackground(new Color(r, g, b));
    }

    public static void markRed(JLabel modulePresentationLabel) {
        modulePresentationLabel.setForeground(Color.RED);
    }

    public static void markGreen(JLabel modulePresentationLabel) {
        int delta = 55;
        int r = Color.GREEN.getRed() - delta;
        if (r < 0)
            r = 0;
        int g = Color.GREEN.getGreen() - delta;
        if (g < 0)
            g = 0;
        int b = Color.GREEN.getBlue() - delta;
        if (b < 0)
            b = 0;
        modulePresentationLabel.setForeground(new Color(r, g, b));
        modulePresentationLabel.setForeground(Color.GREEN);
    }

    /**
     * Replaces the node's user object with a new bold label that copies only the icon and text.
     * The new label is opaque but keeps its default background, not the old one. A user object
     * that is not a JLabel throws ClassCastException.
     */
    public static void makeUserObjectBold(TaskNode newNode) {
        JLabel label = (JLabel) newNode.getUserObject();
        JLabel lab = new JLabel();
        lab.setIcon(label.getIcon());
        lab.setFont(lab.getFont().deriveFont(Font.BOLD));
        lab.setText(label.getText());
        lab.setOpaque(true);
        newNode.setUserObject(lab);
    }

    /**
     * Builds one string by joining STRINGS pieces and localized messages in this order: signature
     * source, certificate subject and type, signing time, the last archive timestamp, the
     * signature timestamp or a fallback message, then one section per reference.
     */
    public static String describeSignature(SignatureWrapper sign) {
        String textDesc = STRINGS[48];
        textDesc += STRINGS[3] + MessageManagerLib.getMessage(STRINGS[56]) + STRINGS[59];
        // An in-memory buffer gets a fixed message. Only a signature read from a file adds its
        // location and, after STRINGS[38], the signature element.
        if (sign.getSignatureBuffer() != null) {
            textDesc = textDesc + MessageManagerLib.getMessage(STRINGS[50]);
        } else {
            URI signatureFile = sign.getSignatureFile();
            String docName;
            // A URI whose scheme is present and is not STRINGS[1] (compared ignoring case) is
            // shown in full. Otherwise only its path is used.
            if (signatureFile.getScheme() != null && !signatureFile.getScheme().equalsIgnoreCase(STRINGS[1])) {
                docName = signatureFile.toString();
            } else {
                docName = sign.getSignatureFile().getPath();
                if (docName.startsWith("")) {
                    docName = docName.substring(1, docName.length());
                }
            }
            textDesc =  textDesc + docName;
            textDesc = textDesc + STRINGS[38] + sign.getSignatureElement();
        }

        textDesc = textDesc + STRINGS[43];
        // The certificate section is left out entirely when there is no signing certificate, so
        // getCertificateSubject is called only when a certificate exists.
        if (sign.getSigningCertificate() != null) {
            textDesc = textDesc + STRINGS[15] + MessageManagerLib.getMessage(STRINGS[36]) + STRINGS[5];
            textDesc = textDesc + sign.getCertificateSubject() + STRINGS[45];
            // NON_DETERMINED and QUALIFIED_NON_CONFIRMED share one wording. NONQUALIFIED,
            // NONQUALIFIED_OSOBISTY and QUALIFIED each have their own, and any other type falls to
            // the last branch.
            if ((sign.getSigningCertificate().getCertificateType() == SupportedCertificateType.NON_DETERMINED) || (sign.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED_NON_CONFIRMED))
                textDesc = textDesc + STRINGS[33] + MessageManagerLib.getMessage(STRINGS[63]) + STRINGS[26];
            else if (sign.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED)
                textDesc = textDesc + STRINGS[30] + MessageManagerLib.getMessage(STRINGS[7]) + STRINGS[17];
            else if (sign.getSigningCertificate().getCertificateType() == SupportedCertificateType.NONQUALIFIED_OSOBISTY)
                textDesc = textDesc + STRINGS[24] + MessageManagerLib.getMessage(STRINGS[46]) + STRINGS[17];
            else if (sign.getSigningCertificate().getCertificateType() == SupportedCertificateType.QUALIFIED)
                textDesc = textDesc + STRINGS[28] + MessageManagerLib.getMessage(STRINGS[64]) + STRINGS[17];
            else
                textDesc = textDesc + STRINGS[65] + MessageManagerLib.getMessage(STRINGS[66]) + STRINGS[17];
            textDesc = textDesc + STRINGS[2];
        }
        if (sign.getSigningTime() != null) {
            textDesc = textDesc + STRINGS[23] + MessageManagerLib.getMessage(STRINGS[57]) + STRINGS[10];
            textDesc = textDesc + DateUtils.formatDate(sign.getSigningTime());
            textDesc = textDesc + STRINGS[31];
        }

        List<TimeStampWrapper> archiveTimeStampWrappers = sign.getArchiveTimeStamp();

        // The section is skipped for a null or empty list. Otherwise only the element at size - 1
        // is shown, so with three stamps the one at index 2 is used.
        if ((archiveTimeStampWrappers != null) && (!archiveTimeStampWrappers.isEmpty())) {
            textDesc = textDesc + STRINGS[45] + MessageManagerLib.getMessage(STRINGS[34]) + STRINGS[52];
            int size = archiveTimeStampWrappers.size();
            textDesc = textDesc
                    + DateUtils.formatDate(archiveTimeStampWrappers.get(size - 1).getTimeStampTime());
            textDesc = textDesc + STRINGS[31];
        }
        textDesc = textDesc + STRINGS[45] + MessageManagerLib.getMessage(STRINGS[6]) + STRINGS[61];

        // With no signature timestamp, a message is shown in place of a date, so this line always
        // has a value.
        if (sign.getSignatureTimeStamp() != null) {
            textDesc = textDesc + DateUtils.formatDate(sign.getSignatureTimeStamp().getTimeStampTime());
        } else {
            textDesc = textDesc + MessageManagerLib.getMessage(STRINGS[60]);
        }

        List<ReferenceWrapper> references = sign.getReferenceWrappers();
        // The reference list must not be null, or the for-each throws. Each reference shows one of
        // three things: a message for data held inside the signature, another message when there
        // is no data key, or the key itself.
        for (ReferenceWrapper reference : references) {
            textDesc = textDesc + STRINGS[31];
            textDesc = textDesc + STRINGS[45] + MessageManagerLib.getMessage(STRINGS[47]) + STRINGS[61];
            if (reference.isDataInside()) {
                textDesc = textDesc + MessageManagerLib.getMessage(STRINGS[8]);
            } else if (reference.getDataKey() == null) {
                textDesc = textDesc + MessageManagerLib.getMessage(STRINGS[54]);
            } else {
                textDesc = textDesc + reference.getDataKey();
            }
        }
        // The closing piece is added once, after the last reference section.
        textDesc = textDesc + STRINGS[51];
        return textDesc;
    }

    /**
     * Wraps the code-source location between STRINGS[16] and STRINGS[42] to form a URL, opens it,
     * and reads the main manifest attribute named STRINGS[19].
     */
    public static String getJarManifestAttribute(Class myClass) {
        // The code source is read outside the try, so a null code source throws
        // NullPointerException to the caller instead of giving the empty result.
        CodeSource cs = myClass.getProtectionDomain().getCodeSource();
        URL url = cs.getLocation();
        String result;
        try {
            URL jarUrl = new URL(STRINGS[16] + url.toString() + STRINGS[42]);
            URLConnection urlConnection = jarUrl.openConnection();
            // If the connection is not a JarURLConnection, the cast throws. That exception, a null
            // manifest, and a malformed URL all fall to the catch and give an empty string.
            JarURLConnection jarURLConnection = (JarURLConnection) urlConnection;
            Manifest manifest = jarURLConnection.getManifest();
            Attributes mainAttributes = manifest.getMainAttributes();
            // getValue returns null when the attribute is missing, so callers can get null as well
            // as an empty string.
            result  = mainAttributes.getValue(STRINGS[19]);
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    private static URISyntaxException wrapException(URISyntaxException ex) {
        return ex;
    }
}
