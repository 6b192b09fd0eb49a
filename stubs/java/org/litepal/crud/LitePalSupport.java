/* Part of the LitePal replacement (see org.litepal.LitePal): a model that saves itself. */
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /**
     * Inserts the model as a new row and sets its id. Returns whether it was stored.
     */
    public boolean save() {
        try {
            long id = LitePal.getDatabase().insert(LitePal.tableName(getClass()), null, LitePal.values(this));
            if (id < 0) return false;
            for (Field field : LitePal.columns(getClass())) {
                if (!field.getName().equals("id")) continue;
                if (field.getType() == int.class) field.setInt(this, (int) id);
                else field.setLong(this, id);
            }
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }
}
