/*
 * Runs forever, polling the command folder (recreated if missing) for .ini files. Each file is
 * read as UTF-16, parsed into a Command, scheduled on the AWT event queue and deleted. After each
 * one-second pause it starts the TaskManager's ready tasks when none are running.
 */
package pl.com.galmelix.szafir.commandline;

import java.awt.EventQueue;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.tasks.TaskManager;
import pl.com.galmelix.szafir.tasks.TaskStatus;
import pl.com.galmelix.util.FileUtil;

public class CommandThread extends Thread {

	private File folder = null;

	private static final Logger logger = Logger.getLogger(CommandThread.class
			.getName());

	public CommandThread() {
		folder = new File(ApplicationFolderManager.getInstance()
				.getCommandPath());
	}

	@Override
	public void run() {
		while (true) {
			try {
				do {
					if (!folder.exists()) {
						folder.mkdirs();
					}
					File[] fileList = FileUtil.getFiles(folder, true);
					for (int i = 0; (fileList != null) && (i < fileList.length); i++) {
						if (fileList[i].getName().endsWith(".ini")) {
							String txt = FileUtil.loadTextFile(fileList[i],
									"UTF-16");
							Command cmd = CommandFactory.getCommand(txt);
							if (cmd != null) {
								EventQueue.invokeLater(new CommandTaskRunner(
										cmd));
							}
							// The file is deleted even when parsing failed, so a malformed command
							// is dropped rather than retried on every poll.
							fileList[i].delete();
						}
					}
					sleep(1000);
					TaskManager taskManager = TaskManager.getInstance();
					if ((!taskManager.isRunningTasks())
							&& (taskManager.count(TaskStatus.READY) > 0)) {
						taskManager.runTasks();
					}
				} while (true);
			} catch (Throwable ex) {
				logger.log(Level.SEVERE, "", ex);
			}
		}
	}
}
