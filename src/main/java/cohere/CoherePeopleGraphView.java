package cohere;

import java.util.HashMap;

import prefuse.data.Edge;
import prefuse.data.Node;

/**
 * The social network: one node per person who owns ideas, and one edge per pair of people whose
 * ideas are connected, holding all those connections' triple ids, comma-separated.
 */
public class CoherePeopleGraphView extends CohereGraphView {

	private static final long serialVersionUID = 1L;

	// The user id that owns each idea node id.
	private HashMap<String, String> owners = new HashMap<String, String>();

	protected String owner (String id) {
		return owners.get(id);
	}

	public void prepareGraph (String user, String mode) {
		owners.clear();
		super.prepareGraph(user, mode);
	}

	public void addNode (String id, String label, String desc, String user, double creationDate, int otherconns, String nodeIcon, String userIcon, String userName, String typeName) {
		if (owners.containsKey(id)) return;
		owners.put(id, user);
		super.addNode(user, userName.equals("") ? user : userName, "", user, creationDate, 0, "", userIcon, userName, "");
	}

	public void addEdge (String tripleID, String source, String target, String linkGroup, String linkLabel, double creationDate, String user, String userName, String sourceRole, String targetRole, String highlight) {
		synchronized (vis) {
			Node s = findNode(owner(source));
			Node t = findNode(owner(target));
			if (s == null || t == null || s == t || findEdge(tripleID) != null) return;
			Edge e = graph.getEdge(s, t);
			if (e == null) e = graph.getEdge(t, s);
			if (e == null) super.addEdge(tripleID, source, target, "", "", creationDate, user, userName, "", "", highlight);
			else e.setString("Triple ID", e.getString("Triple ID") + "," + tripleID);
		}
	}

	/**
	 * Forgets the idea; its person goes with their last idea.
	 */
	public void removeNode (String id) {
		String user = owners.remove(id);
		if (user != null && !owners.containsValue(user)) super.removeNode(user);
	}

	/**
	 * A person edge shows no link label or roles; only a change of owners moves the id.
	 */
	public void updateEdge (String tripleID, String source, String target, String linkGroup, String linkLabel, String sourceRole, String targetRole) {
		super.updateEdge(tripleID, source, target, "", "", "", "");
	}

	public void updateNode (String id, String label, String desc, int otherconns, String nodeIcon, String typeName) {
	}

	public String getSelectedUserID () {
		return getSelectedNodeID();
	}
}
