/*
 * Stand-in for the to-do list server that the library talks to, which can't be had here: a small
 * working HTTPS server on the JDK's com.sun.net.httpserver and Gson that keeps its categories and
 * tasks in memory and answers a create with 201. Its key comes from javax.net.ssl.keyStore (the
 * self-signed stubs/localhost.p12).
 */
package servidor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ServidorTareas implements HttpHandler {
    private static final String[] CAMPOS = { "titulo", "descripcion", "fecha", "ubicacion", "prioridad" };
    private final Gson gson = new Gson();
    /** Category names in lower case, each with its tasks by id; a task keeps every field as a string. */
    private final Map<String, Map<Integer, Map<String, String>>> categorias = new TreeMap<>();
    private int siguienteId = 1;

    /**
     * Serves the API under /api/ on the loopback address; port 0 takes a free one.
     */
    public static HttpsServer iniciar(int puerto) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/", new ServidorTareas());
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        iniciar(Integer.parseInt(args[0]));
        System.out.println("Servidor de tareas en https://localhost:" + args[0] + "/api/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The client puts names into the path as raw text; the server reads those bytes as Latin-1.
        String ruta = new String(ex.getRequestURI().getRawPath().substring("/api/".length()).getBytes(ISO_8859_1), UTF_8);
        String[] partes = ruta.split("/");
        String verbo = ex.getRequestMethod();
        Map<String, String> cuerpo = Map.of();
        if(verbo.equals("POST") || verbo.equals("PUT")) {
            cuerpo = gson.fromJson(new InputStreamReader(ex.getRequestBody(), UTF_8), new TypeToken<Map<String, String>>() { }.getType());
        }
        Object respuesta;
        int estado = 200;
        String nombre = partes[0].toLowerCase();
        Map<Integer, Map<String, String>> tareas = categorias.get(nombre);
        if(ruta.equals("categorias") && verbo.equals("GET")) {
            respuesta = Map.of("categorias", new ArrayList<>(categorias.keySet()));
        } else if(ruta.equals("categorias") && verbo.equals("POST")) {
            nombre = cuerpo.get("nombre").toLowerCase();
            if(categorias.putIfAbsent(nombre, new TreeMap<>()) == null) {
                estado = 201;
                respuesta = Map.of("nombre", nombre);
            } else {
                estado = 409;
                respuesta = error(1, "Ya existe", "Ya existe la categoría " + nombre);
            }
        } else if(tareas == null) {
            estado = 404;
            respuesta = error(2, "No existe", "No existe la categoría " + nombre);
        } else if(partes.length == 1 && verbo.equals("GET")) {
            List<Map<String, String>> lista = new ArrayList<>();
            for(Map<String, String> tarea : tareas.values()) {
                Map<String, String> resumen = new HashMap<>();
                resumen.put("id", tarea.get("id"));
                resumen.put("titulo", tarea.get("titulo"));
                lista.add(resumen);
            }
            respuesta = Map.of("categoria", lista);
        } else if(partes.length == 1 && verbo.equals("DELETE")) {
            categorias.remove(nombre);
            respuesta = Map.of();
        } else if(partes.length == 1 && verbo.equals("POST")) {
            estado = 201;
            respuesta = guardar(tareas, siguienteId++, cuerpo);
        } else {
            int id = Integer.parseInt(partes[1]);
            Map<String, String> tarea = tareas.get(id);
            if(tarea == null) {
                estado = 404;
                respuesta = error(3, "No existe", "No existe la tarea " + id + " en " + nombre);
            } else if(verbo.equals("PUT")) {
                respuesta = guardar(tareas, id, cuerpo);
            } else if(verbo.equals("DELETE")) {
                respuesta = tareas.remove(id);
            } else {
                respuesta = tarea;
            }
        }
        byte[] bytes = gson.toJson(respuesta).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(estado, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /**
     * Stores the fields sent under the id; a field left out of the body is stored as null.
     */
    private Map<String, String> guardar(Map<Integer, Map<String, String>> tareas, int id, Map<String, String> cuerpo) {
        Map<String, String> tarea = new HashMap<>();
        tarea.put("id", String.valueOf(id));
        for(String campo : CAMPOS) tarea.put(campo, cuerpo.get(campo));
        tareas.put(id, tarea);
        return tarea;
    }

    private Map<String, Object> error(int codigo, String mensaje, String descripcion) {
        return Map.of("codigo", codigo, "mensaje", mensaje, "descripcion", descripcion);
    }
}
