package org.nordanor.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nordanor.todolist.api.Peticion;
import org.nordanor.todolist.api.Respuesta;

import com.sun.net.httpserver.HttpsServer;

import servidor.ServidorTareas;

/**
 * Each job of the library against the stand-in server of stubs/, started on a free port.
 */
public class TodoListTest {
    private static HttpsServer servidor;
    private final TodoList todo = new TodoList();

    @BeforeClass
    public static void iniciar() throws Exception {
        servidor = ServidorTareas.iniciar(0);
        // The base must end with /api/ because Peticion appends the method name straight after it;
        // the server's real port replaces the 0 passed in.
        System.setProperty("todolist.api", "https://localhost:" + servidor.getAddress().getPort() + "/api/");
    }

    @AfterClass
    public static void parar() {
        servidor.stop(0);
    }

    @Test
    public void listaLasCategoriasEnMinusculas() throws Exception {
        todo.crearCategoria("Lista");
        assertTrue(todo.categorias().contains("lista"));
    }

    @Test
    public void abreUnaCategoriaYDaCodigo2SiNoExiste() throws Exception {
        // A non-ASCII name checks that it goes through the server's path intact, and opening it
        // with a different case still finds it.
        todo.crearCategoria("categoría");
        assertEquals(List.of(), todo.categoria("Categoría").obtenerTareas());
        // categoria contacts the server, so an unknown name already fails here with code 2.
        TodoListException e = assertThrows(TodoListException.class, () -> todo.categoria("nada"));
        assertEquals(2, e.getErrorCode());
    }

    @Test
    public void creaUnaCategoriaYRechazaLaQueYaExiste() throws Exception {
        todo.crearCategoria("Repetida");
        // REPETIDA lower-cases to the same stored name, so the server answers 409 with code 1.
        TodoListException e = assertThrows(TodoListException.class, () -> todo.crearCategoria("REPETIDA"));
        assertEquals(1, e.getErrorCode());
        assertEquals("Ya existe", e.getErrorString());
        assertEquals("Ya existe la categoría repetida", e.getErrorDescription());
    }

