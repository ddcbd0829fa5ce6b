/*
 * Base of a start step: the name is set once at construction, and subclasses put the work in
 * execute.
 */
package unnamed;

/**
 * One named step of the application's start, run by AppInitializer.
 */
public abstract class InitTask {
    private final String name;

    public InitTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected abstract void execute();
}
