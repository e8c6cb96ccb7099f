package com.melvitra.presenter;

import com.melvitra.funtasee.ui.FileChooser;

import java.io.File;
import java.io.IOException;

class SaveSceneAction implements Runnable {
	final PresenterBaseClosure9 listener;
	private final FileChooser chooser;
	
	SaveSceneAction(PresenterBaseClosure9 o, FileChooser chooser) {
		listener = o;
		this.chooser = chooser;
	}
	
	@Override
	public void run() {
		File f = chooser.getLastSelectedFile();
		if(f != null) {
			listener.lastDir = f.getParent();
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
