package com.sollabex.sdk;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps the last max items pushed under a name, in a file of that name in the app's private
 * storage. The items are written with Java serialization.
 */
public class Storage<T extends Serializable> {

    private static final Object LOCK = new Object();

    private final int max;
    private final String name;

    public Storage(int max, String name) {
        this.max = max;
        this.name = name;
    }

    /**
     * Adds item as the newest one; the oldest are dropped past max.
     */
    public void push(T item, Context context) {
        synchronized (LOCK) {
            ArrayList<T> items = load(context);
            items.add(item);
            while (items.size() > max) {
                items.remove(0);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
                out.writeObject(items);
            } catch (IOException e) {
                Util.log("storage " + name + " not written", e);
            }
        }
    }

    /**
     * The items kept, oldest first; empty when nothing was pushed yet.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<T> load(Context context) {
        synchronized (LOCK) {
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
                return (ArrayList<T>) in.readObject();
            } catch (FileNotFoundException e) {
                return new ArrayList<T>();
            } catch (IOException | ClassNotFoundException e) {
                Util.log("storage " + name + " not read", e);
                return new ArrayList<T>();
            }
        }
    }
}
