/*
 * Keeps ideas and connections in a directed prefuse Graph whose node and edge columns hold every
 * field the renderers and tooltips read. It shows the graph in a Display whose force-directed
 * layout runs until it is cancelled. The page-facing methods add, remove and update rows by string
 * id, and the methods that change rows or focus each hold a lock on the Visualization. Lookups are
 * linear scans over the graph. The owner hook maps an idea id to a node id, so a subclass can fold
 * several ideas into one node and still reuse addEdge and updateEdge.
 */
package cohere;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.layout.graph.ForceDirectedLayout;
import prefuse.activity.Activity;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Edge;
import prefuse.data.Graph;
import prefuse.data.Node;
import prefuse.data.Table;
import prefuse.data.tuple.TupleManager;
import prefuse.render.DefaultRendererFactory;
import prefuse.util.GraphicsLib;
import prefuse.util.display.DisplayLib;
import prefuse.util.force.SpringForce;
import prefuse.visual.VisualGraph;
import prefuse.visual.VisualItem;

/**
 * The concept network: ideas as nodes and connections as edges, drawn by prefuse with a
 * force-directed layout. CohereApplet passes each page call on to it.
 */
public class CohereGraphView extends JPanel {

	private static final long serialVersionUID = 1L;

	// Shared by both views and set by CohereControl on a click.
	public static boolean isSnippet = false;
	/**
	 * Renderers compare items with these by reference, and the getters pass them through isMine
	 * before reading a field.
	 */
	public static VisualItem selectedLink = null;
	public static VisualItem selectedNode = null;

	protected Graph graph = null;
	protected Visualization vis = null;
	protected Display display = null;

	public CohereGraphView () {
		super(new BorderLayout());
		setBackground(Color.white);
		
		// The renderers and tests read these columns by their exact names, so a renamed column
		// must be renamed everywhere it is read.
		Table nodes = new Table();
		nodes.addColumn("Node ID", String.class);
		nodes.addColumn("Node Label", String.class);
		nodes.addColumn("Node Desc", String.class);
		nodes.addColumn("Node User", String.class);
		nodes.addColumn("Node Creation Date", double.class);
		nodes.addColumn("Node Other Connections", int.class);
		nodes.addColumn("Node Icon", String.class);
		nodes.addColumn("Node User Icon", String.class);
		nodes.addColumn("Node User Name", String.class);
		nodes.addColumn("Node Type Name", String.class);
		Table edges = new Table();
		// Edges hold the row numbers of their end nodes in the default source and target columns,
		// which graph.addEdge fills in.
		edges.addColumn(Graph.DEFAULT_SOURCE_KEY, int.class);
		edges.addColumn(Graph.DEFAULT_TARGET_KEY, int.class);
		edges.addColumn("Triple ID", String.class);
		edges.addColumn("Link Group", String.class);
		edges.addColumn("Link Label", String.class);
		edges.addColumn("Link Creation Date", double.class);
		edges.addColumn("Link User", String.class);
		edges.addColumn("Link User Name", String.class);
		edges.addColumn("Source Role", String.class);
		edges.addColumn("Target Role", String.class);
		edges.addColumn("Highlight", String.class);
		// The true argument makes the graph directed, so getEdge(s, t) and getEdge(t, s) are
		// separate lookups.
		graph = new Graph(nodes, edges, true);
		
		vis = new Visualization();
		// The group name "graph" comes back as "graph.nodes" and "graph.edges" in getVisualItem
		// and in the layout's constructor.
		VisualGraph vg = vis.addGraph("graph", graph);
		// Cohere items, so CohereControl can read their rectangles and shapes.
		TupleManager ntm = new TupleManager(vg.getNodeTable(), vg, CohereTableNodeItem.class);
		TupleManager etm = new TupleManager(vg.getEdgeTable(), vg, CohereTableEdgeItem.class);
		vg.getNodeTable().setTupleManager(ntm);
		vg.getEdgeTable().setTupleManager(etm);
		// The managers are set on the tables and on the visual graph, so items reached either way
		// are Cohere items, which the renderers cast to.
		vg.setTupleManagers(ntm, etm);
		// DefaultRendererFactory takes the node renderer first and the edge renderer second.
		vis.setRendererFactory(new DefaultRendererFactory(new CohereNodeRenderer(), new CohereEdgeRenderer()));
		
		// An INFINITY activity repeats the layout and repaint until hideGraph cancels it.
		ActionList layout = new ActionList(Activity.INFINITY);
		ForceDirectedLayout forces = new ForceDirectedLayout("graph", true);
		// Springs about a node's width long.
		forces.getForceSimulator().getForces()[2].setParameter(SpringForce.SPRING_LENGTH, 150);
		layout.add(forces);
		layout.add(new RepaintAction());
		vis.putAction("layout", layout);
		
		display = new Display(vis);
		display.setBackground(Color.white);
		display.setHighQuality(true);
		display.addControlListener(new CohereControl(null, this));
		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		add(display, BorderLayout.CENTER);
	}

