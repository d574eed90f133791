/*
 * Builds one applet in a real frame and takes its two tabs as the idea view and the people view.
 * Before each test it rebuilds a fixed data set of three ideas and two links through the applet's
 * page methods. The assertions read each view's graph, visual items and the static selection
 * directly, checking both views, since one applet call reaches both. Drawing and clicking run on
 * the Swing event thread through invokeAndWait. Nodes are placed by hand under an identity
 * transform, so pixel positions equal data coordinates.
 */
package cohere;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import prefuse.Visualization;
import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;

/**
 * Drives both views through CohereApplet's public methods, as the page does (run under Xvfb).
 */
public class CohereAppletTest {

	static CohereApplet applet;
	static CohereGraphView view;
	static CoherePeopleGraphView people;
	static String icon;

	@BeforeClass
	public static void start () throws Exception {
		// A real 16 by 16 PNG lets icon loading succeed and fits within the renderer's 32-pixel
		// limit.
		File file = File.createTempFile("icon", ".png");
		file.deleteOnExit();
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		icon = file.getPath();
		applet = new CohereApplet();
		applet.init();
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			frame.add(applet);
			frame.setSize(900, 650);
			frame.setVisible(true);
		});
		// Tab 0 holds the idea view and tab 1 the people view.
		view = (CohereGraphView)applet.oTabbedPane.getComponentAt(0);
		people = (CoherePeopleGraphView)applet.oTabbedPane.getComponentAt(1);
	}

	/**
	 * Ideas n1 (u1, "Ann"), n2 and n3 (u2, no name); t1 joins n1 to n2, t2 joins n3 to n1.
	 */
	@Before
	public void prepare () throws Exception {
		// Tab 0 is made current because displayGraph selects only in the tab that is shown.
		applet.hideGraph();
		tab(0);
		applet.prepareGraph("u1", "network");
		applet.addNode("n1", "First", "Desc 1", "u1", 1, 0, icon, icon, "Ann", "Idea");
		// "missing.png" cannot be loaded, which exercises the renderer's path for an image that
		// fails.
		applet.addNode("n2", "Second", "Desc 2", "u2", 2, 0, "missing.png", "", "", "Idea");
		applet.addNode("n3", "Third", "Desc 3", "u2", 3, 0, "", "", "", "");
		applet.addEdge("t1", "n1", "n2", "g", "supports", 4, "u1", "Ann", "pro", "");
		// This call passes "Y" as an eleventh argument, while the ten-argument form for t1 leaves
		// Highlight at "N", as the edge test checks. In the people view, t1 (u1 to u2) and t2 (u2
		// to u1) share one edge.
		applet.addEdge("t2", "n3", "n1", "g", "refutes", 5, "u2", "", "", "", "Y");
	}

	static void tab (int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> applet.oTabbedPane.setSelectedIndex(index));
	}

	static VisualItem node (CohereGraphView v, String id) {
		return v.vis.getVisualItem("graph.nodes", v.findNode(id));
	}

	/**
	 * Puts the nodes at (150,150), (450,450), (750,150), unzoomed, and paints the view.
	 */
	static void draw (CohereGraphView v, String... ids) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			node(v, ids[i]).setX(150 + 300 * i);
			node(v, ids[i]).setY(150 + 300 * (i % 2));
		}
		// With the identity transform, the node centres are also the pixel points that click uses.
		v.display.setTransform(new AffineTransform());
		SwingUtilities.invokeAndWait(() -> {
			v.display.setVisible(true);
			// Painting runs the renderers, which fill in the rectangles and role marks that later
			// assertions read.
			v.display.paintImmediately(v.display.getBounds());
		});
	}

	static void click (CohereGraphView v, int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The move comes first so the display can find the item under the point before the
			// click reaches it.
			v.display.dispatchEvent(new MouseEvent(v.display, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false, MouseEvent.NOBUTTON));
			v.display.dispatchEvent(new MouseEvent(v.display, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	public void prepareGraphClearsAndSetsSnippetMode () throws Exception {
		applet.displayGraph("n1");
		applet.setFocalNode("n1");
		applet.prepareGraph("u1", "snippet");
		assertEquals("", applet.getSelectedNodeID());
		// The sum is zero only if both graphs and the focus group are all empty.
		assertEquals(0, view.graph.getNodeCount() + people.graph.getNodeCount() + view.vis.getFocusGroup(Visualization.FOCUS_ITEMS).getTupleCount());
		assertTrue(CohereGraphView.isSnippet);
	}

	@Test
	public void addNodeSkipsAPresentIdAndAddsOnePersonPerUser () {
		applet.addNode("n1", "Again", "", "u9", 0, 0, "", "");
		assertEquals("First", view.findNode("n1").getString("Node Label"));
		// 3 ideas plus 2 people: u1, and u2, who owns n2 and n3.
		assertEquals(3 + 2, view.graph.getNodeCount() + people.graph.getNodeCount());
		assertEquals("Ann u2", people.findNode("u1").getString("Node Label") + " " + people.findNode("u2").getString("Node Label"));
	}

	@Test
	public void addEdgeSkipsAMissingEndOrAPresentIdAndJoinsTwoPeopleInOneEdge () {
		applet.addEdge("t3", "n1", "zz", "g", "", 0, "u1", "", "", "");
		// An id that is already present is ignored even with different ends, so t1 still points to
		// n2.
		applet.addEdge("t1", "n2", "n3", "g", "", 0, "u1", "", "", "");
		assertEquals(2 + 1, view.graph.getEdgeCount() + people.graph.getEdgeCount());
		Edge t1 = view.findEdge("t1");
		assertEquals("n2 N", t1.getTargetNode().getString("Node ID") + " " + t1.getString("Highlight"));
		assertEquals("t1,t2", people.findEdge("t1").getString("Triple ID"));
	}

	@Test
	public void removeNodeTakesItsEdgesAndUnknownIdsChangeNothing () {
		applet.removeNode("zz");
		applet.removeEdge("zz");
		// t1 was the edge's only id, so the edge itself is deleted, leaving t2.
		applet.removeEdge("t1");
		assertNull(view.findEdge("t1"));
		assertEquals(1, view.graph.getEdgeCount());
		// Removing n1 takes t2 with it, since t2 ends at n1.
		applet.removeNode("n1");
		assertEquals(2, view.graph.getNodeCount());
		assertEquals(0, view.graph.getEdgeCount());
	}

	@Test
	public void updateKeepsAnEmptyIconOrTypeAndMovesALink () {
		applet.updateNode("n1", "New", "New desc", 7);
		Node n1 = view.findNode("n1");
		assertEquals("New desc 7 Idea", n1.getString("Node Desc") + " " + n1.getInt("Node Other Connections") + " " + n1.getString("Node Type Name"));
		assertEquals(icon, n1.getString("Node Icon"));
		// The ends change, so the link moves while its creation date of 4.0 is kept. The next call
		// keeps the same ends and changes only the label.
		applet.updateEdge("t1", "n1", "n3", "g", "opposes", "", "");
		Edge t1 = view.findEdge("t1");
		assertEquals("n3 4.0", t1.getTargetNode().getString("Node ID") + " " + t1.getDouble("Link Creation Date"));
		applet.updateEdge("t1", "n1", "n3", "g", "backs", "", "");
		assertEquals("backs", view.findEdge("t1").getString("Link Label"));
	}

	@Test
	public void displayGraphRunsAndSelectsInTheShownTabAndHideGraphStops () throws Exception {
		applet.displayGraph("n1");
		assertTrue(view.display.isVisible() && view.vis.getAction("layout").isScheduled());
		assertEquals("n1", applet.getSelectedNodeID());
		assertEquals("", applet.getSelectedUserID());
		tab(1);
		// n3 belongs to u2, so with tab 1 shown the people view selects u2 and the idea view
		// reports "".
		applet.displayGraph("n3");
		assertEquals("u2", applet.getSelectedUserID());
		assertEquals("", applet.getSelectedNodeID());
		applet.hideGraph();
		assertFalse(people.display.isVisible() || people.vis.getAction("layout").isScheduled());
	}

	@Test
	public void fitToPageBringsEveryNodeIntoViewAfterTheTimer () throws Exception {
		draw(view, "n1", "n2", "n3");
		// n3 is sent far outside the window, and the 1500 ms sleep outlasts the one-second timer,
		// so the fitted view must include it.
		node(view, "n3").setX(5000);
		applet.fitToPage(true);
		Thread.sleep(1500);
		for (String id : new String[] { "n1", "n2", "n3" }) {
			VisualItem item = node(view, id);
			Point2D p = view.display.getTransform().transform(new Point2D.Double(item.getX(), item.getY()), null);
			assertTrue(id, new Rectangle(view.display.getSize()).contains(p));
		}
	}

	@Test
	public void setFocalNodeMarksOnlyTheLastOne () {
		applet.setFocalNode("n1");
		applet.setFocalNode("n2");
		TupleSet focus = view.vis.getFocusGroup(Visualization.FOCUS_ITEMS);
		assertEquals(1, focus.getTupleCount());
		assertTrue(focus.containsTuple(node(view, "n2")));
	}

	@Test
	public void clickSelectsANodeOrLinkOfTheShownTab () throws Exception {
		draw(view, "n1", "n2", "n3");
		// (450,450) is n2's centre. (300,300) is the midpoint of t1, which runs from n1 at
		// (150,150) to n2.
		click(view, 450, 450);
		assertEquals("n2", applet.getSelectedNodeID());
		click(view, 300, 300);
		assertEquals("t1", applet.getSelectedConnectionIDs());
		tab(1);
		draw(people, "u1", "u2");
		click(people, 450, 450);
		assertEquals("u2", applet.getSelectedUserID());
		click(people, 300, 300);
		// The people edge from u1 to u2 has the same midpoint and holds both ids.
		assertEquals("t1,t2", applet.getSelectedConnectionIDs());
		// Once stop() has cleared the views
		applet.stop();
		try {
			assertEquals("", applet.getSelectedConnectionIDs());
		} finally {
			// start runs again even if the assertion fails, rebuilding the applet and the static
			// fields for the tests that follow.
			start();
		}
	}

	@Test
	public void drawnItemsHoldTheRectanglesAndRoleMarksForTooltips () throws Exception {
		draw(view, "n1", "n2", "n3");
		CohereTableNodeItem n1 = (CohereTableNodeItem)node(view, "n1");
		assertEquals("Desc 1", n1.getTipText());
		// The three parts lie left to right: icon, text, user image.
		assertTrue(n1.getNodeIconRectangle().getMaxX() <= n1.getTextRectangle().getMinX());
		assertTrue(n1.getTextRectangle().getMaxX() <= n1.getUserImageRectangle().getMinX());
		// An icon that cannot be loaded is left out and the label still draws.
		CohereTableNodeItem n2 = (CohereTableNodeItem)node(view, "n2");
		assertNull(n2.getNodeIconRectangle());
		assertTrue(n2.getTextRectangle().getWidth() > 0);
		CohereTableEdgeItem t1 = (CohereTableEdgeItem)view.vis.getVisualItem("graph.edges", view.findEdge("t1"));
		Point2D mark = new Point2D.Double(t1.getSourceRole().getBounds2D().getCenterX(), t1.getSourceRole().getBounds2D().getCenterY());
		assertFalse(n1.getBounds().contains(mark));
		// The mark sits two MARK lengths past the point where the line leaves n1's box, so it is
		// outside the box but close to n1's centre.
		assertTrue(mark.distance(150, 150) < 50);
		assertNull(t1.getTargetRole());
	}

	@Test
	public void peopleViewFollowsRemovalsAndMovedLinks () {
		applet.removeEdge("t1");
		// Removing t1 takes only its id out of the shared person edge.
		assertEquals("t2", people.findEdge("t2").getString("Triple ID"));
		applet.addNode("n4", "Fourth", "", "u3", 6, 0, "", "");
		applet.updateEdge("t2", "n4", "n1", "g", "refutes", "", "");
		assertEquals("u3", people.findEdge("t2").getSourceNode().getString("Node ID"));
		// Moving t2 from u2 to u3 deletes the old u2 to u1 edge along with its last id, so only
		// the u3 to u1 edge is left.
		assertEquals(1, people.graph.getEdgeCount());
		applet.removeNode("n2");
		// u2 stays while n3, another of u2's ideas, remains.
		assertNotNull(people.findNode("u2"));
		applet.removeNode("n3");
		assertNull(people.findNode("u2"));
	}
}
