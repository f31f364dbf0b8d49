package org.nordanor.todolist;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordanor.todolist.api.Peticion;
import org.nordanor.todolist.api.Respuesta;

public class TodoList {
    /**
     * Direct connection unless a proxy is given; every request reads it, including those Categoria
     * makes.
     */
    private Proxy proxy = Proxy.NO_PROXY;

    public TodoList() { }

    public TodoList(Proxy proxy) {
        this.proxy = proxy;
    }

    /**
     * GET on categorias; the list comes from the categorias key of the reply and is null when that
     * key is missing.
     */
    public List<String> categorias() throws TodoListException {
        try {
            Respuesta res = new Peticion(Peticion.Tipo.GET, "categorias").ejecutar(proxy);
            if(!res.tuvoÉxito()) {
                throw new TodoListException(res);
            } else {
                Map<String, List<String>> map = res.obtenerRespuestaComoMapa();
                return map.get("categorias");
            }
        } catch (TodoListException e) {
            throw e;
        } catch (Exception io) {
            // Transport and parsing failures get code -1, with the exception's own message as the
            // description.
            TodoListException ex = new TodoListException(-1, "Ha habido un problema", io.getLocalizedMessage());
            ex.initCause(io);
            throw ex;
        }
    }

    /**
     * Fetches the full list on every call. The name is lowercased only for the check, e.g. Casa
     * passes when the server lists casa, and the Categoria keeps Casa as its path.
     */
    public Categoria categoria(String categoria) throws TodoListException {
        if(categorias().contains(categoria.toLowerCase())) {
            return new Categoria(categoria);
        } else {
            throw new TodoListException(2, "No existe", "No existe la categoría " + categoria);
        }
    }

    /**
     * POSTs nombre set to the given name to categorias; on 2xx it returns a handle without reading
     * the reply body.
     */
    public Categoria crearCategoria(String categoria) throws TodoListException {
        try {
            Peticion req = new Peticion(Peticion.Tipo.POST, "categorias");
            req.añadirValor("nombre", categoria);
            Respuesta res = req.ejecutar(proxy);
            if(!res.tuvoÉxito()) {
                throw new TodoListException(res);
            } else {
                return new Categoria(categoria);
            }
        } catch (TodoListException e) {
            throw e;
        } catch (Exception io) {
            TodoListException ex = new TodoListException("Ha habido un problema");
            ex.initCause(io);
            throw ex;
        }
    }

    public class Categoria {
        /**
         * Used as the request path as given, so its tasks sit under categoria/id.
         */
        private String categoria;

        private Categoria(String cat) {
            categoria = cat;
        }

        /**
         * Tasks from the list carry only id and title: other fields stay null and priority reads
         * NORMAL. Each id must be a string, e.g. "7" parses to 7; any other type fails the cast
         * and is wrapped.
         */
        public List<Tarea> obtenerTareas() throws TodoListException {
            try {
                Respuesta res = new Peticion(Peticion.Tipo.GET, categoria).ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                } else {
                    Map<String, List<Map<String, Object>>> map = res.obtenerRespuestaComoMapa();
                    List<Tarea> tareas = new ArrayList<>(map.get("categoria").size());
                    for(Map<String, Object> task : map.get("categoria")) {
                        int id = Integer.parseInt((String) task.get("id"));
                        tareas.add(new Tarea(id, (String) task.get("titulo"), this));
                    }
                    return tareas;
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        public Tarea obtenerTarea(Tarea tarea) throws TodoListException {
            return obtenerTarea(tarea.obtenerId());
        }

        public Tarea obtenerTarea(int id) throws TodoListException {
            try {
                Respuesta res = new Peticion(Peticion.Tipo.GET, categoria + "/" + id).ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                } else {
                    Map<String, Object> obj = res.obtenerRespuestaComoMapa();
                    // Sets the id from the request, replacing any in the body, as a Double, one of
                    // the two forms mapToTask accepts.
                    obj.put("id", (double) id);
                    return mapToTask(obj);
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        /**
         * DELETE on the category path itself rather than on one task.
         */
        public void eliminar() throws TodoListException {
            try {
                Respuesta res = new Peticion(Peticion.Tipo.DELETE, categoria).ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        /**
         * Only the fields of tarea are sent; the result is built from the reply, so its id is the
         * one the server gives.
         */
        public Tarea crearTarea(Tarea tarea) throws TodoListException {
            try {
                Respuesta res = taskToRequest(
                        new Peticion(Peticion.Tipo.POST, categoria), tarea)
                        .ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                } else {
                    Map<String, Object> obj = res.obtenerRespuestaComoMapa();
                    return mapToTask(obj);
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        /**
         * Reached through Tarea.eliminar. The path uses the task's id, so a task with id -1
         * targets categoria/-1.
         */
        void deleteTask(Tarea task) throws TodoListException {
            try {
                Respuesta res = new Peticion(Peticion.Tipo.DELETE, categoria + "/" + task.obtenerId()).ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        /**
         * PUT of every field to categoria/id; the reply is mapped into a new Tarea, which
         * Tarea.guardar ignores.
         */
        Tarea modifyTask(Tarea tarea) throws TodoListException {
            try {
                Respuesta res = taskToRequest(
                        new Peticion(Peticion.Tipo.PUT, categoria + "/" + tarea.obtenerId()), tarea)
                        .ejecutar(proxy);
                if(!res.tuvoÉxito()) {
                    throw new TodoListException(res);
                } else {
                    Map<String, Object> obj = res.obtenerRespuestaComoMapa();
                    return mapToTask(obj);
                }
            } catch (TodoListException e) {
                throw e;
            } catch (Exception io) {
                TodoListException ex = new TodoListException("Ha habido un problema");
                ex.initCause(io);
                throw ex;
            }
        }

        /**
         * Adds the five fields as JSON keys. Fields left null are passed to añadirValor as null.
         */
        private Peticion taskToRequest(Peticion peticion, Tarea tarea) {
            return peticion.añadirValor("titulo", tarea.obtenerTítulo())
            .añadirValor("descripcion", tarea.obtenerDescripción())
            .añadirValor("fecha", tarea.obtenerFecha())
            .añadirValor("ubicacion", tarea.obtenerUbicación())
            .añadirValor("prioridad", tarea.obtenerPrioridad().name());
        }

        /**
         * id comes from a Double, truncated so 7.0 gives 7, or from a numeric String; any other
         * type, or no id, leaves -1.
         */
        private Tarea mapToTask(Map<String, Object> obj) {
            int id = -1;
            if(obj.get("id") instanceof Double) {
                id = ((Double) obj.get("id")).intValue();
            } else if(obj.get("id") instanceof String) {
                id = Integer.parseInt((String) obj.get("id"));
            }
            Tarea tarea = new Tarea(id, (String) obj.get("titulo"), this);
            tarea.cambiarDescripción((String) obj.get("descripcion"));
            tarea.cambiarFecha((String) obj.get("fecha"));
            tarea.cambiarUbicación((String) obj.get("ubicacion"));
            tarea.cambiarPrioridad(Prioridad.valueOf((String) obj.get("prioridad")));
            return tarea;
        }

        @Override
        public String toString() {
            return "TodoList API[Categoría:" + categoria + "]";
        }
    }
}
