/**
 * Pairs a group title with the line values shown together under it.
 */
public class BrLineValueGroup {
	String groupName;
	BrLineValue[] values;
	public BrLineValueGroup(String _groupName, BrLineValue[] _values) {
		groupName = _groupName;
		values = _values;
	}
}
