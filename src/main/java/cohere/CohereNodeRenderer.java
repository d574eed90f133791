/*
 * Measures each node from its label and up to two images, lays them in a row inside a rounded box
 * centred on the item's position, and paints the box with a fill chosen by focus and selection.
 * getRawShape does the measuring and stores the rectangles of the parts on the item, and render
 * reads those rectangles back to place the images and the text. Images load synchronously through
 * one ImageFactory. A location that fails once is not tried again. A single RoundRectangle2D is
 * reused as the shape returned for every node.
 */
package cohere;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.HashSet;

import prefuse.Visualization;
import prefuse.render.AbstractShapeRenderer;
import prefuse.render.ImageFactory;
import prefuse.visual.VisualItem;

/**
 * Draws a node as a rounded box holding, left to right, its icon, its label and its user's image.
 * The three rectangles are stored on the CohereTableNodeItem for CohereControl's tooltips.
 */
public class CohereNodeRenderer extends AbstractShapeRenderer {

	private static final int PAD = 4;
	private static final Color FOCAL = new Color(255, 200, 120);
	private static final Color SELECTED = new Color(255, 255, 150);
	private static final Color NORMAL = new Color(230, 240, 255);

	private Font font = new Font("SansSerif", Font.PLAIN, 12);
	/**
	 * The factory is built with a 32 by 32 maximum image size.
	 */
	private ImageFactory images = new ImageFactory(32, 32);
	private RoundRectangle2D box = new RoundRectangle2D.Double();
	// Locations that could not be loaded, so they are not tried on every paint.
	private HashSet<String> failed = new HashSet<String>();

	public CohereNodeRenderer () {
		// Synchronous loading means the image and its width are there when getRawShape measures
		// the box.
		images.setAsynchronous(false);
	}

	/**
	 * Loads an icon from a URL or file path; null when none is given or it cannot be loaded.
	 */
	private Image getImage (VisualItem item, String field) {
		String location = item.getString(field);
		if (location == null || location.equals("") || failed.contains(location)) return null;
		Image img = images.getImage(location);
		// A width of zero or less counts as not loaded. The location then stays in failed for as
		// long as this renderer lives.
		if (img == null || img.getWidth(null) <= 0) {
			failed.add(location);
			return null;
		}
		return img;
	}

	protected Shape getRawShape (VisualItem item) {
		FontMetrics fm = DEFAULT_GRAPHICS.getFontMetrics(font);
		String label = item.getString("Node Label");
		Image icon = getImage(item, "Node Icon");
		Image user = getImage(item, "Node User Icon");
		
		// For a 40-pixel label, a 16-pixel icon and no user image: iw = 20, uw = 0, so w = 20 + 40
		// + 0 + 8 = 68. Centred at x 150, the box starts at x 116.
		double tw = fm.stringWidth(label == null ? "" : label);
		double iw = icon == null ? 0 : icon.getWidth(null) + PAD;
		double uw = user == null ? 0 : user.getWidth(null) + PAD;
		double h = fm.getHeight();
		if (icon != null) h = Math.max(h, icon.getHeight(null));
		if (user != null) h = Math.max(h, user.getHeight(null));
		double w = iw + tw + uw + 2 * PAD;
		h += 2 * PAD;
		double x = item.getX() - w / 2;
		double y = item.getY() - h / 2;
		
		CohereTableNodeItem node = (CohereTableNodeItem)item;
		// Each image rectangle is as wide as its image, because iw and uw include one PAD. The
		// text starts after the icon and its gap, and the user image starts one PAD after the
		// text.
		node.nodeIconRectangle = icon == null ? null : new Rectangle2D.Double(x + PAD, y + PAD, iw - PAD, h - 2 * PAD);
		node.textRectangle = new Rectangle2D.Double(x + PAD + iw, y + PAD, tw, h - 2 * PAD);
		node.userImageRectangle = user == null ? null : new Rectangle2D.Double(x + PAD + iw + tw + PAD, y + PAD, uw - PAD, h - 2 * PAD);
		box.setRoundRect(x, y, w, h, 8, 8);
		return box;
	}

	public void render (Graphics2D g, VisualItem item) {
		Shape shape = getShape(item);
		CohereTableNodeItem node = (CohereTableNodeItem)item;
		
		// The focal node and the selected node each get their own fill.
		Color fill = NORMAL;
		// Selection is tested after focus, so a node that is both focal and selected gets the
		// selected fill.
		if (item.isInGroup(Visualization.FOCUS_ITEMS)) fill = FOCAL;
		if (item == CohereGraphView.selectedNode) fill = SELECTED;
		g.setPaint(fill);
		g.fill(shape);
		g.setPaint(item == CohereGraphView.selectedNode ? Color.red : Color.gray);
		g.draw(shape);
		
		Image icon = getImage(item, "Node Icon");
		Image user = getImage(item, "Node User Icon");
		if (icon != null && node.nodeIconRectangle != null) {
			Rectangle2D r = node.nodeIconRectangle;
			// The image is centred vertically in its rectangle, which spans the full inner height.
			g.drawImage(icon, (int)r.getX(), (int)(r.getCenterY() - icon.getHeight(null) / 2.0), null);
		}
		if (user != null && node.userImageRectangle != null) {
			Rectangle2D r = node.userImageRectangle;
			g.drawImage(user, (int)r.getX(), (int)(r.getCenterY() - user.getHeight(null) / 2.0), null);
		}
		String label = item.getString("Node Label");
		if (label != null) {
			Rectangle2D r = node.textRectangle;
			FontMetrics fm = g.getFontMetrics(font);
			g.setFont(font);
			g.setPaint(Color.black);
			// Moving the baseline by half of ascent minus descent from the rectangle's centre puts
			// the text's middle on that centre.
			g.drawString(label, (float)r.getX(), (float)(r.getCenterY() + fm.getAscent() / 2.0 - fm.getDescent() / 2.0));
		}
	}
}
