/*
 * Tests Cartoon_v2r hosted the way a browser would host it. start builds one proxy that answers
 * both stub and context calls from a parameter map, places the applet in a Frame that has a peer,
 * runs init and start, then waits for its animationThread. Mouse events go through the AWT event
 * queue and paint renders into an off-screen image. Tests then locate coloured regions with bounds
 * or compare whole renders as IntBuffers. The opened and status fields record what the applet
 * asked its host to do.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Test;

/**
 * Drives Cartoon_v2r as its host does: a stub and context of the test's own, the applet in a
 * Frame with a peer, init and start, mouse events through the event queue, paint into an image.
 */
public class CartoonTest {
  /**
   * W and H match both the applet's bounds and the size of the image that paint renders into, so
   * bounds scans exactly the applet's area.
   */
  static final int W = 400, H = 200;
  /**
   * PICTURE is the exact colour the tests take as the picture's pixels; BACKGROUND and POPUP equal
   * the default backgroundcolor 0,0,255 and popupcolor 255,255,0 that start passes.
   */
  static final Color PICTURE = new Color(230, 140, 60), BACKGROUND = Color.blue, POPUP = Color.yellow;

  /**
   * Each showDocument call appends its URL, plus a space and the target when one is given, e.g.
   * ".../page.html _blank".
   */
  final List<String> opened = new ArrayList<>();
  final List<Frame> frames = new ArrayList<>();
  /**
   * Last string passed to showStatus; stays null until the applet calls it.
   */
  String status;
  /**
   * Reset by each start to the working directory as a URL, so tests can resolve relative urls the
   * same way the applet does.
   */
  URL base;

  @After
  public void disposeFrames() {
    // Releases the peers that addNotify created for every frame opened during the test.
    for (Frame f : frames) f.dispose();
  }

