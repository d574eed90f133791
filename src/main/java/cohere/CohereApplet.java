/*
 * Hosts two graph panels, a concept network and a social network, as tabs of one applet, and
 * passes each public call on to both panels. init builds the interface on the Swing event thread
 * and also sets the platform flags from os.name. Both panels live in static fields, so each relay
 * method checks them for null first. After stop clears them, those calls do nothing until the
 * panels are built again.
 */
package cohere;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import prefuse.util.ui.UILib;

public class CohereApplet extends JApplet {

	private static final long serialVersionUID = 1L;

	/**
	 * Read once when the class loads; initApplet lowercases it and sets at most one of the three
	 * flags below.
	 */
	public static String platform = System.getProperty("os.name");
	public static boolean isMac = false;
	public static boolean isWindows = false;
	public static boolean isLinux = false;
	/**
	 * Set only by setIsIE; nothing in this class resets it to false.
	 */
	public static boolean isIE = false;
	/**
	 * Static handle to the running applet, assigned before the interface is built.
	 */
	public static JApplet ME = null;
	
	/**
	 * Static, so every instance of this applet in the same class loader shares these panels; stop
	 * clears both.
	 */
	private static CohereGraphView view = null;
	private static CoherePeopleGraphView peopleView = null;
	public JTabbedPane oTabbedPane = null;
	
