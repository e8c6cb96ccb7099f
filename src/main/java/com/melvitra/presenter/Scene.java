/*
 * Scene keeps a static registry from .psc path to Scene, plus the current scene, the next scene
 * and the GL objects for a cross-fade between them. load parses "keyword argument" lines into a
 * new Scene and registers it. setCurrent pauses the outgoing scene's players and plays the
 * incoming scene's. transition builds two framebuffers and a blend shader once, and renderScene
 * then draws both scenes into them and mixes them until the set duration passes, when next becomes
 * current. Instance methods edit parallel lists of media, textures, paths and rectangles, autosave
 * in the same line format load reads, and queue GL work through Window3D.
 */
package com.melvitra.presenter;

import com.melvitra.Util.Texture;
import com.melvitra.funtasee.ui.FileChooser;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.filechooser.FileNameExtensionFilter;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.ARBFragmentShader;
import org.lwjgl.opengl.ARBShaderObjects;
import org.lwjgl.opengl.ARBVertexShader;
import org.lwjgl.opengl.EXTFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;

import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;

/**<pre>
 * Default Scene Fragment shader:<br>
 * uniform sampler2D tex_cur;<br>
 * uniform sampler2D tex_nxt;<br>
 * uniform float time;<br>
 * void main()<br>
 * {<br>
 *     	vec4 t0 = texture2D(tex_cur, gl_TexCoord[0].st);<br>
 *     	vec4 t1 = texture2D(tex_nxt, gl_TexCoord[0].st);<br>
 *     	gl_FragColor = mix(t0, t1, time);<br>
 * }<br>
 * </pre>
 */
public class Scene {
	/**
	 * Maps each scene's file path to its Scene; save finds a scene's own path by searching this
	 * map for the instance.
	 */
	private static final HashMap<String, Scene> scenes = new HashMap<String, Scene>();
	
	/**
	 * GL names created by transition; zero means not yet created, which both dispose and
	 * transition check.
	 */
	private static int program, frag, vert, fbo_cur, fbo_nxt, tex_cur, tex_nxt;
	/**
	 * time counts up from zero while a transition runs and max is its length; both start at 0, so
	 * renderScene draws plainly until transition sets max.
	 */
	private static float time, max;
	private static Scene current, next;
	
	/**
	 * Deletes only objects that exist and zeroes the framebuffer and texture names, so the next
	 * transition builds them again.
	 */
	public static void dispose() {
		if(fbo_cur != 0) {
			EXTFramebufferObject.glDeleteFramebuffersEXT(fbo_cur);
			fbo_cur = 0;
		}
		if(fbo_nxt != 0) {
			EXTFramebufferObject.glDeleteFramebuffersEXT(fbo_nxt);
			fbo_nxt = 0;
		}
		// frag alone decides whether all three shader objects are deleted.
		if(frag != 0) {
			ARBShaderObjects.glDeleteObjectARB(frag);
			ARBShaderObjects.glDeleteObjectARB(vert);
			ARBShaderObjects.glDeleteObjectARB(program);
		}
		if(tex_cur != 0) {
			GL11.glDeleteTextures(tex_cur);
			tex_cur = 0;
		}
		if(tex_nxt != 0) {
			GL11.glDeleteTextures(tex_nxt);
			tex_nxt = 0;
		}
	}
	
