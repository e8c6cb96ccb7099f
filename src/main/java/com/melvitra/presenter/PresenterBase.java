/*
 * Builds the Swing control window for a presenter, then drives a separate 3D window from the main
 * thread. Before any UI exists, main copies the platform's LWJGL and OpenAL natives from the
 * classpath into a temp folder, points LWJGL at it, and exits unless libvlc loads. Buttons and
 * lists call static current-scene operations on Scene, plus Window3D and Connection, and the list
 * models are updated by hand beside each of those calls so both keep the same order. After setup,
 * main loops render and update until the 3D window closes or the frame is disposed, then stops the
 * phone server, destroys the window and exits.
 */
package com.melvitra.presenter;

import com.melvitra.funtasee.ui.FileChooser;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.UnknownHostException;
import java.nio.file.Files;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.lwjgl.LWJGLUtil;

import uk.co.caprica.vlcj.binding.LibVlc;
import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.runtime.RuntimeUtil;

public class PresenterBase {
	/**
	 * Widgets are static so the static listener al, built before main runs, can reach them once
	 * main assigns them; al only touches them from button events, which cannot fire before the
	 * buttons exist.
	 */
	private static JButton btn_pause;
	private static JButton btn_phone;
	private static JButton btn_screen;
	private static JButton btn_stop;
	private static JButton playback_dec;
	private static JButton playback_inc;
	/**
	 * One slot for each number 0 to 9; a slot with neither a matching video nor a matching folder
	 * stays null and gets no button.
	 */
	private static JButton[] vids = new JButton[10];
	private static JList<String> medias, scenes, textures;
	
	/**
	 * List indices from these models are passed straight to Scene's cur_ methods, so each model's
	 * order is relied on to match the current scene's.
	 */
	public static DefaultListModel<String> model_medias, model_scenes, model_textures;
	private static JButton media, texture, sceneAdd, sceneSelect;
	private static JTextField screen;
	
	private static JCheckBoxMenuItem autosave;
	
	/**
	 * Reads the File menu check box, which main creates ticked; calling this before main builds
	 * the menu throws NullPointerException.
	 */
	public static boolean autosave() {
		return autosave.isSelected();
	}
	/**
	 * Skips names already listed, so saving the same scene again adds no second entry.
	 */
	public static void onSave(String name) {
		if(!model_scenes.contains(name))
			model_scenes.addElement(name);
	}
	
