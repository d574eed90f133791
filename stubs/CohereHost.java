/*
 * Host stand-in for the browser page: shows a cohere.CohereApplet in a window and passes it the
 * page's calls from standard input, one a line: method name, then arguments, tab-separated.
 */

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import cohere.CohereApplet;

public class CohereHost {

	public static void main (String[] args) throws Exception {
		final CohereApplet applet = new CohereApplet();
		applet.init();
		applet.start();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Cohere");
				frame.add(applet);
				frame.setSize(900, 650);
				frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						applet.stop();
						applet.destroy();
						System.exit(0);
					}
				});
				frame.setVisible(true);
			}
		});
		
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals("")) continue;
			final String[] parts = line.split("\t", -1);
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						call(applet, parts);
					}
				});
			} catch (Exception e) {
				System.err.println(parts[0] + ": " + e.getCause());
			}
		}
	}

	/**
	 * Calls the applet's public method of that name and argument count, turning each argument
	 * into its parameter's type, and prints what a non-void method returns.
	 */
	private static void call (CohereApplet applet, String[] parts) {
		int count = parts.length - 1;
		for (Method m : CohereApplet.class.getMethods()) {
			if (!m.getName().equals(parts[0]) || m.getParameterCount() != count) continue;
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[count];
			try {
				for (int i = 0; i < count; i++) {
					String a = parts[i + 1];
					if (types[i] == int.class) values[i] = Integer.parseInt(a);
					else if (types[i] == double.class) values[i] = Double.parseDouble(a);
					else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(a);
					else values[i] = a;
				}
				Object result = m.invoke(applet, values);
				if (m.getReturnType() != void.class) System.out.println(result);
			} catch (Exception e) {
				System.err.println(parts[0] + ": " + e);
			}
			return;
		}
		System.err.println(parts[0] + ": no public method with " + count + " arguments");
	}
}
