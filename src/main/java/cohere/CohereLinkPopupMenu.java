package cohere;

import javax.swing.JPopupMenu;

/**
 * Popup menu for a link, held by CohereControl.
 */
public class CohereLinkPopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
}
