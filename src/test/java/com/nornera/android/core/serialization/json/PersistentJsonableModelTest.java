/*
 * Tests the JSON mapping of annotated fields and the versioned persistence of
 * PersistentJsonableModel. Model inherits a required id, nests a Section, and records onUpgrade or
 * onDowngrade calls in a hook field. The tests cover round trips, updates in place, rejected
 * inputs, and restores across versions after a save, ending with clear.
 */
package com.nornera.android.core.serialization.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersistentJsonableModelTest {

    /**
     * The private constructor means the mapper must create nested models reflectively.
     */
    static class Section extends JsonableModel {
        @JsonField(key = "on")
        boolean on = true;
        @JsonField(key = "timeout")
        Long timeout;

        private Section() {
        }
    }

    /**
     * The required id sits in a superclass, so mapping must walk inherited fields. getUniqueName
     * gives the storage name used by save and restore.
     */
    abstract static class Base extends PersistentJsonableModel {
        @JsonField(key = "id", required = true)
        private int id;

        Base(int version) {
            super(version);
        }

        @Override
        public String getUniqueName() {
            return "Model";
        }
    }

    static class Model extends Base {
        @JsonField(key = "name")
        String name = "default";
        @JsonField(key = "ratio")
        double ratio;
        @JsonField(key = "section")
        Section section;
        /**
         * The hook field has no JsonField, so it stays out of the JSON and only records which
         * version callback ran.
         */
        String hook = "";

        Model(int version) {
            super(version);
        }

        @Override
        protected void onUpgrade(int oldVersion, String uniqueName) {
            hook = "up from " + oldVersion + " " + uniqueName;
        }

        @Override
        protected void onDowngrade(int oldVersion, String uniqueName) {
            hook = "down from " + oldVersion + " " + uniqueName;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mapsInheritedAndNestedFieldsBothWays() throws Exception {
        Model model = new Model(1);
        // The integer 1 is accepted into the double field ratio.
        model.parseFromJSON(new JSONObject("{\"id\":5,\"ratio\":1,\"section\":{\"timeout\":30}}"));
        Section section = model.section;
        // Parsing into an existing nested model updates it in place: the same Section keeps
        // timeout 30 and takes on=false. A key absent from the JSON, like name, keeps its current
        // value.
        model.parseFromJSON(new JSONObject("{\"id\":6,\"section\":{\"on\":false}}"));

        assertSame(section, model.section);
        // The expected output lists the subclass's fields before the inherited id, and ratio
        // prints as 1.
        assertEquals("{\"name\":\"default\",\"ratio\":1,\"section\":{\"on\":false,\"timeout\":30},\"id\":6}",
                model.parseToJSON().toString());
    }

    @Test
    public void missingRequiredKeyOrWrongTypeFails() throws Exception {
        // The five inputs fail in turn on a missing required id, a string id, a numeric name, a
        // numeric boolean, and a null for a primitive double.
        for (String json : new String[]{"{\"name\":\"x\"}", "{\"id\":\"5\"}", "{\"id\":5,\"name\":3}",
                "{\"id\":5,\"section\":{\"on\":1}}", "{\"id\":5,\"ratio\":null}"}) {
            try {
                new Model(1).parseFromJSON(new JSONObject(json));
                fail(json);
            } catch (InvalidMappingException expected) {
            }
        }
    }

    @Test
    public void restoreOfAnotherVersionCallsUpgradeOrDowngrade() {
        Model saved = new Model(2);
        saved.name = "kept";
        assertTrue(saved.save(context));

        Model same = new Model(2);
        // Restoring at the saved version 2 brings back the data and calls no version callback.
        assertTrue(same.restore(context));
        assertEquals("kept", same.name);
        assertEquals("", same.hook);
        Model newer = new Model(3);
        newer.restore(context);
        // A version 3 model restoring version 2 data gets onUpgrade with the old version 2 and the
        // unique name.
        assertEquals("up from 2 Model", newer.hook);
        Model older = new Model(1);
        // The overload restores under an explicitly given name, here the same "Model".
        older.restore(context, "Model");
        assertEquals("down from 2 Model", older.hook);

        assertTrue(saved.clear(context));
        // After clear, nothing remains to restore, so restore returns false.
        assertFalse(new Model(2).restore(context));
    }
}
