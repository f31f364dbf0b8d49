/*
 * Holds one task's fields locally: reads and setters change only this object, while guardar and
 * eliminar send it to the server through the Categoria it came from. Tasks made with the public
 * constructor have id -1 and no category, so they fit Categoria.crearTarea, which returns a new
 * task tied to the server.
 */
package org.nordanor.todolist;

public class Tarea implements Cloneable {
    /**
     * -1 when no id is known, as for tasks made with the public constructor.
     */
    private int id = -1;
    private String título;
    private String descripción;
    private String fecha;
    private String ubicación;
    private Prioridad prioridad;
    private TodoList.Categoria categoria;

    public Tarea(String titulo, String descripción) {
        this.título = titulo;
        this.descripción = descripción;
    }

    Tarea(int id, String titulo, TodoList.Categoria categoria) {
        this.id = id;
        this.título = titulo;
        this.categoria = categoria;
    }

    public int obtenerId() {
        return id;
    }

    public String obtenerTítulo() {
        return título;
    }

    public void cambiarTítulo(String título) {
        this.título = título;
    }

    public String obtenerDescripción() {
        return descripción;
    }

    public void cambiarDescripción(String descripción) {
        this.descripción = descripción;
    }

    public String obtenerFecha() {
        return fecha;
    }

    public void cambiarFecha(String fecha) {
        this.fecha = fecha;
    }

    public String obtenerUbicación() {
        return ubicación;
    }

    public void cambiarUbicación(String ubicación) {
        this.ubicación = ubicación;
    }

    public Prioridad obtenerPrioridad() {
        // An unset priority reads as NORMAL, so the name sent to the server is never null.
        return prioridad == null ? Prioridad.NORMAL : prioridad;
    }

    public void cambiarPrioridad(Prioridad prioridad) {
        this.prioridad = prioridad;
    }

    public TodoList.Categoria obtenerCategoria() {
        return categoria;
    }

    /**
     * Needs a category set. The copy the server returns is dropped, so this object keeps its own
     * fields.
     */
    public void guardar() throws TodoListException {
        categoria.modifyTask(this);
    }

    public void eliminar() throws TodoListException {
        categoria.deleteTask(this);
    }

    @Override
    public String toString() {
        return String.format("[%d] %s", id, título);
    }
}
