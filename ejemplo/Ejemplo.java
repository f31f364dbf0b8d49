/*
 * Walks one category through its whole life: it is created, opened by name, given two tasks, one
 * task is reread, reprioritised and saved, the other is deleted, and then the category is deleted,
 * each step using objects returned by an earlier one.
 */
import org.nordanor.todolist.Prioridad;
import org.nordanor.todolist.Tarea;
import org.nordanor.todolist.TodoList;
import org.nordanor.todolist.TodoListException;

/**
 * Uses the library as a caller would, printing what comes back at each step. The README says how
 * to run it against the stand-in server.
 */
public class Ejemplo {
    public static void main(String[] args) throws TodoListException {
        TodoList todo = new TodoList();
        System.out.println("crearCategoria: " + todo.crearCategoria("Compras"));
        TodoList.Categoria compras = todo.categoria("Compras");
        System.out.println("categoria: " + compras + " de " + todo.categorias());
        Tarea pan = compras.crearTarea(new Tarea("Pan", "Una barra"));
        Tarea leche = compras.crearTarea(new Tarea("Leche", "Dos litros"));
        System.out.println("crearTarea: " + pan + ", " + leche);
        System.out.println("obtenerTareas: " + compras.obtenerTareas());
        // leche is the Tarea returned by crearTarea, which carries the server's id; the
        // constructed one does not.
        Tarea tarea = compras.obtenerTarea(leche);
        System.out.println("obtenerTarea: " + tarea + " " + tarea.obtenerDescripción() + " " + tarea.obtenerPrioridad());
        tarea.cambiarPrioridad(Prioridad.ALTO);
        tarea.guardar();
        // Rereads from the server, so the priority shown is the saved one.
        System.out.println("guardar: " + compras.obtenerTarea(leche).obtenerPrioridad());
        pan.eliminar();
        System.out.println("Tarea.eliminar: " + compras.obtenerTareas());
        compras.eliminar();
        System.out.println("Categoria.eliminar: " + todo.categorias());
    }
}
