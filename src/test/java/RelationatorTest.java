/*
 * Tests of the Relationator sketch. One running sketch is shared by every test, so a test that
 * needs a particular view presses that view's key first instead of relying on an earlier test. The
 * click and key helpers queue events with postEvent and then wait two frames, so the sketch has
 * handled the events before the assertions read its fields or pixels.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts the sketch once, as main does, under the X display that xvfb-run gives, and drives it
 * with the mouse and key events a user gives.
 */
public class RelationatorTest {

  /**
   * Shared by every test: selection, view mode and pan offsets carry over from one test to the
   * next.
   */
  static Relationator sketch;

  @BeforeClass
  public static void start() throws InterruptedException {
    sketch = new Relationator();
    // runSketch draws on the sketch's own thread, so waiting two frames ensures setup has run and
    // lis is filled.
    PApplet.runSketch(new String[] { "Relationator" }, sketch);
    frames(2);
  }

  /**
   * Polls every 5 ms until frameCount has advanced by n, and fails if drawing stalls for 10
   * seconds.
   */
  static void frames(int n) throws InterruptedException {
    int end = sketch.frameCount + n;
    long deadline = System.currentTimeMillis() + 10000;
    while (sketch.frameCount < end) {
      assertTrue("the sketch stopped drawing", System.currentTimeMillis() < deadline);
      Thread.sleep(5);
    }
  }

  /**
   * Sends a left-button press and then a release at the rounded point.
   */
  static void click(float x, float y) throws InterruptedException {
    for (int action : new int[] { MouseEvent.PRESS, MouseEvent.RELEASE }) {
      sketch.postEvent(new MouseEvent(null, 0, action, 0, Math.round(x), Math.round(y), PApplet.LEFT, 1));
    }
    frames(2);
  }

  static void key(int action, char k) throws InterruptedException {
    // The key code is the upper-case character, which for letters and digits matches the code a
    // real keyboard sends.
    sketch.postEvent(new KeyEvent(null, 0, action, 0, k, Character.toUpperCase(k)));
    frames(2);
  }

  /** Blue channel of a point inside game i's circle in the grid, above its name. */
  static int shade(int i) {
    Relationator.Game g = sketch.lis.get(i);
    // The point s * 3 above the centre lies inside the circle, whose radius is s * 3.5. Pan
    // offsets convert grid coordinates to screen coordinates, and & 0xFF keeps the blue byte of
    // the ARGB pixel.
    return sketch.get(g.px + sketch.gx, g.py + sketch.gy - g.s * 3) & 0xFF;
  }

  @Test
  public void startReadsEveryRecordAndLaysThemOutThreeToARow() {
    assertEquals(700, sketch.width);
    assertEquals(700, sketch.height);
    assertEquals(6, sketch.lis.size());
    Relationator.Game last = sketch.lis.get(5);
    assertEquals("Portal", last.name);
    assertEquals(Arrays.asList("Puzzle", "Physics"), last.systems);
    assertEquals(Arrays.asList("Story", "Humor", "Puzzle"), last.traits);
    // Columns step by 200 from 175, three to a row, so game 3 wraps to the second row at (175,
    // 375).
    int[][] expected = { { 175, 175 }, { 375, 175 }, { 575, 175 }, { 175, 375 } };
    for (int i = 0; i < expected.length; ++i) {
      assertEquals(expected[i][0], sketch.lis.get(i).px);
      assertEquals(expected[i][1], sketch.lis.get(i).py);
    }
  }

  @Test
  public void similarityWeighsEachMatchByTheLargerList() {
    Relationator.Game hollow = sketch.lis.get(0), silk = sketch.lis.get(1), portal = sketch.lis.get(5);
    assertEquals(1, sketch.IN.compareGames(hollow, hollow), 1e-6);
    // All fixed fields and traits; 3 of Silksong's 4 systems.
    assertEquals(.45 + .05 * 3 / 4 + .5, sketch.IN.compareGames(hollow, silk), 1e-6);
    // Portal shares no field, system or trait with Hollow Knight.
    assertEquals(0, sketch.IN.compareGames(hollow, portal), 1e-6);
    // Celeste: view, setting, 1 of 3 systems, 1 of 4 traits; here the first game's lists are larger.
    assertEquals(.35 + .05 / 3 + .5 / 4, sketch.IN.compareGames(hollow, sketch.lis.get(2)), 1e-6);
    // Fixed fields weigh .45 in total, systems .05 and traits .5. A game with empty lists scores
    // only .45 against itself, not 1.
    Relationator.Game bare = sketch.new Game("Bare", "D", "V", "L", "S");
    assertEquals(.45, sketch.IN.compareGames(bare, bare), 1e-6);
  }