  /** Starts a cartoon with the picture, blue background and yellow bubble, plus the given name, value pairs. */
  Cartoon_v2r start(String... nameValues) throws Exception {
    // Copied into a HashMap because Map.of is immutable and the caller's pairs are put over these
    // defaults.
    Map<String, String> params = new HashMap<>(Map.of("image", "cartoon.png", "text", "Hello there",
        "backgroundcolor", "0,0,255", "popupcolor", "255,255,0"));
    // Reads names and values two at a time; a later pair with the same name replaces the default,
    // and an odd count throws on the missing value.
    for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
    base = new File("").getAbsoluteFile().toURI().toURL();
    // A single proxy implements both interfaces, which is why getAppletContext can return the
    // proxy itself.
    Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
          switch (m.getName()) {
            case "getParameter": return params.get(args[0]);
            case "getDocumentBase": case "getCodeBase": return base;
            case "getAppletContext": return proxy;
            case "isActive": return true;
            case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
            case "showStatus": status = (String) args[0]; return null;
            case "showDocument": opened.add(args[0] + (args.length > 1 ? " " + args[1] : "")); return null;
            default: return null;
          }
        });
    Cartoon_v2r applet = new Cartoon_v2r();
    applet.setStub((AppletStub) host);
    Frame frame = new Frame();
    frames.add(frame);
    // A null layout lets setBounds fix the applet at 0,0 with size W by H.
    frame.setLayout(null);
    frame.add(applet);
    applet.setBounds(0, 0, W, H);
    // Creates the native peers for frame and applet without making the frame visible.
    frame.addNotify();
    applet.init();
    applet.start();
    // The applet's animationThread field is read by reflection, and the join waits up to ten
    // seconds for that thread to end before the test looks at the applet.
    Field thread = Cartoon_v2r.class.getDeclaredField("animationThread");
    thread.setAccessible(true);
    ((Thread) thread.get(applet)).join(10000);
    return applet;
  }

  void mouse(Cartoon_v2r applet, int id, int x, int y) throws Exception {
    // invokeAndWait returns only after the handler has run on the event dispatch thread, so the
    // next paint sees the state it left.
    EventQueue.invokeAndWait(() -> applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false)));
  }

  BufferedImage paint(Cartoon_v2r applet) throws Exception {
    BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
    // Painting on the event dispatch thread keeps it in order with the mouse handling.
    EventQueue.invokeAndWait(() -> applet.paint(image.getGraphics()));
    return image;
  }

  /** Bounds of the pixels of one colour above the corner label's rows, or null where there are none. */
  static Rectangle bounds(BufferedImage image, Color c) {
    Rectangle r = null;
    for (int y = 0; y < H - 20; y++)
      for (int x = 0; x < W; x++)
        if (image.getRGB(x, y) == c.getRGB()) {
          // The first match seeds a 1 by 1 rectangle and add grows it to the union; pixels at
          // (3,4) and (5,9) give x 3, y 4, width 3, height 6.
          if (r == null) r = new Rectangle(x, y, 1, 1);
          else r.add(new Rectangle(x, y, 1, 1));
        }
    return r;
  }

  BufferedImage hoverPicture(Cartoon_v2r applet) throws Exception {
    Rectangle picture = bounds(paint(applet), PICTURE);
    // The point 40,50 from the picture's top-left lies inside its 80 by 100 area, as the first
    // test measures it.
    mouse(applet, MouseEvent.MOUSE_MOVED, picture.x + 40, picture.y + 50);
    return paint(applet);
  }

  static IntBuffer pixels(BufferedImage image) {
    // Wraps the image's own int array; IntBuffer equality compares the remaining contents, so two
    // renders compare pixel by pixel and can go in a HashSet.
    return IntBuffer.wrap(((DataBufferInt) image.getRaster().getDataBuffer()).getData());
  }

  @Test
  public void pictureIsDrawnAtItsPlaceOverTheBackground() throws Exception {
    BufferedImage image = paint(start("imagex", "100", "imagey", "30"));
    // imagey is measured upward from the bottom: top = H - 30 - 100 = 70, which is H - 130.
    assertEquals(new Rectangle(100, H - 130, 80, 100), bounds(image, PICTURE));
    assertEquals(BACKGROUND.getRGB(), image.getRGB(10, 10));
    assertEquals(BACKGROUND.getRGB(), image.getRGB(140, H - 5));
  }

  @Test
  public void hoveringThePictureShowsTheBubbleAndMovingOffHidesIt() throws Exception {
    Cartoon_v2r applet = start("popupstyle", "rectangle,none", "url", "page.html");
    BufferedImage before = paint(applet);
    Rectangle picture = bounds(before, PICTURE);
    assertNull(bounds(before, POPUP));

    Rectangle bubble = bounds(hoverPicture(applet), POPUP);
    // The bubble's right edge ends 2 px left of the picture, and its vertical middle lies within 1
    // px of the picture's top.
    assertEquals(picture.x - 2, bubble.x + bubble.width);
    assertEquals(picture.y, bubble.y + bubble.height / 2, 1);
    assertEquals(new URL(base, "page.html").toString(), status);

    // A point at the top-right, away from the picture.
    mouse(applet, MouseEvent.MOUSE_MOVED, W - 5, 5);
    assertNull(bounds(paint(applet), POPUP));
    // Leaving the picture clears the status to an empty string rather than null.
    assertEquals("", status);
  }

  @Test
  public void clickingThePictureOpensTheLinkInItsFrame() throws Exception {
    Cartoon_v2r applet = start("url", "page.html,_blank");
    Rectangle picture = bounds(paint(applet), PICTURE);
    mouse(applet, MouseEvent.MOUSE_PRESSED, picture.x + 40, picture.y + 50);
    assertEquals(List.of(new URL(base, "page.html") + " _blank"), opened);
  }

  @Test
  public void aBadUrlShowsTheProblemAndAClickOpensNothing() throws Exception {
    Cartoon_v2r applet = start("url", "nosuchscheme:page");
    BufferedImage shown = hoverPicture(applet);
    Rectangle picture = bounds(shown, PICTURE);
    mouse(applet, MouseEvent.MOUSE_PRESSED, picture.x + 40, picture.y + 50);
    assertEquals(List.of(), opened);
    // The bad-url render must equal a valid cartoon whose text is "Problem with your url", so the
    // bubble shows that message in place of "Hello there".
    assertEquals(pixels(hoverPicture(start("text", "Problem with your url"))), pixels(shown));
  }

  @Test
  public void cornerLabelIsDrawnAndOpensTheMakersSite() throws Exception {
    Cartoon_v2r applet = start("author", "someone else");
    BufferedImage image = paint(applet);
    int label = 0;
    // Counts yellow pixels in the bottom-left 40 by 10 strip; more than 100 of its 400 pixels must
    // be label.
    for (int x = 0; x < 40; x++)
      for (int y = H - 10; y < H; y++)
        if (image.getRGB(x, y) == POPUP.getRGB()) label++;
    assertTrue(label > 100);
    // The press at (5, H - 4) falls inside that strip, and only the host of the opened URL is
    // checked.
    mouse(applet, MouseEvent.MOUSE_PRESSED, 5, H - 4);
    assertEquals(1, opened.size());
    assertEquals("www.bubblesite.example", new URL(opened.get(0)).getHost());
  }

  @Test(timeout = 60000)
  public void eachShapeAndTailKindDrawsItsOwnBubble() throws Exception {
    String[] styles = {"oval", "rectangle", "roundrectangle", "roundrectangle,talk,20", "cloud",
        "oval,think", "cloud,think", "oval,none"};
    Set<IntBuffer> drawn = new HashSet<>();
    Map<String, Rectangle> bubbles = new HashMap<>();
    for (String style : styles) {
      BufferedImage image = hoverPicture(start("popupstyle", style));
      Rectangle bubble = bounds(image, POPUP);
      assertNotNull(style, bubble);
      assertTrue(style, bubble.getCenterX() < bounds(image, PICTURE).x);
      bubbles.put(style, bubble);
      drawn.add(pixels(image));
    }
    // A set size equal to the number of styles means no two styles produced the same pixels.
    assertEquals(styles.length, drawn.size());
    // Bottom edge of the oval without a tail; the talk and think ovals must reach below it.
    int noTail = bubbles.get("oval,none").y + bubbles.get("oval,none").height;
    assertTrue(bubbles.get("oval").y + bubbles.get("oval").height > noTail);
    assertTrue(bubbles.get("oval,think").y + bubbles.get("oval,think").height > noTail);
  }

  @Test
  public void aLeftTalkPointPutsTheBubbleRightOfThePicture() throws Exception {
    BufferedImage image = hoverPicture(start("talkpoint", "bottomleft"));
    Rectangle picture = bounds(image, PICTURE);
    // With a bottomleft talk point the picture sits at x 0 and the bubble begins at or right of
    // its width.
    assertEquals(0, picture.x);
    assertTrue(bounds(image, POPUP).x >= picture.width);
  }

  @Test
  public void coloursAndFontThatFailToParseFallBack() throws Exception {
    // Each value fails differently: a colour word, two components, a non-number, an empty string,
    // and a non-numeric font size.
    BufferedImage bad = hoverPicture(start("backgroundcolor", "blue", "popupcolor", "1,2",
        "fontcolor", "x", "bordercolor", "", "font", "Serif,bold,big"));
    String[] fallback = {"backgroundcolor", "255,255,255", "popupcolor", "255,255,255",
        "fontcolor", "0,0,0", "bordercolor", "0,0,0", "font", "Serif,bold,12"};
    assertEquals(pixels(hoverPicture(start(fallback))), pixels(bad));
    // Index 9 is the font value; switching it to plain must change the render, which shows the
    // bold style was kept while only the size fell back.
    fallback[9] = "Serif,plain,12";
    assertNotEquals(pixels(hoverPicture(start(fallback))), pixels(bad));
  }
}