	/**
	 * The id of the node that stands for the given idea: the idea itself in this view.
	 */
	protected String owner (String id) {
		return id;
	}

	/**
	 * Returns null for a null id, which is also what a subclass's owner gives for an unknown idea,
	 * so callers need only one null check.
	 */
	protected Node findNode (String id) {
		if (id == null) return null;
		for (Iterator it = graph.nodes(); it.hasNext();) {
			Node n = (Node)it.next();
			if (id.equals(n.getString("Node ID"))) return n;
		}
		return null;
	}

	/**
	 * The edge whose comma-separated "Triple ID" holds the given id.
	 */
	protected Edge findEdge (String tripleID) {
		// Each id is matched whole after splitting, so "t1" does not match the list "t10,t2".
		for (Iterator it = graph.edges(); it.hasNext();) {
			Edge e = (Edge)it.next();
			for (String id : e.getString("Triple ID").split(",")) {
				if (id.equals(tripleID)) return e;
			}
		}
		return null;
	}

	/**
	 * True for an item drawn by this view's visualization and still in it.
	 */
	protected boolean isMine (VisualItem item) {
		// The visualization check keeps one view from reporting the other's selection, because
		// selectedNode is shared: with a people node selected, getSelectedNodeID here returns "".
		return item != null && item.isValid() && item.getVisualization() == vis;
	}

	public void prepareGraph (String user, String mode) {
		synchronized (vis) {
			// Selection and focus are cleared before the rows, so nothing is left pointing at
			// items of rows that are about to be deleted.
			isSnippet = "snippet".equals(mode);
			selectedLink = null;
			selectedNode = null;
			vis.getFocusGroup(Visualization.FOCUS_ITEMS).clear();
			graph.clear();
		}
	}

	public void addNode (String id, String label, String desc, String user, double creationDate, int otherconns, String nodeIcon, String userIcon, String userName, String typeName) {
		synchronized (vis) {
			// The first add of an id wins, and a later add with the same id changes nothing.
			if (findNode(id) != null) return;
			Node n = graph.addNode();
			n.setString("Node ID", id);
			n.setString("Node Label", label);
			n.setString("Node Desc", desc);
			n.setString("Node User", user);
			n.setDouble("Node Creation Date", creationDate);
			n.setInt("Node Other Connections", otherconns);
			n.setString("Node Icon", nodeIcon);
			n.setString("Node User Icon", userIcon);
			n.setString("Node User Name", userName);
			n.setString("Node Type Name", typeName);
		}
	}

	public void addEdge (String tripleID, String source, String target, String linkGroup, String linkLabel, double creationDate, String user, String userName, String sourceRole, String targetRole, String highlight) {
		synchronized (vis) {
			// Both ends must already be nodes, so ideas have to be added before the links that
			// join them.
			Node s = findNode(owner(source));
			Node t = findNode(owner(target));
			if (s == null || t == null || findEdge(tripleID) != null) return;
			Edge e = graph.addEdge(s, t);
			e.setString("Triple ID", tripleID);
			e.setString("Link Group", linkGroup);
			e.setString("Link Label", linkLabel);
			e.setDouble("Link Creation Date", creationDate);
			e.setString("Link User", user);
			e.setString("Link User Name", userName);
			e.setString("Source Role", sourceRole);
			e.setString("Target Role", targetRole);
			e.setString("Highlight", highlight);
		}
	}

	public void removeNode (String id) {
		synchronized (vis) {
			Node n = findNode(id);
			if (n != null) graph.removeNode(n);
		}
	}

