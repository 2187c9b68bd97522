package pl.com.galmelix.xml.model;

/**
 * A task list: sign tasks, signature containers, signature groups and sign targets; after a run each item carries its result.
 */
public class TaskList {

    private final java.util.ArrayList<SignTask> tasks = new java.util.ArrayList<SignTask>();

    public void setTask(SignTask item) {
        tasks.add(item);
    }

    public SignTask[] getTasks() {
        return tasks.toArray(new SignTask[tasks.size()]);
    }

    private final java.util.ArrayList<SignatureContainer> containers = new java.util.ArrayList<SignatureContainer>();

    public void setContainer(SignatureContainer item) {
        containers.add(item);
    }

    public SignatureContainer[] getContainers() {
        return containers.toArray(new SignatureContainer[containers.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.report.objects.ObjectElement> objects = new java.util.ArrayList<pl.com.galmelix.xml.report.objects.ObjectElement>();

    public void setObject(pl.com.galmelix.xml.report.objects.ObjectElement item) {
        objects.add(item);
    }

    public pl.com.galmelix.xml.report.objects.ObjectElement[] getObjects() {
        return objects.toArray(new pl.com.galmelix.xml.report.objects.ObjectElement[objects.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement> contentTimeStamps = new java.util.ArrayList<pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement>();

    public void setContentTimeStamp(pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement item) {
        contentTimeStamps.add(item);
    }

    public pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement[] getContentTimeStamps() {
        return contentTimeStamps.toArray(new pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement[contentTimeStamps.size()]);
    }

    private final java.util.List<SignatureGroup> groups = new java.util.ArrayList<SignatureGroup>();

    public java.util.List<SignatureGroup> getGroups() {
        return groups;
    }

    private final java.util.List<SignTarget> targets = new java.util.ArrayList<SignTarget>();

    public java.util.List<SignTarget> getTargets() {
        return targets;
    }

    private String charset = "UTF-8";

    public String getCharset() {
        return charset;
    }

    /** The task list with its results as XML (XStream's form of the objects), in getCharset(). */
    public byte[] encode(String prefix) {
        com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream();
        return xstream.toXML(this).getBytes(java.nio.charset.Charset.forName(charset));
    }

    /** Reads a task list written by encode (XStream's form of the objects); parts left out stay empty. */
    public static TaskList decode(String xml) throws java.io.IOException {
        com.thoughtworks.xstream.XStream xstream = new com.thoughtworks.xstream.XStream(
                new com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider());
        xstream.allowTypesByWildcard(new String[] { "pl.com.galmelix.xml.model.**", "pl.com.galmelix.xml.report.**", "pl.com.galmelix.xml.schema.**",
                "pl.com.galmelix.xml.tasks.**" });
        try {
            return (TaskList) xstream.fromXML(xml);
        } catch (RuntimeException e) {
            throw new java.io.IOException(e.getMessage(), e);
        }
    }

    private final java.util.ArrayList<TaskDefinition> definitions = new java.util.ArrayList<TaskDefinition>();

    public void addDefinition(TaskDefinition item) {
        definitions.add(item);
    }

    public TaskDefinition[] getDefinitions() {
        return definitions.toArray(new TaskDefinition[definitions.size()]);
    }

    private final java.util.ArrayList<pl.com.galmelix.xml.model.verification.VerificationTask> verificationTasks = new java.util.ArrayList<pl.com.galmelix.xml.model.verification.VerificationTask>();

    public void setVerificationTask(pl.com.galmelix.xml.model.verification.VerificationTask item) {
        verificationTasks.add(item);
    }

    public pl.com.galmelix.xml.model.verification.VerificationTask[] getVerificationTasks() {
        return verificationTasks.toArray(new pl.com.galmelix.xml.model.verification.VerificationTask[0]);
    }

    private final java.util.ArrayList<TimestampRequest> timestampRequests = new java.util.ArrayList<TimestampRequest>();

    public void setTimestampRequest(TimestampRequest item) {
        timestampRequests.add(item);
    }

    public TimestampRequest[] getTimestampRequests() {
        return timestampRequests.toArray(new TimestampRequest[0]);
    }
}
