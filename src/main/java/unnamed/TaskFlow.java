/*
 * Collects start tasks under integer orders in a sorted map and flattens them into one run list;
 * add returns the flow itself, so calls can be chained.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An ordered list of start tasks. Tasks run by ascending order; tasks of the same order run in the
 * order they were added.
 */
public class TaskFlow {
    private final String name;
    private final TreeMap<Integer, List<InitTask>> tasks = new TreeMap<>();

    public TaskFlow(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TaskFlow add(int order, InitTask task) {
        List<InitTask> list = tasks.get(order);
        if (list == null) {
            list = new ArrayList<>();
            tasks.put(order, list);
        }
        list.add(task);
        return this;
    }

    List<InitTask> getTasks() {
        // Builds a new list on each call by walking the TreeMap in ascending key order: adding at
        // orders 5, 1, 5 gives the order-1 task, then both order-5 tasks in the order they were
        // added.
        List<InitTask> result = new ArrayList<>();
        for (Map.Entry<Integer, List<InitTask>> entry : tasks.entrySet()) {
            result.addAll(entry.getValue());
        }
        return result;
    }
}
