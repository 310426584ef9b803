/*
 * Keeps the loaded profiles in a Vector for list access, plus a separately chosen main profile.
 * getNewElement supplies blank BrProfile objects to be filled from records, and rebuildEnds
 * reorders the vector.
 */
import java.util.Vector;

public class BrProfiles implements nlRmsListInterface {
	private Vector vProfiles = new Vector();
	/**
	 * Independent of the vector, so removeAllElements leaves it set.
	 */
	private BrProfile mainProfile = null;

	public BrProfile getMainProfile() {
		return mainProfile;
	}

	public void setMainProfile(BrProfile profile) {
		mainProfile = profile;
	}

	public void addElement(nlRmsListElement elem) {
		vProfiles.addElement(elem);
	}

	public int getElementCount() {
		return vProfiles.size();
	}

	public nlRmsListElement getElementAt(int index) {
		return (nlRmsListElement)vProfiles.elementAt(index);
	}

	public void removeAllElements() {
		vProfiles.removeAllElements();
	}

	public nlRmsListElement getNewElement() {
		return new BrProfile();
	}

	/**
	 * Replaces the vector with the result of BrCenter.sort; if sorting throws, the previous order
	 * stays.
	 */
	public void rebuildEnds() {
		try {
			vProfiles = BrCenter.sort(vProfiles);
		} catch (Exception ee) {}
	}
}
