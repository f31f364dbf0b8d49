/*
 * Three priority levels a task can carry, sent to the server by name.
 */
package org.nordanor.todolist;

public enum Prioridad {
    BAJO, NORMAL, ALTO
}
