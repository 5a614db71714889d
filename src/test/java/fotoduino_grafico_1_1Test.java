/*
 * Runs the sketch in a real window against a Python board stub that reads the sketch's serial
 * port, takes readings on stdin and echoes each code the sketch sends as one integer per output
 * line. Every test then drives one shared sketch by posting mouse presses and feeding readings,
 * and checks its fields and screen pixels. Because the sketch is shared, plot position and scale
 * carry over between tests, so tests that depend on the scale click Reset first, and tests that
 * change it restore it.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

// Runs the real sketch under Xvfb against stubs/board.py, as its main() and the README start it.
public class fotoduino_grafico_1_1Test {

  static Process board;
  static PrintStream readings;
  static final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
  static String port;
  static fotoduino_grafico_1_1 sketch;

  @BeforeClass
  public static void start() throws Exception {
    port = Files.createTempDirectory("board").resolve("port").toString();
    board = new ProcessBuilder("python3", "stubs/board.py", port).redirectErrorStream(true).start();
    readings = new PrintStream(board.getOutputStream(), true);
    BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()));
    // The stub's first output line must announce the port; every later line is treated as a code.
    assertEquals("port " + port, out.readLine());
    Thread codeReader = new Thread(() -> {
      try {
        // The loop stops when the stub's output closes; codes queue up until a test polls them.
        for (String line; (line = out.readLine()) != null; ) codes.add(Integer.parseInt(line));
      } catch (IOException e) { }
    });
    // As a daemon, the reader thread cannot keep the JVM alive after the tests finish.
    codeReader.setDaemon(true);
    codeReader.start();
    sketch = new fotoduino_grafico_1_1();
    // The port path goes to the sketch as its argument, just as main() receives it.
    PApplet.runSketch(new String[] { "fotoduino_grafico_1_1", port }, sketch);
    // Waits until a few frames have been drawn, so the panel exists before any test reads pixels.
    waitFor(() -> sketch.frameCount > 2);
  }

  @AfterClass
  public static void stop() {
    board.destroy();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Each wait gives up after 20 seconds and fails the test.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(10);
    }
  }

  // Lets the sketch finish the frame that handles what was posted or sent before.
  static void settle() throws InterruptedException {
    int frame = sketch.frameCount;
    // Waiting two frames, not one, makes sure a whole frame has run after the call.
    waitFor(() -> sketch.frameCount > frame + 1);
  }

  static void click(int x, int y) throws InterruptedException {
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.PRESS, 0, x, y, PConstants.LEFT, 1));
    settle();
  }

  static void read(int value) throws InterruptedException {
    int x = sketch.xPos;
    readings.println(value);
    // Each reading moves xPos, so a change in xPos shows that the sketch has consumed the value.
    waitFor(() -> sketch.xPos != x);
  }

  static int pixel(int x, int y) {
    // Drops the alpha byte so pixels can be compared as RGB.
    return sketch.get(x, y) & 0xFFFFFF;
  }

  /**
   * Both ranges are inclusive; 0xF0F0F0 is the empty plot background.
   */
  static boolean blank(int x0, int x1, int y0, int y1) {
    for (int x = x0; x <= x1; x++)
      for (int y = y0; y <= y1; y++)
        if (pixel(x, y) != 0xF0F0F0) return false;
    return true;
  }

  @Test
  public void startsOnTheGivenPortAndDrawsThePanel() {
    assertEquals(port, sketch.myPort.port.getPortName());
    int red = pixel(35, 125);                            // red lamp's button, off
    // Green and blue are zero and red is below 128: a dim red while off.
    assertEquals(0, red & 0xFFFF);
    assertTrue(red >> 16 > 0 && red >> 16 < 128);
    assertEquals(0x000000, pixel(15, 400));              // left axis
  }

  @Test
  public void plotsEachReadingAsTheNextSegment() throws Exception {
    click(490, 245);                                     // Reset: 0..3222
    click(350, 226);                                     // APAGAR
    read(0);
    // With the scale 0..3222, a reading of 0 lands 580 pixels above he, and a reading of 3222
    // lands 300 pixels above it.
    assertEquals(580, sketch.he - sketch.inByte, 0.001);
    read(3222);
    assertEquals(300, sketch.he - sketch.inByte, 0.001);
    assertEquals(3222, sketch.coord, 0.001);
    // After clearing, xPos starts at 20, and each reading adds one, so two readings give 22.
    assertEquals(22, sketch.xPos);
    settle();
    int p = pixel(21, 370), q = pixel(22, 370);          // the blue rise from x 21 to 22
    // Blue exceeds red at either end of the segment.
    assertTrue(p >> 16 < (p & 0xFF) || q >> 16 < (q & 0xFF));
  }

  @Test
  public void wipesThePlotAtTheRightEdgeAndStartsAgainAtX20() throws Exception {
    click(490, 245);
    click(350, 226);
    read(2400);
    settle();
    assertFalse(blank(20, 25, 301, 439));
    // Puts xPos next to the right edge so that two readings cause a wrap: 559 becomes 560, then 20
    // with a cleared plot.
    sketch.xPos = 559;
    read(2400);
    assertEquals(560, sketch.xPos);
    read(2400);
    assertEquals(20, sketch.xPos);
    settle();
    assertTrue(blank(20, 25, 301, 439));
  }

  @Test
  public void lampsSendTheirCodesAndShowTheirState() throws Exception {
    for (int lamp = 1; lamp <= 6; lamp++) {
      // Lamp columns sit at x 35, 135, …, 535; ON at y 110 sends lamp*10+1, OFF at y 140 sends
      // lamp*10.
      int x = lamp * 100 - 65;
      int off = pixel(x, 125);
      click(x, 110);
      assertEquals(lamp * 10 + 1, (int) codes.poll(10, TimeUnit.SECONDS));
      int on = pixel(x, 125);
      assertNotEquals(off, on);
      click(x, 110);                                     // ON again: code again, same look
      assertEquals(lamp * 10 + 1, (int) codes.poll(10, TimeUnit.SECONDS));
      assertEquals(on, pixel(x, 125));
      click(x, 140);
      assertEquals(lamp * 10, (int) codes.poll(10, TimeUnit.SECONDS));
      assertEquals(off, pixel(x, 125));
    }
  }

  @Test
  public void uvcMarksItsSwitchingOnThePlot() throws Exception {
    click(350, 226);
    int x = sketch.xPos;
    assertTrue(blank(x, x + 60, 390, 399));
    click(535, 110);
    assertEquals(61, (int) codes.poll(10, TimeUnit.SECONDS));
    assertFalse(blank(x, x + 60, 390, 399));
    // The plot is cleared first, so the mark checked below comes from switching off.
    click(350, 226);
    click(535, 140);
    assertEquals(60, (int) codes.poll(10, TimeUnit.SECONDS));
    assertFalse(blank(x, x + 60, 390, 399));
  }

  @Test
  public void apagarClearsThePlotAndStartsAgainAtX20() throws Exception {
    click(490, 245);
    click(350, 226);
    read(0);
    read(3222);
    settle();
    assertFalse(blank(20, 40, 301, 439));
    click(350, 226);
    assertEquals(20, sketch.xPos);
    assertTrue(blank(20, 40, 301, 439));
  }

  @Test
  public void resetAutoAndArrowsSetTheScale() throws Exception {
    read(1500);
    click(485, 205);                                     // Auto
    // Auto sets the range to the last reading ± 200.
    assertEquals(1300, sketch.xmin);
    assertEquals(1700, sketch.xmax);
    click(535, 210);
    assertEquals(1800, sketch.xmax);
    click(535, 240);
    assertEquals(1700, sketch.xmax);
    click(435, 240);
    assertEquals(1200, sketch.xmin);
    click(435, 210);
    assertEquals(1300, sketch.xmin);
    click(490, 245);                                     // Reset
    assertEquals(0, sketch.xmin);
    assertEquals(3222, sketch.xmax);
  }

  @Test
  public void arrowsKeepXmaxMoreThan100AboveXmin() throws Exception {
    read(1500);
    click(485, 205);                                     // Auto: 1300..1700
    // Four raises from 1300 stop at 1600, because a fifth step to 1700 would leave a gap of no
    // more than 100.
    click(435, 210);
    click(435, 210);
    click(435, 210);
    click(435, 210);
    assertEquals(1600, sketch.xmin);
    click(535, 240);
    assertEquals(1700, sketch.xmax);
    // Restores the full range for the tests that follow.
    click(490, 245);
  }
}
