/*
 * Collects the items of one run (sign tasks, signature containers, signature groups, sign targets,
 * task definitions, verification tasks and time-stamp requests, plus objects and content time
 * stamps) and turns the whole list into XML and back through XStream. Each array getter returns a
 * new array copied from its list, while groups and targets are handed out as live lists. encode
 * writes the list in its charset, and decode rebuilds a list from that XML.
 */
package pl.com.galmelix.xml.model;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

import pl.com.galmelix.xml.model.verification.VerificationTask;
import pl.com.galmelix.xml.report.objects.ObjectElement;
import pl.com.galmelix.xml.schema.timestamp.ContentTimeStampElement;

/**
 * A task list: sign tasks, signature containers, signature groups and sign targets; after a run each item carries its result.
 */
public class TaskList {

    private final ArrayList<SignTask> tasks = new ArrayList<SignTask>();

    /**
     * Appends rather than replaces, despite the name, so each call adds one more task.
     */
    public void setTask(SignTask item) {
        tasks.add(item);
    }

    public SignTask[] getTasks() {
        return tasks.toArray(new SignTask[tasks.size()]);
    }

    private final ArrayList<SignatureContainer> containers = new ArrayList<SignatureContainer>();

    /**
     * Also appends, so each call adds one more container.
     */
    public void setContainer(SignatureContainer item) {
        containers.add(item);
    }

    public SignatureContainer[] getContainers() {
        return containers.toArray(new SignatureContainer[containers.size()]);
    }

    private final ArrayList<ObjectElement> objects = new ArrayList<ObjectElement>();

    public ObjectElement[] getObjects() {
        return objects.toArray(new ObjectElement[objects.size()]);
    }

    private final ArrayList<ContentTimeStampElement> contentTimeStamps = new ArrayList<ContentTimeStampElement>();

    public ContentTimeStampElement[] getContentTimeStamps() {
        return contentTimeStamps.toArray(new ContentTimeStampElement[contentTimeStamps.size()]);
    }

    /**
     * Groups and targets have no adder, so callers fill them through the list the getter returns.
     */
    private final List<SignatureGroup> groups = new ArrayList<SignatureGroup>();

    public List<SignatureGroup> getGroups() {
        return groups;
    }

    private final List<SignTarget> targets = new ArrayList<SignTarget>();

    public List<SignTarget> getTargets() {
        return targets;
    }

    /**
     * Defaults to UTF-8 and has no setter here, so only a decoded list can carry another value.
     */
    private String charset = "UTF-8";

    public String getCharset() {
        return charset;
    }

    /** The task list with its results as XML (XStream's form of the objects), in getCharset(). */
    public byte[] encode(String prefix) {
        // Serialises this whole object graph, all lists included, and encodes the resulting text
        // with the charset named in the field.
        return new XStream().toXML(this).getBytes(Charset.forName(charset));
    }

    /** Reads a task list written by encode (XStream's form of the objects); parts left out stay empty. */
    public static TaskList decode(String xml) throws IOException {
        XStream xstream = new XStream(
                new PureJavaReflectionProvider());
        // While reading, XStream is allowed to create types from these four package trees.
        xstream.allowTypesByWildcard(new String[] { "pl.com.galmelix.xml.model.**", "pl.com.galmelix.xml.report.**", "pl.com.galmelix.xml.schema.**",
                "pl.com.galmelix.xml.tasks.**" });
        try {
            return (TaskList) xstream.fromXML(xml);
        } catch (RuntimeException e) {
            // XStream reports read failures as runtime exceptions; rethrowing them as IOException
            // keeps the cause and fits the checked exception this method declares.
            throw new IOException(e.getMessage(), e);
        }
    }

    private final ArrayList<TaskDefinition> definitions = new ArrayList<TaskDefinition>();

    public TaskDefinition[] getDefinitions() {
        return definitions.toArray(new TaskDefinition[definitions.size()]);
    }

    private final ArrayList<VerificationTask> verificationTasks = new ArrayList<VerificationTask>();

    public VerificationTask[] getVerificationTasks() {
        return verificationTasks.toArray(new VerificationTask[0]);
    }

    private final ArrayList<TimestampRequest> timestampRequests = new ArrayList<TimestampRequest>();

    public TimestampRequest[] getTimestampRequests() {
        return timestampRequests.toArray(new TimestampRequest[0]);
    }
}
