/**
 * The elements behind an nlRmsList; rebuildEnds is called once all records have been read.
 */
public interface nlRmsListInterface {

    public void addElement(nlRmsListElement elem);

    public int getElementCount();

    public nlRmsListElement getElementAt(int index);

    public void removeAllElements();

    /**
     * Returns an empty element that rebuild fills from one record.
     */
    public nlRmsListElement getNewElement();

    public void rebuildEnds();
}
