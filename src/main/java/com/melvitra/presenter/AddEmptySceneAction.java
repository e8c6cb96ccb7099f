/*
 * Handles confirmation of the new-scene save dialog. It forces a .psc extension and replaces any
 * existing file with an empty one. It then registers the file through Scene.load and adds its path
 * to the shared scene list model.
 */
package com.melvitra.presenter;

import com.melvitra.funtasee.ui.FileChooser;

import java.io.File;
import java.io.IOException;

class AddEmptySceneAction implements Runnable {
	final AddEmptySceneListener listener;
	private final FileChooser chooser;
	
	AddEmptySceneAction(AddEmptySceneListener listener, FileChooser chooser) {
		this.listener = listener;
		this.chooser = chooser;
	}
	
	@Override
	public void run() {
		File f = chooser.getLastSelectedFile();
		if(f != null) {
			// Stores the folder in the listener, so its next dialog opens there.
			listener.lastDir = f.getParent();
			// Example: choosing "intro" gives "intro.psc" in the same folder, and "intro.psc" is
			// kept as it is.
			f = new File(listener.lastDir, f.getName().endsWith(".psc") ? f.getName() : f.getName() + ".psc");
			if(f.exists()) {
				f.delete();
			}
			try {
				f.createNewFile();
				Scene.load(f.getAbsolutePath());
				PresenterBase.model_scenes.addElement(f.getAbsolutePath());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