	/**
	 * Each line is a keyword, one space, then its argument; keywords match regardless of case and
	 * unknown ones are skipped. Media and texture files are queued for loading, while their
	 * rectangles are added at once, so the nth media_rect line pairs with the nth media line.
	 * Example: "texture_rect 0.1 0.2 0.5 0.5" places a texture at 10% of the width and 20% of the
	 * height, covering half of each.
	 */
	public static void load(String file) throws IOException {
		try(BufferedReader br = new BufferedReader(new FileReader(file))) {
			String line;
			int index;
			String[] ps;
			Scene s = new Scene();
			while((line = br.readLine()) != null) {
				// index keeps the first space's position, so the argument starts at index+1.
				switch(line.substring(0, index = line.indexOf(' ')).toLowerCase()) {
				case "media": s.nas_addMedia(new File(line.substring(index+1)), Window3D.width_init, Window3D.height_init); break;
				// Four floats in the order x y width height, as fractions of the output size.
				case "media_rect": ps = line.substring(index+1).split(" "); s.rect_medias.add(new Rectangle2D.Float(Float.parseFloat(ps[0]), Float.parseFloat(ps[1]), Float.parseFloat(ps[2]), Float.parseFloat(ps[3]))); break;
				case "texture": s.nas_addTexture(new File(line.substring(index+1))); break;
				case "texture_rect": ps = line.substring(index+1).split(" "); s.rect_textures.add(new Rectangle2D.Float(Float.parseFloat(ps[0]), Float.parseFloat(ps[1]), Float.parseFloat(ps[2]), Float.parseFloat(ps[3]))); break;
				}
			}
			// Registered under the path string as given, and save writes back to that same key.
			addScene(file, s);
		}
	}
	
	public static void addScene(String file, Scene scene) {
		scenes.put(file, scene);
	}
	
	public static void remove(String file) {
		scenes.remove(file);
	}
	
	/**
	 * Pauses the outgoing scene's players and stores the new scene. The finally block then starts
	 * the new scene's players before the caller receives the scene.
	 */
	public static Scene setCurrent(String file) {
		if(current != null) {
			for(MediaTexture t : current.media) {
				t.getPlayer().pause();
			}
		}
		try {
			return current = scenes.get(file);
		}
		finally {
			for(MediaTexture t : current.media) {
				t.getPlayer().play();
			}
		}
	}
	
	/**
	 * Same switch as the path version; renderScene calls this one when a transition ends.
	 */
	public static void setCurrent(Scene s) {
		if(current != null) {
			for(MediaTexture t : current.media) {
				t.getPlayer().pause();
			}
		}
		try {
			current = s;
		}
		finally {
			for(MediaTexture t : current.media) {
				t.getPlayer().play();
			}
		}
	}
	
	/**
	 * Called once per frame. During a transition it renders each scene into its framebuffer, then
	 * covers the window with a quad that the shader blends using time/max as the weight. For
	 * example, max 2 and time 0.5 give 0.25, a quarter of the next scene. Otherwise only the
	 * current scene is drawn.
	 */
	public static void renderScene(int width, int height, float elapsed) {
		if(time < max) {
			EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, fbo_cur);
			current.render(width, height);
			EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, fbo_nxt);
			next.render(width, height);
			// Binding framebuffer 0 sends drawing back to the window before the blended quad.
			EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
			
			ARBShaderObjects.glUseProgramObjectARB(program);
			// The uniform location is looked up by name on every frame.
			ARBShaderObjects.glUniform1fARB(ARBShaderObjects.glGetUniformLocationARB(program, "time"), time / max);
	
