package cohere;

import java.awt.geom.Rectangle2D;

import prefuse.visual.tuple.TableNodeItem;

/**
 * Node item of both graph views. The node renderer stores the rectangles it draws into, in the
 * display's absolute coordinates, so CohereControl can tell which part the mouse is over.
 */
public class CohereTableNodeItem extends TableNodeItem {

	protected Rectangle2D textRectangle = null;
	protected Rectangle2D userImageRectangle = null;
	protected Rectangle2D nodeIconRectangle = null;

	public Rectangle2D getTextRectangle () {
		return textRectangle;
	}

	public Rectangle2D getUserImageRectangle () {
		return userImageRectangle;
	}

	public Rectangle2D getNodeIconRectangle () {
		return nodeIconRectangle;
	}

	public String getTipText () {
		return getString("Node Desc");
	}
}