	public void init () {
		System.out.println("Applet init.");

		ME = this;
		
		try {
			// invokeAndWait blocks until initApplet has run on the event dispatch thread, so the
			// components exist before init returns; any exception is only logged, which can leave
			// the applet without its tab pane.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					initApplet();
				}
			});
		} catch (Exception e) {
			System.err.println("createGUI didn't successfully complete");
		}
	}
		
	private void initApplet(){
		
		String os = platform.toLowerCase();
		// Checked in this order, and only one flag is set: "Mac OS X" lowercases to "mac os x",
		// which lacks "windows" but contains "mac", so only isMac becomes true.
		if (os.indexOf("windows") != -1) isWindows = true;
		else if (os.indexOf("mac") != -1) isMac = true;
		else if (os.indexOf("linux") != -1) isLinux = true;
		
		oTabbedPane = new JTabbedPane();
		oTabbedPane.setBackground(Color.white);

		// Tab order matters: getSelectedConnectionIDs treats index 0 as this concept view.
		view = new CohereGraphView();
		oTabbedPane.add(view,"Concept Network");
		peopleView = new CoherePeopleGraphView();
		oTabbedPane.add(peopleView,"Social Network");
		
		setBackground(Color.white);
		add(oTabbedPane);
		
		// set the look and feel to a platform appropriate setting
		UILib.setPlatformLookAndFeel();
				
	}
	
	public void setIsIE (String ie) {
		// Only the exact string "true" sets the flag; any other value leaves it as it was.
		if (ie.equals("true")) isIE = true;
	}
	
	public void start() {
		System.out.println("Applet starting.");
		super.start();
	}
	
	public void stop() {
		System.out.println("Applet stopping.");
		// Once these are null, every relay method below skips the views; only initApplet creates
		// them again.
		view = null;
		peopleView = null;
		super.stop();
	}
	
	public void destroy() {
		System.out.println("Destroy method called.");
		super.destroy();
	}
	
	public int getSelectedTabIndex () {
		return (oTabbedPane.getSelectedIndex());
	}
	
	public String getSelectedConnectionIDs () {
		String selectedLinkID = "";
		// Index 0 reads from the concept view; every other index, including -1 when no tab is
		// selected, reads from the people view; an empty string is returned when that view is
		// null.
		if (getSelectedTabIndex() == 0) {
			if (view != null) selectedLinkID = view.getSelectedConnectionIDs();
		} else {
			if (peopleView != null) selectedLinkID = peopleView.getSelectedConnectionIDs();
		}
		return (selectedLinkID);
	}
	
	public String getSelectedUserID () {
		String selectedUserID = "";
		// Reads from the people view whatever tab is selected.
		if (peopleView != null) selectedUserID = peopleView.getSelectedUserID();
		return (selectedUserID);
	}
	
	public String getSelectedNodeID () {
		String id = "";
		// Reads from the concept view whatever tab is selected.
		if (view != null) id = view.getSelectedNodeID();
		return id;
	}
	
	public void setViewHeight (int h) {
		// Keeps each view's current width and changes only its height; setViewWidth does the
		// reverse.
		if (view != null) view.setSize(view.getSize().width,h);
		if (peopleView != null) peopleView.setSize(peopleView.getSize().width,h);
	}
	
	public void setViewWidth (int w) {
		if (view != null) view.setSize(w,view.getSize().height);
		if (peopleView != null) peopleView.setSize(w,peopleView.getSize().height);
	}
	
	public void setViewSize (int w, int h) {
		// Unlike setViewHeight and setViewWidth, this also resizes the applet itself.
		setSize(w,h);
		if (view != null) view.setSize(w,h);
		if (peopleView != null) peopleView.setSize(w,h);
	}
	
	public void prepareGraph (String user) {
		// Defaults the mode to "network".
		prepareGraph(user, "network", null);
	}
	
	public void prepareGraph (String user, String mode) {
		prepareGraph(user, mode, null);
	}
	
	public void prepareGraph (String user, String mode, String agentLastRun) {
		
		// Both views receive the same user and mode.
		if (view != null) view.prepareGraph(user, mode);
		if (peopleView != null) peopleView.prepareGraph(user, mode);

	}
	
	public void removeNode (String nodeID) {
		if (view != null) view.removeNode(nodeID);
		if (peopleView != null) peopleView.removeNode(nodeID);
	}
	
	public void removeEdge (String tripleID) {
		if (view != null) view.removeEdge(tripleID);
		if (peopleView != null) peopleView.removeEdge(tripleID);
	}
	
	public void addNode (String id, String label, String desc, String user, double creationDate, int otherconns, String nodeIcon, String userIcon) {
		// Passes empty strings for the user name and the type name.
		addNode(id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon, "", "");
	}
	
	public void addNode (String id, String label, String desc, String user, double creationDate, int otherconns, String nodeIcon, String userIcon, String userName, String typeName) {
		
		if (view != null) view.addNode(id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon, userName, typeName);
		if (peopleView != null) peopleView.addNode(id, label, desc, user, creationDate, otherconns, nodeIcon, userIcon, userName, typeName);
				
	}
	
	public void addEdge (String tripleID, String nodeSourceID, String nodeTargetID, String linkGroup, String linkLabel, double creationDate, String user, String userName, String sourceRole, String targetRole) {
		// Passes "N" as the highlight value.
		addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, creationDate, user, userName, sourceRole, targetRole, "N");
	}
	
	public void addEdge (String tripleID, String nodeSourceID, String nodeTargetID, String linkGroup, String linkLabel, double creationDate, String user, String userName, String sourceRole, String targetRole, String highlight) {
		
		if (view != null) view.addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, creationDate, user, userName, sourceRole, targetRole, highlight);
		if (peopleView != null) peopleView.addEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, creationDate, user, userName, sourceRole, targetRole, highlight);
		
	}
	
	public void hideGraph () {
		
		if (view != null) view.hideGraph();
		if (peopleView != null) peopleView.hideGraph();
		
		// validate runs before repaint so that layout changes made by the views take effect before
		// drawing.
		validate();
		repaint();
	}
	
	public void displayGraph () {
		displayGraph(null);
	}
	
	public void displayGraph (String selectNodeId) {
		if (view != null) view.displayGraph(selectNodeId);
		if (peopleView != null) peopleView.displayGraph(selectNodeId);
		validate();
		repaint();
	}
	
	public void fitToPage (boolean timerRequired) {
		if (view != null) view.fitToPage(timerRequired);
		if (peopleView != null) peopleView.fitToPage(timerRequired);
	}
	
	public void setFocalNode (String nodeid) {
		// Only the concept view receives a focal node.
		if (view != null) view.setFocalNode(nodeid);
	}
	
	public void updateNode (String id, String label, String desc, int otherconns) {
		// Passes empty strings for the node icon and the type name.
		updateNode(id, label, desc, otherconns, "", "");
	}
	
	public void updateNode (String id, String label, String desc, int otherconns, String nodeIcon, String typeName) {
		if (view != null) view.updateNode(id, label, desc, otherconns, nodeIcon, typeName);
		if (peopleView != null) peopleView.updateNode(id, label, desc, otherconns, nodeIcon, typeName);
	}
	
	public void updateEdge (String tripleID, String nodeSourceID, String nodeTargetID, String linkGroup, String linkLabel, String sourceRole, String targetRole) {
		if (view != null) view.updateEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, sourceRole, targetRole);
		if (peopleView != null) peopleView.updateEdge(tripleID, nodeSourceID, nodeTargetID, linkGroup, linkLabel, sourceRole, targetRole);
	}
}
