/*
 * Replacement for the Processing Sound library's processing.sound.SoundFile,
 * which no registry serves. Written from SMETER_BIRD_50's calls: play() reads
 * the file through the sketch, decodes the MP3 with jlayer and plays it through
 * Java Sound on a thread of its own.
 */
package processing.sound;

import java.io.InputStream;

import javazoom.jl.player.Player;
import processing.core.PApplet;

public class SoundFile {
  PApplet parent;
  String path;

  public SoundFile(PApplet parent, String path) {
    this.parent = parent;
    this.path = path;
  }

  public void play() {
    new Thread(() -> {
      try (InputStream in = parent.createInput(path)) {
        new Player(in).play();
      } catch (Exception e) {
        System.err.println("SoundFile: can't play " + path + ": " + e);
      }
    }, "SoundFile").start();
  }
}
