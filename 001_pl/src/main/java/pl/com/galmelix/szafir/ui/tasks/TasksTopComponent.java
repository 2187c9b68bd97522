/*
 * Declares TasksTopComponent, an empty class with no members.
 */
package pl.com.galmelix.szafir.ui.tasks;

public class TasksTopComponent {

}