	/**
	 * Takes the id out of its edge's "Triple ID"; the edge goes with its last id.
	 */
	public void removeEdge (String tripleID) {
		synchronized (vis) {
			Edge e = findEdge(tripleID);
			if (e == null) return;
			// Rebuilds the list without the id: removing t2 from "t1,t2,t3" leaves "t1,t3", and
			// removing t1 from "t1" leaves "", so the edge is deleted.
			String ids = "";
			for (String id : e.getString("Triple ID").split(",")) {
				if (!id.equals(tripleID)) ids += (ids.equals("") ? "" : ",") + id;
			}
			if (ids.equals("")) graph.removeEdge(e);
			else e.setString("Triple ID", ids);
		}
	}

	public void updateNode (String id, String label, String desc, int otherconns, String nodeIcon, String typeName) {
		synchronized (vis) {
			Node n = findNode(id);
			if (n == null) return;
			n.setString("Node Label", label);
			n.setString("Node Desc", desc);
			n.setInt("Node Other Connections", otherconns);
			// An empty icon or type name keeps the old value. Neither may be null, since equals is
			// called on them.
			if (!nodeIcon.equals("")) n.setString("Node Icon", nodeIcon);
			if (!typeName.equals("")) n.setString("Node Type Name", typeName);
		}
	}

	public void updateEdge (String tripleID, String source, String target, String linkGroup, String linkLabel, String sourceRole, String targetRole) {
		synchronized (vis) {
			Edge e = findEdge(tripleID);
			if (e == null) return;
			// The nodes are compared by reference with those found for the new ends. When the ends
			// are the same, only the text fields change.
			if (e.getSourceNode() == findNode(owner(source)) && e.getTargetNode() == findNode(owner(target))) {
				e.setString("Link Group", linkGroup);
				e.setString("Link Label", linkLabel);
				e.setString("Source Role", sourceRole);
				e.setString("Target Role", targetRole);
			} else {
				// The ends changed: the connection moves, keeping its date, user and highlight.
				double date = e.getDouble("Link Creation Date");
				String user = e.getString("Link User");
				String userName = e.getString("Link User Name");
				String highlight = e.getString("Highlight");
				// removeEdge has to run first, because addEdge skips an id that it still finds.
				// Both calls go through any subclass override, and the lock can be taken again
				// because Java monitors are reentrant.
				removeEdge(tripleID);
				addEdge(tripleID, source, target, linkGroup, linkLabel, date, user, userName, sourceRole, targetRole, highlight);
			}
		}
	}

	public void hideGraph () {
		display.setVisible(false);
		// Cancelling stops the endless layout activity started by displayGraph.
		vis.cancel("layout");
	}

	/**
	 * Selects the node named by selectNodeId only in the shown tab, as the selection is shared.
	 */
	public void displayGraph (String selectNodeId) {
		display.setVisible(true);
		Node n = findNode(owner(selectNodeId));
		if (n != null && getParent() instanceof JTabbedPane && ((JTabbedPane)getParent()).getSelectedComponent() == this) {
			selectedNode = vis.getVisualItem("graph.nodes", n);
		}
		// Starts the layout again, and it keeps running until hideGraph.
		vis.run("layout");
		display.repaint();
	}

	public void fitToPage (boolean timerRequired) {
		if (!timerRequired) {
			// The bounds are widened by 20 on each side as a margin, and a duration of 0 jumps to
			// the fitted view without animating.
			Rectangle2D bounds = vis.getBounds("graph");
			GraphicsLib.expand(bounds, 20);
			DisplayLib.fitViewToBounds(display, bounds, 0);
			return;
		}
		// The Swing timer fires once, on the event thread, one second later, and this gives the
		// running layout that long to move the nodes before the view is fitted.
		Timer timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fitToPage(false);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public void setFocalNode (String id) {
		synchronized (vis) {
			Node n = findNode(id);
			// setTuple replaces the group's contents, so only the last focal node stays marked. An
			// unknown id leaves the focus as it was.
			if (n != null) vis.getFocusGroup(Visualization.FOCUS_ITEMS).setTuple(vis.getVisualItem("graph.nodes", n));
		}
	}

	public String getSelectedNodeID () {
		// Returns "" rather than null when this view has nothing selected.
		return isMine(selectedNode) ? selectedNode.getString("Node ID") : "";
	}

	public String getSelectedConnectionIDs () {
		// In the people view this can be a comma-separated list of ids.
		return isMine(selectedLink) ? selectedLink.getString("Triple ID") : "";
	}
}
