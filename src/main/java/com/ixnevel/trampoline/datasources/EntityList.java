/*
 * Loads the remaining rows of a ResultSet into a LinkedList of Entity objects, records the column
 * labels, and adds a restartable cursor. hasNext creates an iterator at the start on first use and
 * drops it at the end, so each hasNext/next loop walks the whole list from the start. next must
 * only be called after hasNext has returned true.
 */
package com.ixnevel.trampoline.datasources;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

public class EntityList extends LinkedList {

    private static final long serialVersionUID = 3833460717151336758L;
    private Vector columnNames = new Vector();
    private int columns = 0;
    private Entity ent;
    protected ListIterator iter = null;

    public EntityList() {
    }

    public EntityList(ResultSet rs) throws SQLException {
        fill(rs);
    }

    public void fill(ResultSet rs) throws SQLException {
        ResultSetMetaData rsmd = rs.getMetaData();

        columns = rsmd.getColumnCount();

        //column headers
        for (int i = 0; i < columns; i++) {
            String columnName = rsmd.getColumnLabel(i + 1);

            // Marker columns are left out, matching the values that Entity.fill keeps.
            if (!columnName.equalsIgnoreCase("selected_from_table")) {
                columnNames.add(columnName);
            }
        }

        // record iteration
        while (rs.next()) {
            ent = new Entity();

            ent.fill(rs);
            this.add(ent);
        }
    }

    public String getColumnName(int idx) {
        return (String) columnNames.get(idx);
    }

    public Enumeration getColumnNames() {
        return columnNames.elements();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public Entity nextEntity() {
        return (Entity) this.next();
    }

    public Object next() {
        return iter.next();
    }

    public boolean hasNext() {
        boolean blnNext = false;

        if (iter == null) {
            iter = this.listIterator(0);
        }

        blnNext = iter.hasNext();

        // Dropping the iterator at the end makes the next hasNext start again at index 0.
        if (!blnNext) {
            iter = null;  //clear out the iterator
        }

        return blnNext;
    }
}
