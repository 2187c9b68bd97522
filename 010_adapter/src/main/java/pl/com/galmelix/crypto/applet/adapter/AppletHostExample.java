package pl.com.galmelix.crypto.applet.adapter;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Plays the web page that hosts the signing applet: the page hands the applet its settings
 * (init, the settings XML as text), reads the task list it was given and runs it without a
 * window, then prints the result the page script would receive.
 *
 * <pre>java pl.com.galmelix.crypto.applet.adapter.AppletHostExample settings.xml tasklist.xml</pre>
 */
public class AppletHostExample {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: AppletHostExample <settings file> <task list file>");
            // Exit status 2 marks a call with too few arguments.
            System.exit(2);
        }
        TaskProcessorAdapter applet = new TaskProcessorAdapter();
        // The settings must reach the applet before the task list runs. Both files are read as
        // UTF-8 through the applet's own reader.
        applet.init(new String(applet.readData(new File(args[0]).toURI()), StandardCharsets.UTF_8));
        String taskList = new String(applet.readData(new File(args[1]).toURI()), StandardCharsets.UTF_8);
        System.out.println(applet.doTaskListNoWindow(taskList));
    }
}
