package com.ralrelix.internal.persistance;

import android.content.SharedPreferences;

import com.ralrelix.internal.json.JsonMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Keeps objects of one type by their key, as a JSON list in a file named after the type under the given path. */
public abstract class ObjectStore {
    private final JsonMapper mapper = new JsonMapper();
    private final File file;
    private final Map<Object, Object> objects = new LinkedHashMap<>();

    protected ObjectStore(String path, SharedPreferences sharedPreferences, Class<?> type) throws Exception {
        this.file = new File(path, type.getSimpleName() + ".json");
        if (file.exists()) {
            List<?> stored = mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(List.class, type));
            for (Object object : stored) {
                objects.put(keyOf(object), object);
            }
        }
    }

    protected abstract Object keyOf(Object object);

    public final Iterator<Object> iterator() {
        return new ArrayList<>(objects.values()).iterator();
    }

    public final void remove(Object key) throws IOException {
        if (objects.remove(key) != null) {
            mapper.writeValue(file, objects.values());
        }
    }
}
