/*
 * Wraps a Swing JFileChooser restricted to files, optionally with a 150×150 preview accessory. The
 * image preview is redrawn on each selection change; the media preview starts playback on a new
 * thread for recognized audio or video extensions and is stopped by an onClose hook. showDialog
 * opens a blocking open or save dialog, stores the approved file or null, runs the matching open
 * or save callback, and finally runs onClose. Setters return this, so configuration calls can be
 * chained before showDialog.
 */
package com.melvitra.funtasee.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class FileChooser {
	public enum Type {
		open, save
	}

	public enum DialogType {
		normal, preview_all, preview_image, preview_media
	}

	private File lastSelectedFile;
	/**
	 * Callbacks run by showDialog; only the media preview sets onClose.
	 */
	private Runnable onClose = null, onOpen = null, onSave = null;
	final JFileChooser chooser = new JFileChooser();

	public FileChooser() {
		this(DialogType.normal);
	}

	/**
	 * Any type other than preview_image and preview_media adds no accessory.
	 */
	public FileChooser(DialogType type) {
		switch (type) {
			case preview_image:
				initImagePreview();
				break;
			case preview_media:
				initMediaPreview();
				break;
			default:
				break;
		}
		// Runs after the preview setup, so every variant starts in files-only mode; callers can
		// still change it later.
		setFileSelectionMode(JFileChooser.FILES_ONLY);
	}

	private void initImagePreview() {
		final ImagePanel preview = new ImagePanel();
		preview.setPreferredSize(new Dimension(150, 150));
		chooser.setAccessory(preview);
		chooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e) {
				final String prop = e.getPropertyName();
				if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
					final File selection = (File) e.getNewValue();
					if (selection == null) {
						return;
					}
					final String file = selection.getAbsolutePath();
					// Every selected file is loaded as an image, whatever its type.
					final ImageIcon icon = new ImageIcon(file);
					final Image newImage = icon.getImage();
					preview.setImage(newImage);
				}
			}
		});
	}

	private void initMediaPreview() {
		final MediaPanel preview = new MediaPanel(150, 150);
		preview.setPreferredSize(new Dimension(150, 150));
		chooser.setAccessory(preview);
		chooser.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent e) {
				final String prop = e.getPropertyName();
				if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
					final File selection = (File) e.getNewValue();
					if (selection == null) {
						return;
					}
					final String file = selection.getAbsolutePath();
					// filter files: supported filetypes
					if (file.endsWith(".avi") || file.endsWith(".mp4") || file.endsWith(".m4a") ||
						file.endsWith(".wmv") || file.endsWith(".ogg") || file.endsWith(".mp3") ||
						file.endsWith(".wav") || file.endsWith(".wma")) new Thread() {
						public void run() {preview.play(file);}
					}.start();
				}
			}
		});
		// Stops preview playback once the dialog has closed, because showDialog runs onClose last.
		onClose = new Runnable() {
			public void run() {
				preview.getPlayer().stop();
			}
		};
	}

	public void showDialog(Type type) {
		if (type == Type.open) {
			// Cancelling stores null, yet the callback below still runs, so callbacks must check
			// getLastSelectedFile.
			lastSelectedFile = chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
			if (onOpen != null) onOpen.run();
		} else {
			lastSelectedFile = chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
			if (onSave != null) onSave.run();
		}
		// Runs after the open or save callback in both branches.
		if (onClose != null) onClose.run();
	}

	public File getLastSelectedFile() {
		return lastSelectedFile;
	}

	public FileChooser setOnOpen(Runnable r) {
		onOpen = r;
		return this;
	}

	public FileChooser setOnSave(Runnable r) {
		onSave = r;
		return this;
	}

	public FileChooser addChoosableFileFilter(FileFilter filter) {
		chooser.addChoosableFileFilter(filter);
		// While the accept-all filter is still present, the first filter added brings the count to
		// two and becomes the selected filter.
		if (chooser.getChoosableFileFilters().length == 2) chooser.setFileFilter(filter);
		return this;
	}

	public FileChooser removeDefaultFileFilter() {
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		return this;
	}

	public FileChooser setCurrentDirectory(String dir) {
		return setCurrentDirectory(new File(dir));
	}

	public FileChooser setCurrentDirectory(File dir) {
		chooser.setCurrentDirectory(dir);
		return this;
	}

	public FileChooser setFileSelectionMode(int mode) {
		chooser.setFileSelectionMode(mode);
		return this;
	}

	/**
	 * Preview panel that draws one image scaled to fit its current size, keeping its aspect ratio,
	 * centered over a cleared background.
	 */
	private static final class ImagePanel extends JPanel {
		private Image image;
		/**
		 * Scaled copy reused across repaints until its size no longer matches; setImage clears it.
		 */
		private Image scaledCache;

		public ImagePanel() {
			setBorder(BorderFactory.createEtchedBorder());
		}

		public void setImage(Image image) {
			this.image = image;
			this.scaledCache = null;
			repaint();
		}

		private Image getScaled() {
			final int iw = image.getWidth(this), ih = image.getHeight(this);
			final int pw = getWidth(), ph = getHeight();
			// Picks the smaller of the width and height ratios so the whole image fits: a 300×200
			// image in a 150×150 panel gives 0.5 and 0.75, so 0.5 and a 150×100 result.
			final double scale = 1.0 * pw / iw < 1.0 * ph / ih ? 1.0 * pw / iw : 1.0 * ph / ih;
			final int scaledw = (int) (iw * scale), scaledh = (int) (ih * scale);
			// Rescales only when the target dimensions change, such as after the panel is resized.
			if (scaledCache == null || scaledCache.getWidth(this) != scaledw || scaledCache.getHeight(this) != scaledh) scaledCache = image.getScaledInstance(
					scaledw, scaledh, Image.SCALE_DEFAULT);
			return scaledCache;
		}

		/**
		 * Paints the accessory component. This method centers the preview
		 * image
		 *
		 * @param g The graphics
		 */
		@Override
		public void paintComponent(Graphics g) {
			if (g != null) {
				// Draws on a copy of the context so the color change does not carry over to the
				// caller's Graphics.
				Graphics scratch = g.create();
				scratch.setColor(getBackground());
				scratch.fillRect(0, 0, getWidth(), getHeight());
				if (image != null) {
					final Image scaled = getScaled();
					// Centering offsets: the 150×100 example in a 150×150 panel is drawn at (0,
					// 25).
					scratch.drawImage(scaled, getWidth() / 2 - scaled.getWidth(this) / 2, getHeight() /
							2 - scaled.getHeight(this) / 2, this);
				}
			}
		}
	}
}