			// Units 0 and 1 match the sampler values set in transition, and unit 0 is left active
			// for later drawing.
			GL13.glActiveTexture(GL13.GL_TEXTURE0);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex_cur);
			GL13.glActiveTexture(GL13.GL_TEXTURE1);
			GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex_nxt);
			GL13.glActiveTexture(GL13.GL_TEXTURE0);
			
			// the framebuffer textures hold the scene's bottom row first
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glTexCoord2f(0, 1);
				GL11.glVertex2f(0, 0);
				
				GL11.glTexCoord2f(1, 1);
				GL11.glVertex2f(width, 0);
				
				GL11.glTexCoord2f(1, 0);
				GL11.glVertex2f(width, height);
				
				GL11.glTexCoord2f(0, 0);
				GL11.glVertex2f(0, height);
			GL11.glEnd();
			
			ARBShaderObjects.glUseProgramObjectARB(0);
			// time grows by elapsed/1000 each frame, so with elapsed in milliseconds max is in
			// seconds. Once time reaches max, next becomes current and its players start.
			if((time += elapsed / 1000F) >= max) setCurrent(next);
		}
		else current.render(width, height);
	}
	
	/**
	 * The cur_ methods forward to whichever scene is current when they are called.
	 */
	public static void cur_save() {
		current.save();
	}
	
	public static void cur_addMedia(File f, int width, int height) {
		current.addMedia(f, width, height);
	}
	
	public static DirectMediaPlayer cur_getMedia(int index) {
		return current.getMedia(index);
	}
	
	public static Rectangle2D.Float cur_getMediaRect(int index) {
		return current.getMediaRect(index);
	}
	
	public static void cur_stopMedia(int index) {
		current.stopMedia(index);
	}
	public static void cur_removeMedia(int index) {
		current.removeMedia(index);
	}
	
	public static void cur_addTexture(File f) {
		current.addTexture(f);
	}
	
	public static void cur_setTextureRect(int index, Rectangle2D.Float rect) {
		current.setTextureRect(index, rect);
	}
	
	public static Rectangle2D.Float cur_getTextureRect(int index) {
		return current.getTextureRect(index);
	}
	
	public static void cur_removeTexture(int index) {
		current.removeTexture(index);
	}
	
	/**
	 * mix with weight 0 gives tex_cur only, weight 1 gives tex_nxt only, and values between blend
	 * linearly.
	 */
	public static String fragmentString = "uniform sampler2D tex_cur;\n"
			+ "uniform sampler2D tex_nxt;\n"
			+ "uniform float time;\n"
			+ "void main()\n"
			+ "{\n"
			+ "	vec4 t0 = texture2D(tex_cur, gl_TexCoord[0].st);\n"
			+ "	vec4 t1 = texture2D(tex_nxt, gl_TexCoord[0].st);\n"
			+ "	gl_FragColor = mix(t0, t1, time);\n"
			+ "}";

	/**<pre>
	 * void main()<br>
	 * {<br>
	 * 	gl_Position = ftransform();<br>
	 * 	gl_TexCoord[0] = gl_MultiTexCoord0;<br>
	 * }<br>
	 * </pre>
	 */
	public static String vertexString = "void main()\n"
			+ "{\n"
			+ "	gl_Position = ftransform();\n"
			+ "	gl_TexCoord[0] = gl_MultiTexCoord0;\n"
			+ "}";
	
	/**
	 * Reads a shader or program info log, sized by its reported length, for the exception message.
	 */
	private static String log(int glId) {
		return ARBShaderObjects.glGetInfoLogARB(glId, ARBShaderObjects.glGetObjectParameteriARB(glId, ARBShaderObjects.GL_OBJECT_INFO_LOG_LENGTH_ARB));
	}
	
	/**
	 * Loaded textures, index-aligned with the textures path list and rect_textures; render pairs
	 * them in order.
	 */
	private final ArrayList<Texture> texture = new ArrayList<Texture>();
	
	/**
	 * Players, index-aligned with the medias path list and rect_medias.
	 */
	private final ArrayList<MediaTexture> media = new ArrayList<MediaTexture>();
	public final ArrayList<Rectangle2D.Float> rect_medias = new ArrayList<Rectangle2D.Float>();
	public final ArrayList<Rectangle2D.Float> rect_textures = new ArrayList<Rectangle2D.Float>();
	
	public final ArrayList<String> medias = new ArrayList<String>();
	public final ArrayList<String> textures = new ArrayList<String>();

	/**
	 * A registered scene is written to its path: each media line followed by its media_rect, then
	 * each texture line with its texture_rect. An unregistered scene opens a dialog instead; its
	 * callback registers the scene under the chosen path and calls save again, which then takes
	 * the first branch.
	 */
	public void save() {
		if(scenes.containsValue(this)) {
			String path = null;
			// The map is keyed by path, so the entries are scanned to find this instance.
			Iterator<Map.Entry<String, Scene>> it = scenes.entrySet().iterator();
			Map.Entry<String, Scene> e;
			while(it.hasNext()) {
				if(this == (e = it.next()).getValue()) {
					path = e.getKey();
					break;
				}
			}
			try(FileOutputStream fos = new FileOutputStream(path)) {
				Rectangle2D.Float rect;
				for(int i = 0; i<medias.size(); i++) {
					fos.write(("media "+medias.get(i)+'\n').getBytes());
					rect = getMediaRect(i);
					fos.write(("media_rect "+rect.x+' '+rect.y+' '+rect.width+' '+rect.height+'\n').getBytes());
				}
				for(int i = 0; i<textures.size(); i++) {
					fos.write(("texture "+textures.get(i)+'\n').getBytes());
					rect = getTextureRect(i);
					fos.write(("texture_rect "+rect.x+' '+rect.y+' '+rect.width+' '+rect.height+'\n').getBytes());
				}
			} catch (IOException e1) {
				// A failed write deletes the partly written file.
				new File(path).delete();
				System.err.println("failed to save scene: "+e1.getMessage());
			}
		}
		else {
			final FileChooser fc = new FileChooser(FileChooser.DialogType.normal)
				.addChoosableFileFilter(new FileNameExtensionFilter("presenter scene (*.psc)", "psc"))
				.removeDefaultFileFilter();
			fc.setOnSave(new Runnable() {
				@Override
				public void run() {
					if(fc.getLastSelectedFile() != null) {
						// Appends .psc when it is missing, so "show" becomes "show.psc".
						String path = fc.getLastSelectedFile().getName().endsWith(".psc") ? fc.getLastSelectedFile().getAbsolutePath() : fc.getLastSelectedFile().getAbsolutePath() + ".psc";
						scenes.put(path, Scene.this);
						PresenterBase.onSave(path);
						save();
					}
				}
			}).showDialog(FileChooser.Type.save);
		}
			
	}
	
	/**
	 * Used only by load. Unlike addMedia it adds no rectangle, because media_rect lines supply
	 * them, and it does not autosave. The one-shot listener pauses the player as soon as it
	 * reports playing and then removes itself.
	 */
	private void nas_addMedia(final File f, final int width, final int height) {
		// The lists change when Window3D runs the queued task, not when this method returns.
		Window3D.queue(new Runnable() {
			@Override
			public void run() {
				if(f.exists()) {
					MediaTexture t = ResourceManager.obtainMediaTexture(width, height);
					media.add(t);
					medias.add(f.getAbsolutePath());
					t.play(f.getAbsolutePath());
					t.getPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
						@Override
						public void playing(MediaPlayer p) {
							p.pause();
							p.removeMediaPlayerEventListener(this);
						}
					});
				}
				else {
					System.err.println("File \""+f.getAbsolutePath()+"\" doesn't exist!");
				}
			}
		});
	}
	
	/**
	 * Adds the player, its path and a full-output rectangle (0,0,1,1), then autosaves; playback is
	 * not paused.
	 */
	public void addMedia(final File f, final int width, final int height) {
		Window3D.queue(new Runnable() {
			@Override
			public void run() {
				if(f.exists()) {
					MediaTexture t = ResourceManager.obtainMediaTexture(width, height);
					media.add(t);
					medias.add(f.getAbsolutePath());
					rect_medias.add(new Rectangle2D.Float(0, 0, 1, 1));
					t.play(f.getAbsolutePath());
					autosave();
				}
				else {
					System.err.println("File \""+f.getAbsolutePath()+"\" doesn't exist!");
				}
			}
		});
	}
	
	public DirectMediaPlayer getMedia(int index) {
		return media.get(index).getPlayer();
	}
	
	public Rectangle2D.Float getMediaRect(int index) {
		return rect_medias.get(index);
	}
	
	public void stopMedia(int index) {
		media.get(index).stop();
	}
	/**
	 * Removes the same index from all three lists so they stay aligned.
	 */
	public void removeMedia(int index) {
		media.remove(index);
		medias.remove(index);
		rect_medias.remove(index);
		autosave();
	}
	
	/**
	 * Used only by load: adds no rectangle, since texture_rect lines supply them, and does not
	 * autosave.
	 */
	private void nas_addTexture(final File f) {
		Window3D.queue(new Runnable() {
			@Override
			public void run() {
				// Holding the lock on texture makes the texture and path lists change together.
				synchronized(texture) {
					texture.add(ResourceManager.getTexture(f));
					textures.add(f.getAbsolutePath());
				}
			}
		});
	}
	
	public void addTexture(final File f) {
		Window3D.queue(new Runnable() {
			@Override
			public void run() {
				synchronized(texture) {
					texture.add(ResourceManager.getTexture(f));
					textures.add(f.getAbsolutePath());
					rect_textures.add(new Rectangle2D.Float(0, 0, 1, 1));
					autosave();
				}
			}
		});
	}
	
	/**
	 * Stores the given object itself; getTextureRect hands out copies, so a caller must set an
	 * edited rectangle back.
	 */
	public void setTextureRect(int index, Rectangle2D.Float rect) {
		rect_textures.set(index, rect);
		autosave();
	}
	
	public Rectangle2D.Float getTextureRect(int index) {
		// Returns a clone, so editing the result leaves the scene unchanged.
		return (Rectangle2D.Float)rect_textures.get(index).clone();
	}
	
	/**
	 * Removes the same index from all three lists, keeping render's pairing of textures and
	 * rectangles aligned.
	 */
	public void removeTexture(int index) {
		texture.remove(index);
		textures.remove(index);
		rect_textures.remove(index);
		autosave();
	}
	
	/**
	 * On first use it builds two framebuffers with width-by-height RGBA textures, compiles and
	 * links the blend shader, and points its samplers at units 0 and 1. Later calls reuse these
	 * objects at their first size. Any failure prints the error, frees what exists through dispose
	 * and returns without starting a transition. It reads no instance state, and renderScene fades
	 * from current to the given scene.
	 */
	public void transition(int width, int height, Scene to, float duration) {
		if(fbo_cur == 0) {
			try {
				fbo_cur = EXTFramebufferObject.glGenFramebuffersEXT();
				tex_cur = GL11.glGenTextures();
				
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, fbo_cur);
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex_cur);
				
				GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
				// Null data reserves storage without uploading pixels; renderScene draws the scene
				// into it.
				GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_INT, (ByteBuffer)null);
				EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT,
						GL11.GL_TEXTURE_2D, tex_cur, 0);
				
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
	
				if(EXTFramebufferObject.glCheckFramebufferStatusEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT) != EXTFramebufferObject.GL_FRAMEBUFFER_COMPLETE_EXT) {
					throw new LWJGLException("failed to setup framebuffer");
				}
				
				
				fbo_nxt = EXTFramebufferObject.glGenFramebuffersEXT();
				tex_nxt = GL11.glGenTextures();
				
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, fbo_nxt);
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex_nxt);
				
				GL11.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
				GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_INT, (ByteBuffer)null);
				EXTFramebufferObject.glFramebufferTexture2DEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, EXTFramebufferObject.GL_COLOR_ATTACHMENT0_EXT,
						GL11.GL_TEXTURE_2D, tex_nxt, 0);
				
				EXTFramebufferObject.glBindFramebufferEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT, 0);
	
				if(EXTFramebufferObject.glCheckFramebufferStatusEXT(EXTFramebufferObject.GL_FRAMEBUFFER_EXT) != EXTFramebufferObject.GL_FRAMEBUFFER_COMPLETE_EXT) {
					throw new LWJGLException("failed to setup framebuffer");
				}
				
				// Load Shaders into memory (GPU)
				frag = ARBShaderObjects.glCreateShaderObjectARB(ARBFragmentShader.GL_FRAGMENT_SHADER_ARB);
				ARBShaderObjects.glShaderSourceARB(frag, fragmentString);
				ARBShaderObjects.glCompileShaderARB(frag);
				if(ARBShaderObjects.glGetObjectParameteriARB(frag, ARBShaderObjects.GL_OBJECT_COMPILE_STATUS_ARB) == GL11.GL_FALSE) {
					throw new LWJGLException("shader failed to compile: "+log(frag));
				}
				
				vert = ARBShaderObjects.glCreateShaderObjectARB(ARBVertexShader.GL_VERTEX_SHADER_ARB);
				ARBShaderObjects.glShaderSourceARB(vert, vertexString);
				ARBShaderObjects.glCompileShaderARB(vert);
				if(ARBShaderObjects.glGetObjectParameteriARB(vert, ARBShaderObjects.GL_OBJECT_COMPILE_STATUS_ARB) == GL11.GL_FALSE) {
					throw new LWJGLException("shader failed to compile: "+log(vert));
				}
				
				// Load Program
				program = ARBShaderObjects.glCreateProgramObjectARB();
				if(program == 0) {
					throw new LWJGLException("failed to create program");
				}
				
				ARBShaderObjects.glAttachObjectARB(program, frag);
				ARBShaderObjects.glAttachObjectARB(program, vert);
				
				ARBShaderObjects.glLinkProgramARB(program);
				if(ARBShaderObjects.glGetObjectParameteriARB(program, ARBShaderObjects.GL_OBJECT_LINK_STATUS_ARB) == GL11.GL_FALSE) {
					throw new LWJGLException("failed to link program: "+log(program));
				}

				ARBShaderObjects.glValidateProgramARB(program);
				if(ARBShaderObjects.glGetObjectParameteriARB(program, ARBShaderObjects.GL_OBJECT_VALIDATE_STATUS_ARB) == GL11.GL_FALSE) {
					throw new LWJGLException("failed to validate program: "+log(program));
				}
				
				// Sampler uniforms can only be set while the program is in use; the values 0 and 1
				// are the texture units renderScene binds.
				ARBShaderObjects.glUseProgramObjectARB(program);
				ARBShaderObjects.glUniform1iARB(ARBShaderObjects.glGetUniformLocationARB(program, "tex_cur"), 0);
				ARBShaderObjects.glUniform1iARB(ARBShaderObjects.glGetUniformLocationARB(program, "tex_nxt"), 1);
				ARBShaderObjects.glUseProgramObjectARB(0);
			} catch(LWJGLException e) {
				e.printStackTrace();
				dispose();
				return;
			}
		}
		time = 0;
		max = duration;
		next = to;
	}
	
	/**
	 * Clears the buffer, draws every video over the whole output, then draws each texture in its
	 * rectangle scaled to the output. For example, rect (0.5, 0, 0.5, 0.5) at 800x600 spans x 400
	 * to 800 and y 0 to 300.
	 */
	public void render(int width, int height) {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
		for(MediaTexture t : media) {
			t.render(0, 0, width, height);
		}
		
		Iterator<Rectangle2D.Float> r = rect_textures.iterator();
		Iterator<Texture> t = texture.iterator();
		Texture tex;
		// Walks textures and rectangles together, so each texture needs a rectangle at the same
		// index.
		while(t.hasNext()) {
			tex = t.next();
			tex.bind();
			Rectangle2D.Float rect = r.next();
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glTexCoord2f(0, 0);
				GL11.glVertex2f(rect.x*width, rect.y*height);
				
				GL11.glTexCoord2f(1, 0);
				GL11.glVertex2f(rect.x*width + rect.width*width, rect.y*height);
				
				GL11.glTexCoord2f(1, 1);
				GL11.glVertex2f(rect.x*width + rect.width*width, rect.y*height + rect.height*height);
				
				GL11.glTexCoord2f(0, 1);
				GL11.glVertex2f(rect.x*width, rect.y*height + rect.height*height);
			GL11.glEnd();
		}
	}
	
	/**
	 * Saves only when PresenterBase.autosave() returns true.
	 */
	private void autosave() {
		if(PresenterBase.autosave()) {
			save();
		}
	}
}
