/*
 * Error type for the client: either a bare message with code -1, or a code, message and
 * description from a failed server reply, with the message text set to message: description.
 */
package org.nordanor.todolist;

import org.nordanor.todolist.api.Respuesta;

public class TodoListException extends Exception {
    private int errorCode = -1;
    private String errorMessage;
    private String errorDescription;

    public TodoListException(String msg) {
        super(msg);
    }

    public TodoListException(int errcode, String errMessage, String desc) {
        super(errMessage + ": " + desc);
        this.errorMessage = errMessage;
        this.errorCode = errcode;
        this.errorDescription = desc;
    }

    public TodoListException(Respuesta r) {
        // On a successful reply this yields code 0, message OK and no description.
        this(r.obtenerCodigoError(), r.obtenerMensajeError(), r.obtenerDescripciónError());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorMessage;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
