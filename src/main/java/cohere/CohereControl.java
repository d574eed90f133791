/*
 * Reacts to mouse events on graph items, showing tooltips under the pointer and storing a clicked
 * edge or node in static fields of CohereGraphView. Each kind of tooltip has its own Popup field;
 * a non-null field means that popup is on screen, so a new one is made only while the field is
 * null. hideAll hides every popup and resets its field. On a node, the tooltip shown depends on
 * which rectangle holds the pointer: the text, the user image or the icon. On an edge, it depends
 * on which role shape holds the pointer when the edge is entered, and leaving any node or edge
 * hides all tooltips.
 */
package cohere;

import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import prefuse.Display;
import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;

public class CohereControl extends ControlAdapter {
	
	/**
	 * Each field is null while its popup is hidden; every path that shows a popup checks for null
	 * first, and hideAll sets it back to null after hiding it.
	 */
	private Popup sourceTooltipPopup = null;
	private Popup targetTooltipPopup = null;
	private Popup linkTooltipPopup = null;
	private Popup nodeTooltipPopup = null;
	private Popup userTooltipPopup = null;
	private Popup typeTooltipPopup = null;
	
	private CohereGraphView view = null;
	
	private CohereLinkPopupMenu linkMenu = null;
	private CohereNodePopupMenu nodeMenu = null;
	
	private JSplitPane split = null;
	
	public CohereControl (JSplitPane split, CohereGraphView view) {
		this.split = split;
		this.view = view;
	}
	
	public void itemClicked (VisualItem item, MouseEvent e) {
	
		boolean isLeft = SwingUtilities.isLeftMouseButton(e);
		boolean isRight = SwingUtilities.isRightMouseButton(e);
		int clickCount = e.getClickCount();
		
		if (item instanceof CohereTableEdgeItem) {
			// A single left click selects the edge unless the view is in snippet mode; double
			// clicks and other buttons leave the selection as it was.
			if (clickCount == 1 && isLeft && !CohereGraphView.isSnippet) {
				CohereGraphView.selectedLink = item;
			}
		} else if (item instanceof CohereTableNodeItem) {
			// Clicking a node hides every tooltip first, whatever the button or click count.
			hideAll();
			if (clickCount == 1 && isLeft) {
				CohereGraphView.selectedNode = item;
			}
		}
	}
	
	public void itemMoved (VisualItem item, MouseEvent e) {
		
		if (item instanceof CohereTableNodeItem) {
			
			CohereTableNodeItem node = (CohereTableNodeItem)item;
			
			Display display = (Display)e.getSource();
			// Converts the pointer from display coordinates to graph coordinates so it can be
			// tested against the node's rectangles, which are compared in graph space.
			Point2D graphPoint = display.getAbsoluteCoordinate(e.getPoint(), null);
			
			Rectangle2D nodeTextRect = node.getTextRectangle();
			Rectangle2D userImageRect = node.getUserImageRectangle();
			Rectangle2D nodeIconRect = node.getNodeIconRectangle();
			
			// Regions are tested in the order text, user image, icon, so where they overlap the
			// text wins; moving from one region to another does not hide the earlier popup, and
			// only a point outside all three calls hideAll.
			if (nodeTextRect != null && nodeTextRect.contains(graphPoint)) {
			
				// Because a popup is created only while its field is null, it stays at its first
				// position as the pointer keeps moving inside the text.
				if (nodeTooltipPopup == null) {
				
					String tipText = node.getTipText();
					
					if (tipText != null && tipText.length() > 0) {
					
						PopupFactory popupFactory = PopupFactory.getSharedInstance();
						JToolTip toolTip = display.createToolTip();
						// Click instructions are added to the node's tip; when the tip is null or
						// empty, the instructions are shown alone.
						toolTip.setTipText(tipText + ": Click to select, then use link above map to view details");
						
						// X gets 10 before conversion to screen and 10 more afterwards, while y
						// gets 10 only afterwards: a pointer at (100, 50) in the display puts the
						// popup at the display's screen origin plus (120, 60).
						Point point = new Point(e.getX() + 10, e.getY());
						SwingUtilities.convertPointToScreen(point,display);
						nodeTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
			        	nodeTooltipPopup.show();
            		
					} else {
					
						PopupFactory popupFactory = PopupFactory.getSharedInstance();
						JToolTip toolTip = display.createToolTip();
						toolTip.setTipText("Click to select, then use link above map to view details");
						
						Point point = new Point(e.getX() + 10, e.getY());
						SwingUtilities.convertPointToScreen(point,display);
						nodeTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
			        	nodeTooltipPopup.show();
            		
					}
				}
			
			} else if (userImageRect != null && userImageRect.contains(graphPoint)) {
			
				if (userTooltipPopup == null) {
				
					// canGet confirms the item has a String column with this name before reading
					// it, so an item without one shows no user tooltip.
					if (item.canGet("Node User Name", String.class)) {
			
						String tipText = (String)item.get("Node User Name");
						
						if (tipText != null && tipText.length() > 0) {
						
							PopupFactory popupFactory = PopupFactory.getSharedInstance();
							JToolTip toolTip = display.createToolTip();
							toolTip.setTipText(tipText);
							
							Point point = new Point(e.getX() + 10, e.getY());
							SwingUtilities.convertPointToScreen(point,display);
							userTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
				        	userTooltipPopup.show();
	            		
						}
					}
				}

			} else if (nodeIconRect != null && nodeIconRect.contains(graphPoint)) {
			
				if (typeTooltipPopup == null) {
				
					if (item.canGet("Node Type Name", String.class)) {
			
						String tipText = (String)item.get("Node Type Name");
						
						if (tipText != null && tipText.length() > 0) {
						
							PopupFactory popupFactory = PopupFactory.getSharedInstance();
							JToolTip toolTip = display.createToolTip();
							toolTip.setTipText(tipText);
							
							Point point = new Point(e.getX() + 10, e.getY());
							SwingUtilities.convertPointToScreen(point,display);
							typeTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
				        	typeTooltipPopup.show();
	            		
						}
					}
				}

			} else {
				// The pointer is over the node but outside all three rectangles.
				hideAll();
			}
		}
	}
	