    @Test
    public void eliminaUnaCategoria() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("borrar");
        categoria.eliminar();
        assertFalse(todo.categorias().contains("borrar"));
        // The handle outlives its category; a second delete still reaches the server and gets code
        // 2.
        assertEquals(2, assertThrows(TodoListException.class, categoria::eliminar).getErrorCode());
    }

    @Test
    public void listaLasTareasConIdYTitulo() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("listar");
        Tarea uno = categoria.crearTarea(new Tarea("uno", "primera"));
        Tarea dos = categoria.crearTarea(new Tarea("dos", null));
        List<Tarea> tareas = categoria.obtenerTareas();
        // Compared through toString, since the listed tasks are rebuilt from the server's id and
        // title only.
        assertEquals(List.of(uno.toString(), dos.toString()), List.of(tareas.get(0).toString(), tareas.get(1).toString()));
        // The listing carries no description, so it is null even for a task created with one.
        assertNull(tareas.get(0).obtenerDescripción());
    }

    @Test
    public void leeUnaTareaCompletaYDaErrorSiNoExiste() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("leer");
        Tarea nueva = new Tarea("leer", "todo");
        nueva.cambiarFecha("2026-12-24");
        nueva.cambiarUbicación("casa");
        nueva.cambiarPrioridad(Prioridad.BAJO);
        int id = categoria.crearTarea(nueva).obtenerId();
        Tarea tarea = categoria.obtenerTarea(id);
        // Every field, priority included, must survive the trip through the server's string
        // storage and back.
        assertEquals(List.of(id, "leer", "todo", "2026-12-24", "casa", Prioridad.BAJO),
                List.of(tarea.obtenerId(), tarea.obtenerTítulo(), tarea.obtenerDescripción(),
                        tarea.obtenerFecha(), tarea.obtenerUbicación(), tarea.obtenerPrioridad()));
        // Tasks are looked up inside their own category, so an id 1000 past this one gives code 3
        // here.
        TodoListException e = assertThrows(TodoListException.class, () -> categoria.obtenerTarea(id + 1000));
        assertEquals(3, e.getErrorCode());
        assertEquals("No existe la tarea " + (id + 1000) + " en leer", e.getErrorDescription());
    }

    @Test
    public void creaUnaTareaNuevaSinCambiarLaDada() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("crear");
        Tarea dada = new Tarea("crear", "algo");
        Tarea creada = categoria.crearTarea(dada);
        // -1 marks a task not yet created; crearTarea returns a new Tarea instead of filling in
        // this one.
        assertEquals(-1, dada.obtenerId());
        assertTrue(creada.obtenerId() > 0);
        assertEquals("algo", creada.obtenerDescripción());
        assertEquals(Prioridad.NORMAL, creada.obtenerPrioridad());
        assertEquals(categoria, creada.obtenerCategoria());
    }

    @Test
    public void guardaLosCambiosDeUnaTarea() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("guardar");
        Tarea tarea = categoria.crearTarea(new Tarea("antes", "igual"));
        tarea.cambiarTítulo("después");
        tarea.cambiarPrioridad(Prioridad.ALTO);
        // The server replaces every field on PUT and stores null for any left out, so the
        // unchanged description only survives if guardar sends the whole task.
        tarea.guardar();
        Tarea leida = categoria.obtenerTarea(tarea);
        assertEquals("después", leida.obtenerTítulo());
        assertEquals("igual", leida.obtenerDescripción());
        assertEquals(Prioridad.ALTO, leida.obtenerPrioridad());
    }

    @Test
    public void eliminaUnaTarea() throws Exception {
        TodoList.Categoria categoria = todo.crearCategoria("quitar");
        Tarea tarea = categoria.crearTarea(new Tarea("quitar", null));
        tarea.eliminar();
        assertEquals(List.of(), categoria.obtenerTareas());
        assertEquals(3, assertThrows(TodoListException.class, tarea::eliminar).getErrorCode());
    }

    @Test
    public void vaPorElProxyDado() throws Exception {
        int cerrado;
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes on leaving the block, so nothing listens on that port and the
            // proxy connection is refused.
            cerrado = socket.getLocalPort();
        }
        TodoList conProxy = new TodoList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", cerrado)));
        TodoListException e = assertThrows(TodoListException.class, conProxy::categorias);
        // Code -1 means no reply came; the IOException is kept as the cause.
        assertEquals(-1, e.getErrorCode());
        assertTrue(e.getCause() instanceof IOException);
        e = assertThrows(TodoListException.class, () -> conProxy.crearCategoria("proxy"));
        assertEquals(-1, e.getErrorCode());
        assertTrue(e.getCause() instanceof IOException);
        assertFalse(todo.categorias().contains("proxy"));
    }

    static class Categorias {
        List<String> categorias;
    }

    @Test
    public void peticionYRespuesta() throws Exception {
        Respuesta creada = new Peticion(Peticion.Tipo.POST, "categorias")
                .añadirValor("nombre", "capa").ejecutar(Proxy.NO_PROXY);
        assertTrue(creada.tuvoÉxito());
        assertEquals(0, creada.obtenerCodigoError());
        Respuesta lista = new Peticion(Peticion.Tipo.GET, "categorias").ejecutar(Proxy.NO_PROXY);
        assertTrue(lista.<List<String>>obtenerRespuestaComoMapa().get("categorias").contains("capa"));
        assertTrue(lista.obtenerRespuesta(Categorias.class).categorias.contains("capa"));
        // An unknown category answers 404 with code 2 and message No existe in the body.
        Respuesta fallida = new Peticion(Peticion.Tipo.GET, "nada").ejecutar(Proxy.NO_PROXY);
        assertFalse(fallida.tuvoÉxito());
        assertEquals(2, fallida.obtenerCodigoError());
        assertEquals("No existe", fallida.obtenerMensajeError());
    }
}
