package cohere;

import javax.swing.JPopupMenu;

/**
 * Popup menu for a node, held by CohereControl.
 */
public class CohereNodePopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;
}