	/**
	 * Dispatches every main-window button by action command; numbered buttons carry a prefix plus
	 * their index and are handled in default.
	 */
	private static final ActionListener al = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			switch(e.getActionCommand()) {
			case "update_screen":
				Window3D.moveToMonitor(Integer.parseInt(screen.getText()));
				System.out.println("moved to monitor " + screen.getText());
				break;
			case "phone_connect":
				// After the server starts, the button shows the local host address and its command
				// becomes phone_connect_un, so the next click stops the server; if the lookup
				// fails the text falls back to a disconnect label.
				Connection.initServer();
				try {
					btn_phone.setText(Inet4Address.getLocalHost().getHostAddress());
				} catch(UnknownHostException e1) {
					e1.printStackTrace();
					btn_phone.setText("Disconnect from phone");
				}
				btn_phone.setActionCommand("phone_connect_un");
				break;
			case "phone_connect_un":
				Connection.killServer();
				btn_phone.setText("Connect to phone");
				btn_phone.setActionCommand("phone_connect");
				break;
			case "media_pause":
				// Each selected row index is used as the media index in the current scene.
				for(int i : medias.getSelectedIndices()) {
					Scene.cur_getMedia(i).pause();
				}
				break;
			case "media_stop":
				// Window3D playback is stopped even when no row is selected.
				for(int i : medias.getSelectedIndices()) {
					Scene.cur_stopMedia(i);
				}
				Window3D.stopPlayback();
				break;
			case "playback_dec":
				Window3D.decrementPlayback();
				break;
			case "playback_inc":
				Window3D.incrementPlayback();
				break;
			default:
				// substring(5) strips the five-character prefix. For button 3, sc_m_3 adds 3.avi
				// from the working directory at 1600 by 1200, and sc_d_3 starts playback from
				// 3/playback.prefs.
				if(e.getActionCommand().startsWith("sc_m_")) {
					File f = new File(e.getActionCommand().substring(5) + ".avi");
					Scene.cur_addMedia(f, 1600, 1200);
					model_medias.addElement(f.getAbsolutePath());
				} else
				if(e.getActionCommand().startsWith("sc_d_")) {
					Window3D.startPlayback(new File(e.getActionCommand().substring(5) + "/playback.prefs").getAbsolutePath());
				} else System.out.println("unidentified command '" + e.getActionCommand() + "'");
			}
		};
	};
	
	public static void main(String[] args) throws Exception {
		// The fresh temp directory only reveals the temp root: it is deleted at once and a fixed
		// presenter_natives folder is made beside it, so repeated runs reuse one folder.
		File tmp = Files.createTempDirectory(null).toFile();
		tmp.delete();
		tmp = new File(tmp.getParentFile(), "presenter_natives");
		tmp.mkdirs();

		String folder = tmp.getAbsolutePath();
		// No default case, so on any other platform nothing is copied.
		switch(LWJGLUtil.getPlatform()) {
		case LWJGLUtil.PLATFORM_LINUX:
			copyNative(folder, "liblwjgl.so");
			copyNative(folder, "liblwjgl64.so");
			copyNative(folder, "libopenal.so");
			copyNative(folder, "libopenal64.so");
			break;
		case LWJGLUtil.PLATFORM_MACOSX:
			copyNative(folder, "liblwjgl.dylib");
			copyNative(folder, "openal.dylib");
			break;
		case LWJGLUtil.PLATFORM_WINDOWS:
			copyNative(folder, "lwjgl.dll");
			copyNative(folder, "lwjgl64.dll");
			copyNative(folder, "OpenAL32.dll");
			copyNative(folder, "OpenAL64.dll");
			break;
		}
		// LWJGL reads this property when it loads its natives, so it is set before any LWJGL call
		// later in main.
		System.setProperty("org.lwjgl.librarypath", folder);
		tmp.deleteOnExit();

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {}

		//silence stderr while libvlc is discovered and loaded
		PrintStream ps = System.err;
		synchronized(ps) {
			System.setErr(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) throws IOException {}
			}));
			// libvlc is searched in the usual install locations and in a VLC folder under the
			// working directory; on UnsatisfiedLinkError stderr is restored first so the message
			// shows, then the process exits with -1.
			try {
				new NativeDiscovery().discover();
				NativeLibrary.addSearchPath(RuntimeUtil.getLibVlcLibraryName(), new File("VLC").getAbsolutePath());
				Native.loadLibrary(RuntimeUtil.getLibVlcLibraryName(), LibVlc.class);
				System.setErr(ps);
			} catch(UnsatisfiedLinkError ule) {
				System.setErr(ps);
				System.err.println("please install vlc or create a folder VLC in current directory");
				System.exit(-1);
			}
		}

		JFrame frame = new JFrame("Monitor Manager");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(null);
		
		// Handles only the menu's save command and shadows the static al, which is why the buttons
		// below name PresenterBase.al explicitly.
		ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				switch(e.getActionCommand()) {
				case "save":
					Scene.cur_save();
					break;
				}
			}
		};

		JMenuBar menu = new JMenuBar();
		JMenu file = new JMenu("File");
		JMenuItem save = new JMenuItem("Save Current Scene");
		save.setActionCommand("save");
		save.addActionListener(al);
		autosave = new JCheckBoxMenuItem("autosave");
		autosave.setSelected(true);
		file.add(save);
		file.add(autosave);
		menu.add(file);
		frame.setJMenuBar(menu);
		
		JPanel north = new JPanel();
		JLabel lab = new JLabel("screen: ");
		// The panel keeps JPanel's default FlowLayout, which ignores the SOUTH constraint, so
		// label, field and button sit in one row.
		north.add(lab, BorderLayout.SOUTH);
		screen = new JTextField("0");
		screen.setPreferredSize(new Dimension(25, 20));
		north.add(screen, BorderLayout.SOUTH);
		btn_screen = new JButton("Move");
		btn_screen.setActionCommand("update_screen");
		north.add(btn_screen, BorderLayout.SOUTH);
		frame.add(north, BorderLayout.NORTH);

		JPanel center = new JPanel(new BorderLayout());
		// Two columns: sel_lb stacks three labels and sel_op three list panels, one per row, so
		// each label sits beside its list.
		JPanel select = new JPanel(new GridLayout(1, 0));
		JPanel sel_lb = new JPanel(new GridLayout(0, 1));
		JPanel sel_op = new JPanel(new GridLayout(0, 1));
		JPanel sel_op_1 = new JPanel(new BorderLayout());
		JPanel sel_op_2 = new JPanel(new BorderLayout());
		JPanel sel_op_3 = new JPanel(new BorderLayout());

		sel_lb.add(new JLabel("Selected Texture:"));
		sel_op_1.add(new JScrollPane(textures = new JList<>(model_textures = new DefaultListModel<>())), BorderLayout.CENTER);
		sel_op_1.add(texture = new JButton("Add Texture"), BorderLayout.SOUTH);

		sel_lb.add(new JLabel("Selected Media:"));
		sel_op_2.add(new JScrollPane(medias = new JList<>(model_medias = new DefaultListModel<>())), BorderLayout.CENTER);
		sel_op_2.add(media = new JButton("Add Media"), BorderLayout.SOUTH);

		sel_lb.add(new JLabel("Selected Scene:"));
		sel_op_3.add(new JScrollPane(scenes = new JList<>(model_scenes = new DefaultListModel<>())), BorderLayout.CENTER);
		JPanel p = new JPanel(new GridLayout(1, 0));
		p.add(sceneAdd = new JButton("Add Empty Scene"));
		p.add(sceneSelect = new JButton("Load Scene"));
		sel_op_3.add(p, BorderLayout.SOUTH);
		
		sel_op.add(sel_op_1);
		sel_op.add(sel_op_2);
		sel_op.add(sel_op_3);

		select.add(sel_lb);
		select.add(sel_op);
		
		center.add(select, BorderLayout.CENTER);

		JPanel scorePanel = new JPanel(new GridLayout(1, 0));
		// Looks in the working directory for 0.avi to 9.avi; a number without a video gets a
		// button only if a folder of that name exists, and the video wins when both exist.
		for(int i = 0; i < vids.length; i++) {
			if(new File(i + ".avi").exists()) {
				vids[i] = new JButton(Integer.toString(i));
				vids[i].setActionCommand("sc_m_" + i);
				scorePanel.add(vids[i]);
				vids[i].addActionListener(PresenterBase.al);
			} else {
				if(new File(Integer.toString(i)).isDirectory()) {
					vids[i] = new JButton(Integer.toString(i));
					vids[i].setActionCommand("sc_d_" + i);
					scorePanel.add(vids[i]);
					vids[i].addActionListener(PresenterBase.al);
				}
			}
		}
		center.add(scorePanel, BorderLayout.SOUTH);
		frame.add(center, BorderLayout.CENTER);

		JPanel south = new JPanel();
		btn_pause = new JButton("Pause");
		btn_pause.setActionCommand("media_pause");
		south.add(btn_pause);
		btn_stop = new JButton("Stop");
		btn_stop.setActionCommand("media_stop");
		south.add(btn_stop);
		playback_dec = new JButton("<");
		playback_dec.setActionCommand("playback_dec");
		south.add(playback_dec);
		playback_inc = new JButton(">");
		playback_inc.setActionCommand("playback_inc");
		south.add(playback_inc);
		btn_phone = new JButton("Connect to phone");
		btn_phone.setActionCommand("phone_connect");
		south.add(btn_phone);
		frame.add(south, BorderLayout.SOUTH);

		frame.setVisible(true);
		// The bound given is the last screen device index, so with two monitors it is 1.
		Util.addNumberListener(screen, GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length - 1);

		btn_pause.addActionListener(PresenterBase.al);
		btn_phone.addActionListener(PresenterBase.al);
		btn_screen.addActionListener(PresenterBase.al);
		btn_stop.addActionListener(PresenterBase.al);
		playback_dec.addActionListener(PresenterBase.al);
		playback_inc.addActionListener(PresenterBase.al);
		
		// The rect holds a corner with y running the other way; the dialog shows its center with y
		// flipped. For x 0.2, y 0.1, width 0.4, height 0.2 it shows center 0.4, 0.8.
		textures.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!textures.isSelectionEmpty() && e.getClickCount() == 2) {
					// Focus is turned off while the modal dialog is open and restored after it
					// closes.
					textures.setFocusable(false);
					Rectangle2D.Float rect = Scene.cur_getTextureRect(textures.getSelectedIndex());
					
					JPanel panel = new JPanel(new GridLayout(0, 1));
					JTextField cx = new JTextField(Float.toString(rect.x + rect.width / 2));
					JTextField cy = new JTextField(Float.toString(1 - (rect.y + rect.height / 2)));
					JTextField sx = new JTextField(Float.toString(rect.width));
					JTextField sy = new JTextField(Float.toString(rect.height));
					JPanel p = new JPanel(new GridLayout(1, 0));
					
					p.add(new JLabel("center x:"));
					p.add(cx);
					panel.add(p);
					p = new JPanel(new GridLayout(1, 0));
					p.add(new JLabel("center y:"));
					p.add(cy);
					panel.add(p);
					p = new JPanel(new GridLayout(1, 0));
					p.add(new JLabel("size x:"));
					p.add(sx);
					panel.add(p);
					p = new JPanel(new GridLayout(1, 0));
					p.add(new JLabel("size y:"));
					p.add(sy);
					panel.add(p);
					
					if(JOptionPane.showConfirmDialog(frame, panel, "Texture Properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
						float x = Float.parseFloat(cx.getText());
						float y = Float.parseFloat(cy.getText());
						float w = Float.parseFloat(sx.getText());
						float h = Float.parseFloat(sy.getText());
						// Inverts the display transform: center 0.4, 0.8 with size 0.4, 0.2 gives
						// x 0.2 and y 1 - 0.8 - 0.1 = 0.1. The one rectangle is then applied to
						// every selected texture.
						rect.setRect(x - w / 2, 1 - y - h / 2, w, h);
						
						for(int i : textures.getSelectedIndices())
							Scene.cur_setTextureRect(i, rect);
					}
					textures.setFocusable(true);
				}
			}
		});
		textures.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// keyChar is compared with VK_DELETE, whose value is the DEL character. Rows go
				// one at a time, so after each removal later indices above it drop by one:
				// selection 2 and 5 removes 2, then 5 becomes 4.
				if(e.getKeyChar() == KeyEvent.VK_DELETE) {
					int[] is = textures.getSelectedIndices().clone();
					for(int i = 0; i < is.length; i++) {
						// Scene and model lose the same index together, keeping their orders
						// aligned.
						Scene.cur_removeTexture(is[i]);
						model_textures.remove(is[i]);
						for(int j = i + 1; j < is.length; j++)
							if(is[j] > is[i])
								is[j]--;
					}
				}
			}
		});
		scenes.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click makes the named scene current; both lists are cleared before
				// refilling from its media and texture names so nothing from the previous scene
				// remains.
				if(scenes.isSelectionEmpty() || e.getClickCount() != 2) return;
				
				Scene s = Scene.setCurrent(scenes.getSelectedValue());
				model_medias.clear();
				model_textures.clear();
				
				for(String media : s.medias)
					model_medias.addElement(media);
				for(String texture : s.textures)
					model_textures.addElement(texture);
			}
		});
		scenes.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Only entries in the scene list are removed, with the same index shifting as the
				// texture list; this handler does not call Scene.
				if(e.getKeyChar() == KeyEvent.VK_DELETE) {
					int[] is = scenes.getSelectedIndices().clone();
					for(int i = 0; i < is.length; i++) {
						model_scenes.remove(is[i]);
						for(int j = i + 1; j < is.length; j++)
							if(is[j] > is[i])
								is[j]--;
					}
				}
			}
		});
		// one listener shared by both add buttons, so they remember the same directory
		MouseAdapter addFile = new MouseAdapter() {
			// Starts at the working directory and changes only after a file with a handled
			// extension is added.
			String lastDir = new File(".").getAbsolutePath();
			
			@Override
			public void mouseClicked(MouseEvent e) {
				FileChooser fc = new FileChooser(FileChooser.DialogType.preview_image)
						.setCurrentDirectory(lastDir);
				fc.setOnOpen(new Runnable() {
					@Override
					public void run() {
						if(fc.getLastSelectedFile() == null) return;
						// Matches the text after the last dot, case sensitive, so PNG falls to
						// default and a name without a dot is matched whole. Which button opened
						// the chooser plays no part: videos and audio go to the current scene's
						// media at 1600 by 1200, images become textures.
						switch(fc.getLastSelectedFile().getName().substring(fc.getLastSelectedFile().getName().lastIndexOf('.') + 1)) {
						default:
							return;
						case "mp4": case "wmv": case "avi": case "mov":
							Scene.cur_addMedia(fc.getLastSelectedFile(), 1600, 1200);
							model_medias.addElement(fc.getLastSelectedFile().getAbsolutePath());
							lastDir = fc.getLastSelectedFile().getParent();
							return;
						case "mp3": case "ogg":
							Scene.cur_addMedia(fc.getLastSelectedFile(), 1600, 1200);
							model_medias.addElement(fc.getLastSelectedFile().getAbsolutePath());
							lastDir = fc.getLastSelectedFile().getParent();
							return;
						case "jpg": case "png": case "bmp": case "gif":
							Scene.cur_addTexture(fc.getLastSelectedFile());
							model_textures.addElement(fc.getLastSelectedFile().getAbsolutePath());
							lastDir = fc.getLastSelectedFile().getParent();
							return;
						}
					}
				}).showDialog(FileChooser.Type.open);
			}
		};
		media.addMouseListener(addFile);
		texture.addMouseListener(addFile);
		sceneAdd.addMouseListener(new AddEmptySceneListener());
		sceneSelect.addMouseListener(new MouseAdapter() {
			// Kept apart from the add-file directory; it changes for any chosen file, even one
			// that then fails to load.
			String lastDir = new File(".").getAbsolutePath();
			
			@Override
			public void mouseClicked(MouseEvent e) {
				FileChooser fc = new FileChooser(FileChooser.DialogType.normal)
						.setCurrentDirectory(lastDir)
						.addChoosableFileFilter(new FileNameExtensionFilter("presenter scene (*.psc)", "psc"))
						.removeDefaultFileFilter();
				fc.setOnOpen(new Runnable() {
					@Override
					public void run() {
						File f = fc.getLastSelectedFile();
						if(f != null) {
							lastDir = f.getParent();
							try {
								// The path joins the scene list only if loading succeeds; on
								// failure the message is printed and the list is unchanged.
								Scene.load(f.getAbsolutePath());
								model_scenes.addElement(f.getAbsolutePath());
							} catch(Exception ex) {
								System.err.println("failed to load scene: " + ex.getMessage());
							}
						}
					}
				}).showDialog(FileChooser.Type.open);
			}
		});

		//the first scene created becomes current; a second one is created but not selected
		Scene s = new Scene();
		new Scene();
		Scene.setCurrent(s);

		Window3D.init();
		// Runs on the main thread, not the Swing event thread. DISPOSE_ON_CLOSE makes a closed
		// frame undisplayable, which ends the loop as does the 3D window closing.
		while(!Window3D.isClosing() && frame.isDisplayable()) {
			Window3D.render();
			Window3D.update();
		}
		// The phone server stops before the window is destroyed, and System.exit ends the program
		// even if Swing threads remain.
		Connection.killServer();
		Window3D.destroy();

		System.exit(0);
	}
	
	/**
	 * Replaces any existing copy with the resource of the same name at the classpath root. A
	 * missing resource gives a null stream, and Files.copy then throws NullPointerException, which
	 * ends startup.
	 */
	private static void copyNative(String folder, String name) throws IOException {
		File f = new File(folder, name);
		if(f.exists()) f.delete();
		try(InputStream in = PresenterBase.class.getResourceAsStream('/' + name)) {
			Files.copy(in, f.toPath());
			f.deleteOnExit();
		}
	}
}
