package pl.com.galmelix.crypto.library;
import pl.com.galmelix.crypto.common.utils.FileUtil;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.IdGenerator;
import pl.com.galmelix.xml.model.BinaryData;
import pl.com.galmelix.xml.model.BooleanValue;
import pl.com.galmelix.xml.model.ErrorDetail;
import pl.com.galmelix.xml.model.InputDocument;
import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.OutputDocument;
import pl.com.galmelix.xml.model.ProcessedItem;
import pl.com.galmelix.xml.model.ProcessingOptions;
import pl.com.galmelix.xml.model.ResultStatus;
import pl.com.galmelix.xml.model.SignRequest;
import pl.com.galmelix.xml.model.SignTask;
import pl.com.galmelix.xml.model.SignatureElement;
import pl.com.galmelix.xml.model.SignatureEntry;
import pl.com.galmelix.xml.model.SignatureFormats;
import pl.com.galmelix.xml.model.SignatureResult;
import pl.com.galmelix.xml.model.TaskDefinition;
import pl.com.galmelix.xml.model.TaskList;
import pl.com.galmelix.xml.model.TaskOption;
import pl.com.galmelix.xml.model.TaskParameters;
import pl.com.galmelix.xml.model.TextValue;

public class TaskManager {
    private Settings settings;
    private boolean enabled;
    private boolean checkCertificates;
    private boolean strictMode;
    private static final String[] messageKeys;

    /**
     * When the manager is disabled, stamps a failure result on every item in the task list so
     * callers get one reason per item instead of an empty result. Does nothing when enabled.
     */
    public void attachMessages(KeyCertInfo[] infos, boolean useAlternativeMessage, TaskList taskList) {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();

        if (!this.isEnabled()) {
            String message = MessageManagerLib.getMessage(messageKeys[39]);
            int errorCode = 2013;

            // The alternative message suffix is used only when processors are registered and the
            // caller asked for it. Otherwise the default suffix is appended.
            if (processors != null && useAlternativeMessage) {
                message = message + MessageManagerLib.getMessage(messageKeys[51]);
            } else {
                message = message + MessageManagerLib.getMessage(messageKeys[34]);
            }

            // The same certificate description goes into every error detail below, so the
            // certificate array is described once and not per item.
            String certsDescription = message + this.describeCertificates(infos);

            boolean found = false;

            int i = 0;
            while (!found) {
                if (i < taskList.getSignTasks().length) {
                    SignTask task = taskList.getSignTasks()[i];
                    // Documents, attachments and signatures of a sign task are walked as three
                    // groups so that they all get the same failure status, with code 1.
                    ProcessedItem[][] itemGroups = new ProcessedItem[3][];
                    itemGroups[0] = task.getDocuments();
                    itemGroups[1] = task.getAttachments();
                    itemGroups[2] = task.getSignatures();

                    boolean found2 = false;
                    int i2 = 0;
                    while (!found2) {
                        if (i2 < itemGroups.length) {
                            int i3 = 0;

                            boolean found3 = false;
                            while (!found3) {
                                if (i3 < itemGroups[i2].length) {
                                    ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[37]), 1);
                                    // Each item gets its own status and detail objects, built
                                    // fresh on every pass.
                                    ErrorDetail detail = new ErrorDetail(certsDescription, errorCode);

                                    ItemResult docResult = new ItemResult();
                                    docResult.setStatus(status);
                                    docResult.setErrorDetail(detail);
                                    itemGroups[i2][i3].setResult(docResult);
                                    i3++;
                                } else {
                                    found3 = true;
                                }
                                if (processors == null) {
                                    break;
                                }
                            }
                            i2++;
                        } else {
                            found2 = true;
                        }
                        if (processors == null) {
                            break;
                        }
                    }
                    i++;
                } else {
                    found = true;
                }
                if (processors == null) {
                    break;
                }
            }

