package cohere;

import java.awt.Shape;

import prefuse.visual.tuple.TableEdgeItem;

/**
 * Edge item of both graph views. The edge renderer stores the role marks it draws, in the
 * display's absolute coordinates; a mark is null when its role is empty.
 */
public class CohereTableEdgeItem extends TableEdgeItem {

	protected Shape sourceRole = null;
	protected Shape targetRole = null;

	public Shape getSourceRole () {
		return sourceRole;
	}

	public Shape getTargetRole () {
		return targetRole;
	}
}