  @Test
  public void gridClickSelectsAGameAndScoresTheOthersAgainstIt() throws InterruptedException {
    // '1' selects the grid view.
    key(KeyEvent.PRESS, '1');
    Relationator.Game silk = sketch.lis.get(1);
    // Game positions are in grid coordinates, so the pan offset is added to reach the screen
    // point.
    click(silk.px + sketch.gx, silk.py + sketch.gy);
    for (int j = 0; j < sketch.lis.size(); ++j) {
      Relationator.Game g = sketch.lis.get(j);
      assertEquals(j == 1, g.selected);
      // Every game, including the selected one, stores its score against the selection in cSim.
      assertEquals(sketch.IN.compareGames(silk, g), g.cSim, 1e-6);
      assertEquals(j == 1 ? 100 : 255, shade(j));
    }

    // Just outside Silksong's circle, whose diameter is s * 7.
    click(silk.px + sketch.gx + silk.s * 4, silk.py + sketch.gy);
    // A click on empty space clears the selection.
    for (Relationator.Game g : sketch.lis) assertFalse(g.selected);
    assertEquals(255, shade(1));
  }

  @Test
  public void radialViewCentresTheSelectedGame() throws InterruptedException {
    key(KeyEvent.PRESS, '1');
    click(sketch.gx + 75, sketch.gy + 75);
    // '2' selects the radial view, which puts the selected game at the window centre.
    key(KeyEvent.PRESS, '2');
    Relationator.Game first = sketch.lis.get(0);
    assertTrue(first.selected);
    assertEquals(350, first.bx, 1e-3);
    assertEquals(350, first.by, 1e-3);
    int n = sketch.lis.size();
    for (int k = 1; k < n; ++k) {
      Relationator.Game g = sketch.lis.get(k);
      // Distance is 350 * (1 - score). For example, Portal (k = 5, score 0) sits at 300 degrees,
      // at (525, about 46.9).
      double away = 350 * (1 - sketch.IN.compareGames(first, g)), angle = Math.toRadians(k * 360.0 / n);
      assertEquals(350 + away * Math.cos(angle), g.bx, 1e-2);
      assertEquals(350 + away * Math.sin(angle), g.by, 1e-2);
    }

    Relationator.Game portal = sketch.lis.get(5);
    click(portal.bx + sketch.gx + portal.s * 4, portal.by + sketch.gy);
    assertFalse(portal.selected);
    // Clicking another game moves the selection to it, and the layout re-centres on that game.
    click(portal.bx + sketch.gx, portal.by + sketch.gy);
    assertTrue(portal.selected);
    assertFalse(first.selected);
    assertEquals(350, portal.bx, 1e-3);
    assertEquals(350, portal.by, 1e-3);
  }

  @Test
  public void heldKeysPanAtFullSpeedThenGlideToAStop() throws InterruptedException {
    char[] keys = { 'd', 'a', 'w', 's' };
    // Each key sets full speed, 10, in its own direction on its axis.
    int[] speeds = { -10, 10, 10, -10 };
    for (int i = 0; i < keys.length; ++i) {
      boolean across = i < 2;
      key(KeyEvent.PRESS, keys[i]);
      assertEquals(speeds[i], across ? sketch.gax : sketch.gay);
      int before = across ? sketch.gx : sketch.gy;
      frames(2);
      assertEquals(Math.signum(speeds[i]), Math.signum((across ? sketch.gx : sketch.gy) - before), 0);
      key(KeyEvent.RELEASE, keys[i]);
    }
    // Release starts the glide; allow up to 30 frames for both velocities to reach zero.
    for (int i = 0; i < 30 && (sketch.gax != 0 || sketch.gay != 0); ++i) frames(1);
    int gx = sketch.gx, gy = sketch.gy;
    frames(2);
    assertEquals(0, sketch.gax);
    assertEquals(0, sketch.gay);
    assertEquals(gx, sketch.gx);
    assertEquals(gy, sketch.gy);
  }

  @Test
  public void glideSlowsByOnePixelEachFrame() {
    // This sketch is never run, so handleVelocity is called directly without frames.
    Relationator still = new Relationator();
    still.isA = true;
    still.handleVelocity();
    still.isA = false;
    // With no key held, each call lowers gax by one and then moves by it. After the first step of
    // 10, the next steps are 9 down to 0, which sum to 45.
    for (int v = 9; v >= 0; --v) {
      still.handleVelocity();
      assertEquals(v, still.gax);
    }
    assertEquals(10 + 45, still.gx);
  }

  @Test
  public void printDataPrintsTheNameThenTheTraits() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The output is restored in finally, so later tests print to the console even if printData
    // throws.
    System.setOut(new PrintStream(printed, true));
    try {
      sketch.lis.get(5).printData();
    } finally {
      System.setOut(out);
    }
    // The name is printed on its own line, then each trait followed by a space, with no final line
    // break.
    assertEquals("Portal" + System.lineSeparator() + "Story Humor Puzzle ", printed.toString());
  }
}