            // Verification tasks get status code 2 rather than 1, with the same error code and
            // description as the sign items.
            for (int i4 = 0; i4 < taskList.getVerificationTasks().length; i4++) {
                SignatureEntry[] entries = taskList.getVerificationTasks()[i4].getSignatureEntries();

                boolean found4 = false;
                int i5 = 0;
                while (!found4) {
                    if (i5 < entries.length) {
                        ResultStatus status = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
                        ErrorDetail detail = new ErrorDetail(certsDescription, errorCode);

                        // One result object is built per signature entry and set on every element
                        // of that entry, so those elements share a single instance.
                        SignatureResult result = new SignatureResult();
                        result.setStatus(status);
                        result.setErrorDetail(detail);

                        SignatureElement[] elements = entries[i5].getElements();

                        boolean found5 = false;
                        int j = 0;
                        while (!found5) {
                            if (j < elements.length) {
                                elements[j].setResult(result);
                                j++;
                            } else {
                                found5 = true;
                            }
                            if (processors == null) {
                                break;
                            }
                        }
                        i5++;
                    } else {
                        found4 = true;
                    }
                    if (processors == null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Turns each task definition into a sign task with one sign request per input document. The
     * sign task is added to the list only after all its requests are built, so an exception
     * partway through leaves that task out.
     */
    void buildSections(TaskList taskList, TaskDefinition[] definitions) throws Exception {
        TaskProcessor[] processors = ProcessorRegistry.getProcessors();

        for (int i = 0; i < definitions.length; i++) {
            TaskDefinition definition = definitions[i];
            TaskParameters parameters = definition.getParameters();
            SignTask sc = new SignTask();
            BooleanValue flag = new BooleanValue();
            TextValue text = new TextValue();

            try {
                // When the parameters carry no boolean value, a fixed default is used instead.
                if (parameters.getBooleanValue() != null) {
                    flag.setValue(parameters.getBooleanValue().getValue());
                } else {
                    flag.setValue(messageKeys[83]);
                }
            } catch (Exception e) {
                throw this.wrapException(e);
            }

            // This one format is rewritten to a different text value, and the flag is also enabled
            // and an option attached. Every other format is copied unchanged.
            if (parameters.getFormat().getValue().equals(messageKeys[74])) {
                text.setValue(messageKeys[35]);
                flag.setEnabled(true);
                TaskOption option = new TaskOption();
                try {
                    option.setValue(messageKeys[46]);
                } catch (Exception e) {
                    throw this.wrapException(e);
                }
                sc.setOption(option);
            } else {
                text.setValue(parameters.getFormat().getValue());
            }
            sc.setBooleanValue(flag);
            sc.setTextValue(text);

            ProcessingOptions options = definition.getOptions();

            InputDocument[] inputs = definition.getInputs();
            boolean found4 = false;
            int j = 0;

            while (!found4) {
                if (j < inputs.length) {
                    InputDocument isd = inputs[j];

                    SignRequest req = new SignRequest();
                    // Every request gets a fresh id. It is added to the task before its input and
                    // output are filled in, and the task holds the same object, so later setters
                    // still reach it.
                    req.setId(IdGenerator.nextId());
                    sc.getRequests().add(req);

                    req.setInput(isd);

                    OutputDocument file = new OutputDocument();
                    BinaryData binaryData;
                    try {
                        req.setOutput(file);
                        binaryData = isd.getBinaryData();
                    } catch (Exception e) {
                        throw this.wrapException(e);
                    }

                    // Binary input gets an empty binary output; other inputs get an output path
                    if (binaryData != null) {
                        file.setBinaryData(new BinaryData());
                    } else {
                        String suff = "";
                        String format = parameters.getFormat().getValue();

                        // Output file suffix depends on the signature format
                        try {
                            if (SignatureFormats.isEnvelopedFormat(format)) {
                                suff = messageKeys[47];
                            } else if (SignatureFormats.isEnvelopingFormat(format)) {
                                suff = messageKeys[87];
                            } else if (SignatureFormats.isDetachedFormat(format)) {
                                suff = messageKeys[8];
                            } else if (SignatureFormats.isContainerFormat(format)) {
                                suff = messageKeys[10];
                            } else if (format.equalsIgnoreCase(messageKeys[62])) {
                                suff = messageKeys[5];
                            } else if (format.equalsIgnoreCase(messageKeys[11])) {
                                suff = messageKeys[60];
                            } else if (format.equalsIgnoreCase(messageKeys[63])) {
                                suff = messageKeys[36];
                            } else {
                                suff = messageKeys[43];
                            }
                        } catch (Exception e) {
                            throw this.wrapException(e);
                        }

                        String fileName = isd.getUri().getValue();

                        // Keeps only the part after the last '/'. For example "dir/a.xml#x"
                        // becomes "a.xml#x".
                        int fileEnd = fileName.lastIndexOf("/");
                        if (fileEnd >= 0) {
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                        }
                        fileEnd = fileName.lastIndexOf("#");
                        // A fragment is cut only when '#' is not the first character. "a.xml#x"
                        // becomes "a.xml", but "#x" is left as it is.
                        if (fileEnd > 0) {
                            fileName = fileName.substring(0, fileName.lastIndexOf("#"));
                        }
                        boolean b = false;
                        try {
                            if (suff.equals(messageKeys[9])) {
                                b = true;
                            }

                            if (b) {
                                // Replaces the text from the last '.' onward, so "a.xml" becomes
                                // "a" plus the new ending. A name with no '.' makes substring
                                // fail, and the exception is wrapped below.
                                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + messageKeys[64];
                            }
                        } catch (Exception e) {
                            throw this.wrapException(e);
                        }

                        String path = "";
                        // An explicit output location wins. Otherwise the output is written next
                        // to the input, in the input's parent directory.
                        if (parameters.getOutputLocation() != null) {
                            path = FileUtil.toDirectoryPath(parameters.getOutputLocation().getValue());
                            path += fileName + suff;
                        } else {
                            path = FileUtil.getParentPath(isd.getUri().getValue());
                            path += fileName + suff;
                        }

                        InputUri out = new InputUri();
                        out.setValue(path);
                        file.setUri(out);
                    }

                    // All requests of one definition share the same options object, so a change to
                    // it affects every request.
                    req.setOptions(options);
                    j++;
                } else {
                    found4 = true;
                }
                if (processors == null) {
                    break;
                }
            }

            taskList.getSignTaskList().add(sc);
        }

    }
}