	/**
	 * Only edges are handled on entry; the role tooltip is chosen once, when the pointer enters.
	 */
	public void itemEntered (VisualItem item, MouseEvent e) {
	
		if (item instanceof CohereTableEdgeItem) {
		
			CohereTableEdgeItem edge = (CohereTableEdgeItem)item;
			
			Display display = (Display)e.getSource();
			Point2D graphPoint = display.getAbsoluteCoordinate(e.getPoint(), null);
			
			boolean drawn = false;
			
			// The source role shape is tested first; drawn becomes true only when a popup is
			// created here, and the target shape is tested only while drawn is false.
			Shape sourceRole = edge.getSourceRole();
			if (sourceRole != null && sourceRole.contains(graphPoint)) {
			
				if (item.canGet("Source Role", String.class)) {
					
					String sourceRoleString = (String)item.get("Source Role");
					
					// An empty role string shows nothing.
					if (!sourceRoleString.equals("")) {
			
						// Hides the target popup so that at most one role tooltip is visible.
						if (targetTooltipPopup != null) {
							targetTooltipPopup.hide();
							targetTooltipPopup = null;
						}
						
						if (sourceTooltipPopup == null) {
						
							PopupFactory popupFactory = PopupFactory.getSharedInstance();
							JToolTip toolTip = display.createToolTip();
							toolTip.setTipText(sourceRoleString);
							
							Point point = new Point(e.getX() + 10, e.getY());
							SwingUtilities.convertPointToScreen(point,display);
							sourceTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
				        	sourceTooltipPopup.show();
				        	
				        	drawn = true;
	            		}
					}
	            }
			}
			
			if (!drawn) {
			
				Shape targetRole = edge.getTargetRole();
				if (targetRole != null && targetRole.contains(graphPoint)) {
			
					if (item.canGet("Target Role", String.class)) {
					
						String targetRoleString = (String)item.get("Target Role");
						
						if (!targetRoleString.equals("")) {
				
							// Hides the source popup for the same reason, keeping one role tooltip
							// at a time.
							if (sourceTooltipPopup != null) {
								sourceTooltipPopup.hide();
								sourceTooltipPopup = null;
							}
							
							if (targetTooltipPopup == null) {
							
								PopupFactory popupFactory = PopupFactory.getSharedInstance();
								JToolTip toolTip = display.createToolTip();
								toolTip.setTipText(targetRoleString);
								
								Point point = new Point(e.getX() + 10, e.getY());
								SwingUtilities.convertPointToScreen(point,display);
								targetTooltipPopup = popupFactory.getPopup(display, toolTip, point.x + 10, point.y + 10);
					        	targetTooltipPopup.show();
					        	
					        	drawn = true;
		            		}
						}
		            }
				}
			}
			
			// When this entry created no role popup, every tooltip is hidden, including one shown
			// earlier.
			if (!drawn) {
				hideAll();
			}
		}
	}
	
	public void itemExited (VisualItem item, MouseEvent e) {
		
		// Leaving an edge or a node hides everything; leaving other item types leaves popups as
		// they are.
		if (item instanceof CohereTableEdgeItem) {
			hideAll();
		} else if (item instanceof CohereTableNodeItem) {
			hideAll();
		}
	}
	
	/**
	 * Hides each visible popup and sets its field to null, so the next hover can create a fresh
	 * one.
	 */
	private void hideAll () {
		
		if (targetTooltipPopup != null) {
			targetTooltipPopup.hide();
			targetTooltipPopup = null;
		}
		if (sourceTooltipPopup != null) {
			sourceTooltipPopup.hide();
			sourceTooltipPopup = null;
		}
		if (nodeTooltipPopup != null) {
			nodeTooltipPopup.hide();
			nodeTooltipPopup = null;
		}
		if (userTooltipPopup != null) {
			userTooltipPopup.hide();
			userTooltipPopup = null;
		}
		if (typeTooltipPopup != null) {
			typeTooltipPopup.hide();
			typeTooltipPopup = null;
		}
		if (linkTooltipPopup != null) {
			linkTooltipPopup.hide();
			linkTooltipPopup = null;
		}
	}
	
}
