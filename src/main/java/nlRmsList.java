/*
 * Mirrors one record store in an IMPLICIT List. rebuild empties the nlRmsListInterface holder,
 * reads each record into an element it asks the holder for, lets the holder order them in
 * rebuildEnds, and appends each element's text as a row. addElement and removeElement change the
 * store and then call rebuild, so row i and data.getElementAt(i) are always the same element,
 * which is how a selected row maps back to its record id. The isList* checks let the caller's
 * CommandListener tell the commands apart by identity.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A List screen kept in step with a record store, one record for each element of data.
 */
public class nlRmsList {
    private String rsName;
    private nlRmsListInterface data;
    private int selectedIndex;
    private List list;
    private Command cmdBack;
    /**
     * Stays null when its flag is off, so the matching isList check then answers true for no
     * command the list carries.
     */
    private Command cmdNew = null;
    private Command cmdModify = null;
    private Command cmdDelete = null;

    /**
     * The flags choose the commands the list carries besides Back; no add-from-list command is
     * offered. selectedIndex is the row selected after each rebuild.
     */
    public nlRmsList(String recordStoreName, String title, boolean hasNew, boolean hasModify, boolean hasDelete, boolean hasAddFromList, nlRmsListInterface _data, int _selectedIndex) {
        rsName = recordStoreName;
        data = _data;
        selectedIndex = _selectedIndex;
        list = new List(title, Choice.IMPLICIT);
        cmdBack = new Command("Back", Command.BACK, 1);
        list.addCommand(cmdBack);
        if (hasNew) {
            cmdNew = new Command("New", Command.SCREEN, 1);
            list.addCommand(cmdNew);
        }
        if (hasModify) {
            cmdModify = new Command("Modify", Command.SCREEN, 2);
            list.addCommand(cmdModify);
        }
        if (hasDelete) {
            cmdDelete = new Command("Delete", Command.SCREEN, 3);
            list.addCommand(cmdDelete);
        }
    }

    /**
     * Reads every record into data, lets data sort itself, then shows the elements in that order.
     */
    public void rebuild() {
        // Emptied first so that repeated rebuilds never duplicate elements; if the store cannot be
        // opened, the list ends up empty.
        data.removeAllElements();
        try {
            RecordStore rs = RecordStore.openRecordStore(rsName, true);
            // With no filter, no comparator and no keep-updated, records come in store order,
            // which is why data.rebuildEnds must supply the order shown.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int recId = re.nextRecordId();
                nlRmsListElement elem = data.getNewElement();
                elem.read(recId, rs.getRecord(recId));
                data.addElement(elem);
            }
            re.destroy();
            rs.closeRecordStore();
        } catch (Exception ee) {}
        data.rebuildEnds();
        list.deleteAll();
        for (int i = 0; i < data.getElementCount(); i++) {
            list.append(data.getElementAt(i).getListElementText(), null);
        }
        // Reapplies the fixed row only if the rebuilt list has it, so on an empty list nothing is
        // selected.
        if (selectedIndex < list.size()) list.setSelectedIndex(selectedIndex, true);
    }

    public List getScreenList() {
        return list;
    }

    public List getScreenList(CommandListener listener) {
        list.setCommandListener(listener);
        return list;
    }

    public boolean isListBack(Command c) {
        return c == cmdBack;
    }

    public boolean isListNew(Command c) {
        return c == cmdNew;
    }

    public boolean isListModify(Command c) {
        return c == cmdModify;
    }

    public boolean isListDelete(Command c) {
        return c == cmdDelete;
    }

    public void addElement(nlRmsListElement elem) {
        try {
            byte[] bytes = elem.write();
            RecordStore rs = RecordStore.openRecordStore(rsName, true);
            rs.addRecord(bytes, 0, bytes.length);
            rs.closeRecordStore();
        } catch (Exception ee) {}
        // Rebuilds even when the write failed, so the screen shows what the store holds rather
        // than the element passed in.
        rebuild();
    }

    /**
     * An index outside the list, such as -1 on an empty list, deletes nothing.
     */
    public void removeElement(int index) {
        try {
            // The list index works as a data index only because rebuild appended rows in data's
            // order.
            int recId = data.getElementAt(index).getRmsRecId();
            RecordStore rs = RecordStore.openRecordStore(rsName, true);
            rs.deleteRecord(recId);
            rs.closeRecordStore();
        } catch (Exception ee) {}
        rebuild();
    }
}
