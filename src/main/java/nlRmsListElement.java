/**
 * An element of an nlRmsList, stored as one record of the list's record store.
 */
public interface nlRmsListElement {

    /**
     * recId is the store's id, which getRmsRecId must return for removeElement.
     */
    public void read(int recId, byte[] bt);

    public byte[] write();

    public int getRmsRecId();

    public String getListElementText();
}
