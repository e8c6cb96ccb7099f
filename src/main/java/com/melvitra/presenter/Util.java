/*
 * Keeps a Swing text field holding a whole number from 0 to max by filtering typed keys, then
 * tidying the text once the edit has landed.
 */
package com.melvitra.presenter;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Util {
	/** Restricts the field to at most two digits, with a value no greater than max. */
	public static void addNumberListener(final JTextField jc, final int max) {
		jc.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent evt) {
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				// Drops non-digits, any digit once the text is two characters long, and a second
				// zero typed onto "0".
				if (!('0' <= evt.getKeyChar() && evt.getKeyChar() <= '9' && jc.getText().length() != 2 && !(evt.getKeyChar() == '0' && jc.getText().equals("0")))) {
					evt.consume();
				}
				// Deferred so it sees the text with the keystroke applied.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (jc.getText().length() == 0) {
							jc.setText("0");
						} else {
							if (jc.getText().charAt(0) == '0' && jc.getText().length() == 2) {
								jc.setText(jc.getText().substring(1));
							}
							// With max 12, typing "9" onto "5" gives "59", clamped to "12".
							if (Integer.parseInt(jc.getText()) > max) {
								jc.setText(max + "");
							}
						}
					}
				});
			}
		});
	}
}
