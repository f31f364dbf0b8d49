/*
 * Wraps a finished connection and its body text. The status is read again from the connection, and
 * each accessor parses the stored body afresh through JSONUtils.
 */
package org.nordanor.todolist.api;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Respuesta {
    private HttpsURLConnection client;
    private String resp;

    Respuesta(HttpsURLConnection client, String json) {
        this.client = client;
        this.resp = json;
    }

    /**
     * Success means any 2xx status. An IOException while reading the status counts as failure.
     */
    public boolean tuvoÉxito() {
        try {
            // Integer division keeps the hundreds digit, e.g. 204 gives 2 and 404 gives 4.
            return client.getResponseCode() / 100 == 2;
        } catch(IOException i) {
            return false;
        }
    }

    public <V> Map<String, V> obtenerRespuestaComoMapa() {
        return JSONUtils.toJavaMap(resp);
    }

    public <T> List<T> obtenerRespuestaComoLista() {
        return JSONUtils.toJavaList(resp);
    }

    public <T> T obtenerRespuesta(Class<T> clase) {
        return JSONUtils.toJava(resp, clase);
    }

    public int obtenerCodigoError() {
        if(!tuvoÉxito()) {
            // Expects codigo to parse as a Double; without it the call throws.
            return ((Double) obtenerRespuestaComoMapa().get("codigo")).intValue();
        } else {
            return 0;
        }
    }

    public String obtenerMensajeError() {
        if(!tuvoÉxito()) {
            return (String) obtenerRespuestaComoMapa().get("mensaje");
        } else {
            return "OK";
        }
    }

    /**
     * null on success, unlike the message, which reads OK.
     */
    public String obtenerDescripciónError() {
        if(!tuvoÉxito()) {
            return (String) obtenerRespuestaComoMapa().get("descripcion");
        } else {
            return null;
        }
    }
}
