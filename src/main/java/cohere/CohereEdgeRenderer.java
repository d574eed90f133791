package cohere;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import prefuse.Constants;
import prefuse.render.EdgeRenderer;
import prefuse.util.GraphicsLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Draws a connection as an arrow from source to target with its link label at the middle, and a
 * small mark just outside each end node for a non-empty role. The marks are stored on the
 * CohereTableEdgeItem for CohereControl's tooltips.
 */
public class CohereEdgeRenderer extends EdgeRenderer {

	private static final double MARK = 5;
	private Font font = new Font("SansSerif", Font.ITALIC, 10);

	public CohereEdgeRenderer () {
		super(Constants.EDGE_TYPE_LINE, Constants.EDGE_ARROW_FORWARD);
	}

	/**
	 * Just past where the line from one node's centre to the other leaves its box, or null.
	 */
	private Point2D markAt (Point2D from, Point2D to, Rectangle2D bounds) {
		Point2D[] pts = { new Point2D.Double(), new Point2D.Double() };
		if (GraphicsLib.intersectLineRectangle(from, to, bounds, pts) == GraphicsLib.NO_INTERSECTION) return null;
		double len = from.distance(to);
		double dx = (to.getX() - from.getX()) / len, dy = (to.getY() - from.getY()) / len;
		return new Point2D.Double(pts[0].getX() + dx * 2 * MARK, pts[0].getY() + dy * 2 * MARK);
	}

	private Shape mark (VisualItem item, String field, Point2D at) {
		String role = item.getString(field);
		if (role == null || role.equals("") || at == null) return null;
		return new Ellipse2D.Double(at.getX() - MARK, at.getY() - MARK, 2 * MARK, 2 * MARK);
	}

	protected Shape getRawShape (VisualItem item) {
		Shape shape = super.getRawShape(item);
		EdgeItem edge = (EdgeItem)item;
		Point2D s = new Point2D.Double(edge.getSourceItem().getX(), edge.getSourceItem().getY());
		Point2D t = new Point2D.Double(edge.getTargetItem().getX(), edge.getTargetItem().getY());
		CohereTableEdgeItem cedge = (CohereTableEdgeItem)item;
		cedge.sourceRole = mark(item, "Source Role", markAt(s, t, edge.getSourceItem().getBounds()));
		cedge.targetRole = mark(item, "Target Role", markAt(t, s, edge.getTargetItem().getBounds()));
		return shape;
	}

	public void render (Graphics2D g, VisualItem item) {
		Shape line = getShape(item);
		CohereTableEdgeItem edge = (CohereTableEdgeItem)item;
		
		// The selected link is blue, a highlighted one red, any other grey.
		Color c = "Y".equals(item.getString("Highlight")) ? Color.red : Color.gray;
		if (item == CohereGraphView.selectedLink) c = Color.blue;
		g.setPaint(c);
		g.setStroke(getStroke(item));
		g.draw(line);
		if (m_curArrow != null) g.fill(m_curArrow);
		if (edge.sourceRole != null) g.fill(edge.sourceRole);
		if (edge.targetRole != null) g.fill(edge.targetRole);
		
		String label = item.getString("Link Label");
		if (label != null && !label.equals("")) {
			g.setFont(font);
			g.setPaint(Color.darkGray);
			g.drawString(label, (float)m_line.getBounds2D().getCenterX(), (float)m_line.getBounds2D().getCenterY() - 3);
		}
	}
}
