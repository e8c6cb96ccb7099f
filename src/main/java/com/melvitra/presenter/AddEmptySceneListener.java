/*
 * Each mouse click opens a save dialog that shows only .psc files and starts in the last used
 * folder. The chosen file goes to an AddEmptySceneAction, which creates the scene.
 */
package com.melvitra.presenter;

import com.melvitra.funtasee.ui.FileChooser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.filechooser.FileNameExtensionFilter;

class AddEmptySceneListener extends MouseAdapter {
	/**
	 * Starts at the working directory, and AddEmptySceneAction replaces it with the folder of each
	 * chosen file.
	 */
	String lastDir = new File(".").getAbsolutePath();
	
	@Override
	public void mouseClicked(MouseEvent e) {
		FileChooser fc = new FileChooser(FileChooser.DialogType.normal)
			.setCurrentDirectory(lastDir)
			.addChoosableFileFilter(new FileNameExtensionFilter("presenter scene (*.psc)", "psc"))
			.removeDefaultFileFilter();
		fc.setOnSave(new AddEmptySceneAction(this, fc))
			.showDialog(FileChooser.Type.save);
	}
}
