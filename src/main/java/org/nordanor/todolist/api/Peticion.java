package org.nordanor.todolist.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

public class Peticion {
    private static final String HTTP_API_BASE_URI = "https://servidor-tareas.example/api/";

    private Tipo verb;
    private String method;
    private Map<String, Object> values;

    public static enum Tipo {
        GET, POST, PUT, DELETE
    }

    public Peticion(Tipo verb, String method) {
        this.verb = verb;
        this.method = method;
    }

    /**
     * values stays null until the first call. A repeated key replaces the earlier value. Returns
     * this so calls can be chained.
     */
    public Peticion añadirValor(String key, Object value) {
        if(values == null) values = new HashMap<String, Object>();
        values.put(key, value);
        return this;
    }

    public Respuesta ejecutar(Proxy proxy) throws IOException {
        // method is appended without escaping, so category names and ids go into the path as raw
        // text. The system property todolist.api, when set, replaces the base URL.
        URL uri = new URL(System.getProperty("todolist.api", HTTP_API_BASE_URI) + method);
        HttpsURLConnection client = (HttpsURLConnection) uri.openConnection(proxy);
        client.setRequestMethod(verb.name());
        // Only POST and PUT send a JSON body; GET and DELETE ignore any added values.
        if(verb == Tipo.POST || verb == Tipo.PUT) {
            client.setDoOutput(true);
            client.addRequestProperty("Content-Type", "application/json");
            // The body is sent, and the reply read, as UTF-8.
            client.getOutputStream().write(JSONUtils.toJson(values).getBytes(UTF_8));
        }
        BufferedReader reader;
        // A status of 400 or more is read from the error stream, which is null when there is no body.
        if(client.getResponseCode() < 400) {
            reader = new BufferedReader(new InputStreamReader(client.getInputStream(), UTF_8));
        } else {
            reader = new BufferedReader(new InputStreamReader(
                    Objects.requireNonNullElse(client.getErrorStream(), InputStream.nullInputStream()), UTF_8));
        }
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Respuesta still asks this connection for its status code after disconnect.
        client.disconnect();
        return new Respuesta(client, sb.toString());
    }
}
