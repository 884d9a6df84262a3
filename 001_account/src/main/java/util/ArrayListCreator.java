package util;

import java.util.ArrayList;

/**
 * Builds a list of HashMap rows with the given column keys.
 */
public class ArrayListCreator {
    private RecordList gList;

    public ArrayListCreator(String[] cols) {
        gList = new RecordList(cols);
    }

    public void add(Object[] values) {
        gList.addItem(values);
    }

    public ArrayList getArrayList() {
        return gList;
    }
}
