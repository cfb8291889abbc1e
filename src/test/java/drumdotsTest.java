/*
 * Tests a Processing sketch by starting it once for the whole class, fixing one Counter to each of
 * its samples and then posting key and mouse events through the sketch's own event path while
 * checking its fields and what sounded. Every test but the last shares the one sketch and counters
 * set up in start(), so state such as the picked note or the grid can carry over from one test to
 * the next.
 */
import static org.junit.Assert.*;

import ddf.minim.AudioListener;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class drumdotsTest {

  static drumdots sketch;
  static Counter[] counters;

  /**
   * Counts every buffer the sample delivers and every nonzero value in them, so a rise in sound
   * means the sample was audible.
   */
  static class Counter implements AudioListener {
    int buffers, sound;

    public void samples(float[] mix) {
      buffers++;
      for (float f : mix) if (f != 0) sound++;
    }

    /**
     * Only the left channel is counted for stereo buffers.
     */
    public void samples(float[] left, float[] right) {
      samples(left);
    }
  }

  // Starts a sketch as main() does, waits for setup() and stops the draw loop, so that events
  // posted from here are handled at once through Processing's own event path.
  static drumdots launch() throws Exception {
    drumdots s = new drumdots();
    PApplet.runSketch(new String[] { "drumdots" }, s);
    while (s.frameCount < 2) Thread.sleep(20);
    s.noLoop();
    Thread.sleep(200);
    return s;
  }

  static Counter[] listen(drumdots s) {
    Counter[] c = new Counter[s.sample.length];
    // Counter i listens to sample i, so counter indexes match note indexes.
    for (int i = 0; i < c.length; i++) s.sample[i].addListener(c[i] = new Counter());
    return c;
  }

  @BeforeClass
  public static void start() throws Exception {
    sketch = launch();
    counters = listen(sketch);
  }

  static void key(char c) {
    // Posts a key press whose key is c, with no native event, no modifiers and a key code of 0.
    sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, c, 0));
  }

  static void mouse(int action, int x, int y) {
    // Posts an event with the left button and a click count of 1.
    sketch.postEvent(new MouseEvent(null, 0, action, 0, x, y, PApplet.LEFT, 1));
  }

  // The samples that sounded within half a second from now.
  static boolean[] heard() throws Exception {
    int[] before = new int[14];
    for (int i = 0; i < 14; i++) before[i] = counters[i].sound;
    Thread.sleep(500);
    boolean[] result = new boolean[14];
    // A sample counts as heard only if its count of nonzero values grew while the test slept.
    for (int i = 0; i < 14; i++) result[i] = counters[i].sound != before[i];
    return result;
  }

  @Test
  public void startScreenUntilSpace() {
    for (int i = 0; i < 14; i++) assertNotNull(sketch.sample[i]);
    assertEquals(14, sketch.bugs.size());
    assertTrue(sketch.virgin);
    key('a');
    assertTrue(sketch.virgin);
    key(' ');
    assertFalse(sketch.virgin);
  }

  @Test
  public void keysPlayAndPickSamples() throws Exception {
    // Waits out whatever was already sounding and discards the result.
    heard();
    key('c');
    assertEquals(2, sketch.currentNote);
    boolean[] heard = heard();
    for (int i = 0; i < 14; i++) assertEquals(i == 2, heard[i]);
    key('N');
    assertEquals(13, sketch.currentNote);
    assertTrue(heard()[13]);
    key('z');
    key('1');
    assertEquals(13, sketch.currentNote);
    // 'z' and '1' leave the note unchanged, and nothing sounds in the half second after them.
    for (boolean h : heard()) assertFalse(h);
  }

  @Test
  public void mouseWritesTheGrid() {
    // With currentNote 4, a press is expected to write 5 into the cell and a second press to clear
    // it.
    sketch.currentNote = 4;
    mouse(MouseEvent.MOVE, 45, 79);
    assertEquals(2, sketch.currentX);
    assertEquals(3, sketch.currentY);
    mouse(MouseEvent.PRESS, 45, 79);
    assertEquals(5, sketch.grid[2][3]);
    mouse(MouseEvent.PRESS, 45, 79);
    assertEquals(0, sketch.grid[2][3]);
    mouse(MouseEvent.MOVE, 330, 10);
    mouse(MouseEvent.PRESS, 330, 10);
    for (int[] column : sketch.grid) for (int cell : column) assertEquals(0, cell);
  }

  @Test
  public void bugsBounceAndFollowTheMouse() {
    drumdots.Bug b = sketch.new Bug(sketch.sample[0]);
    // Each row gives x, y, xspeed and yspeed, with the bug already past one edge and moving
    // outward.
    float[][] walls = { { -30, 100, -3, 0 }, { 100, -30, 0, -3 }, { 350, 100, 3, 0 }, { 100, 350, 0, 3 } };
    for (float[] w : walls) {
      b.x = w[0]; b.y = w[1]; b.xspeed = w[2]; b.yspeed = w[3]; b.drawred = 0;
      b.move();
      assertEquals(-w[2], b.xspeed, 0);
      assertEquals(-w[3], b.yspeed, 0);
      assertEquals(10, b.drawred);
      // A second move must not flip the speed back while the bug is still outside.
      b.move();
      assertEquals(-w[2], b.xspeed, 0);
      assertEquals(-w[3], b.yspeed, 0);
    }

    mouse(MouseEvent.MOVE, 100, 100);
    // The mouse moves by (5, 3), and a bug under it is expected to take a tenth of that as its
    // speed.
    mouse(MouseEvent.MOVE, 105, 103);
    b.x = 105; b.y = 103; b.xspeed = 0; b.yspeed = 0; b.drawred = 0;
    b.move();
    assertEquals(10, b.drawred);
    assertEquals(0.5f, b.xspeed, 1e-6);
    assertEquals(0.3f, b.yspeed, 1e-6);
    b.drawred = 0;
    b.move();
    assertEquals(0, b.drawred);
    // Moving the bug away and then back under the mouse must flash it red again.
    b.x = 200;
    b.move();
    b.x = 105; b.y = 103;
    b.move();
    assertEquals(10, b.drawred);
  }

  @Test
  public void quitClosesTheSamples() throws Exception {
    drumdots s = launch();
    Counter[] c = listen(s);
    Thread.sleep(300);
    s.dispose();
    assertTrue(s.paused);
    Thread.sleep(200);
    int[] before = new int[c.length];
    for (int i = 0; i < c.length; i++) before[i] = c[i].buffers;
    Thread.sleep(100);
    for (int i = 0; i < c.length; i++) {
      // A count above zero proves audio had been flowing before dispose, and an unchanged count
      // shows it then stopped.
      assertTrue(before[i] > 0);
      assertEquals(before[i], c[i].buffers);
    }
  }
}
