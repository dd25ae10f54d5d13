/*
 * Applet that draws a picture anchored near the bottom of its area. While the pointer is over the
 * picture, a speech or thought bubble with a text message appears beside it, and clicking the
 * picture opens a configured link. init reads the appearance settings from applet parameters and
 * sizes the bubble from the message text. start then launches a thread that loads the images and
 * calls computeLayout to place the picture and the bubble. All drawing goes to one offscreen
 * buffer that paint composes and copies out, and the mouse handlers set the hovering and branding
 * flags that paint reads.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Cartoon_v2r extends Applet 
implements MouseMotionListener, MouseListener, Runnable {
  /**
   * imageY counts upward from the bottom edge, because paint draws the picture at height minus
   * (imageHeight + imageY).
   */
  private int     imageX, imageY;
  private int     imageWidth, imageHeight;
  private int     popupX, popupY;
  /**
   * brandingHighlighted swaps the corner label colours for one paint only; paint clears it again.
   */
  private boolean hovering, showBranding, brandingHighlighted;
  private int     borderWidth;
  private URL     linkUrl;
  private String  message, targetFrame, talkPoint;
  private Image   mainImage, backgroundImage, bufferImage;
  private Cursor  handCursor;
  private Thread  animationThread;
  private Graphics offscreenGraphics;
  private String[] popupStyles;
  /**
   * Shared by several methods, so it measures whichever font was last set before getFontMetrics
   * was called.
   */
  private FontMetrics fontMetrics;
  private Font    font;
  private Color   fontColor, popupColor, borderColor;
  private int     popupWidth, popupHeight;
  private final String brandText = " bubblesite.example ";
  private final Font brandFont = new Font("serif", Font.PLAIN, 10);


  public void init() {
	popupWidth = 100;
	popupHeight = 100;
    message = "<param name=\"text\" value=\"Your message\">";
    targetFrame = "_top";
    popupX = 0;
    popupY = 0;
    imageX = 0;
    imageY = 0;
    // Integer parameters fall back to their default when missing or not a number; see getIntParam.
    borderWidth = getIntParam("border", 2);
    hovering = false;
    showBranding = true;
    brandingHighlighted = false;
    // popupstyle is a comma list: shape (oval, rectangle, roundrectangle, cloud), then tail kind
    // (think, none, or anything else for a pointed tail), then an optional corner percent, e.g.
    // "roundrectangle,talk,20".
    popupStyles = splitTokens(getStringParam("popupstyle", "oval"),",");
    talkPoint = getStringParam("talkpoint", "bottomright");

    fontColor = parseColor("fontcolor");
    borderColor = parseColor("bordercolor");
    popupColor = parseColor("popupcolor");

    font = parseFont();
    handCursor = new Cursor(Cursor.HAND_CURSOR);
    bufferImage = createImage(getSize().width, getSize().height);
    offscreenGraphics = bufferImage.getGraphics();
    setBackground(parseColor("backgroundcolor"));
    // Keeps the bubble border inside the applet until computeLayout replaces these positions once
    // the picture has loaded.
    popupX += borderWidth;
    popupY += borderWidth;

    if (getParameter("text") != null) {
      message = getParameter("text");
    }
    String urlStr = getParameter("url");
    if (urlStr != null) {
      // Link and optional target frame, e.g. "page.html,_blank". With only one token the second
      // nextToken throws, so linkUrl stays set and targetFrame keeps "_top".
      StringTokenizer tokens = new StringTokenizer(urlStr, ",");
      linkUrl = null;
      try {
        linkUrl = new URL(getDocumentBase(), tokens.nextToken());
        targetFrame = tokens.nextToken();
       } catch (MalformedURLException e) {
        message = "Problem with your url";
      } catch (NoSuchElementException e) {}
    }
    
    String authorString = getParameter("author");
    if ((authorString != null) && authorString.equalsIgnoreCase("This Applet is powered by www.bubblesite.example")) {
       showBranding = false;
    }

    offscreenGraphics.setFont(font);
    fontMetrics = offscreenGraphics.getFontMetrics();
    // Bubble size follows the message: ascent 12 and text 200 pixels wide give a 220 by 36 bubble,
    // the extra tenth leaving side margin.
    popupHeight = fontMetrics.getAscent()*3;
    popupWidth = (int)Math.floor(fontMetrics.stringWidth(message) * 1.1);

    this.addMouseMotionListener(this);
    this.addMouseListener(this);
  }

  public void run() {
    repaint();
    // Compared after the blocking loads; if stop ran in the meantime, animationThread is null and
    // the layout step is skipped.
    Thread me = Thread.currentThread();
    // loadImage waits until each image is complete, so the sizes read below are final.
    backgroundImage = loadImage("background");
    mainImage = loadImage("image");
    if (me == animationThread){
      imageWidth  = mainImage.getWidth(this);
      imageHeight = mainImage.getHeight(this);
      computeLayout();
      repaint();
    }
  }

  public void start() {
    if (animationThread == null) {
      animationThread = new Thread(this);
      animationThread.start();
    }
  }

  /**
   * Only clears the field; run notices this through its identity check.
   */
  public void stop() {
    if (animationThread != null) {
      animationThread = null;
    }
  }

  public void paint(Graphics g) {
    super.paint(g);
    if (backgroundImage != null) {
      tileImage(offscreenGraphics, backgroundImage);
    } else {
      offscreenGraphics.setColor(getBackground());
      offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
    }
    if (mainImage != null) {
      offscreenGraphics.drawImage(mainImage, imageX, getSize().height - (imageHeight + imageY), this);
    } else {
      offscreenGraphics.setColor(Color.black);
      offscreenGraphics.drawString("Applet loading...", 0, getSize().height/2);
      drawBranding(popupColor, fontColor);
    }

    if (hovering) drawPopup();
    if (showBranding) {
       if (!brandingHighlighted) {
          drawBranding(popupColor, fontColor);
       } else {
          drawBranding(fontColor, popupColor);
       }
       // Reset so the highlight lasts one frame unless mouseMoved sets it again.
       brandingHighlighted = false;
    }
    g.drawImage(bufferImage, 0, 0, this);
  }

  /**
   * Skips AWT's default clear before paint, since paint redraws the whole buffer anyway.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void mouseMoved(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    if (x > imageX && x < imageX + imageWidth && 
        y < getSize().height - imageY && y > getSize().height - imageHeight - imageY) {
       hovering = true;
       this.setCursor(handCursor);
       String linkText = linkUrl == null ? "" : linkUrl.toString();
       if (showBranding) {
          showStatus(linkText);
       } else {
          showStatus(linkText + "                    || free applet from www.bubblesite.example ||");
       }
      repaint();
    } else {
      hovering = false;
      this.setCursor(Cursor.getDefaultCursor());
      showStatus("");
      repaint();
    }

    // The label check runs after the picture check, so it wins where they overlap and hides the
    // bubble. It also leaves fontMetrics on the brand font.
    offscreenGraphics.setFont(brandFont);
    fontMetrics = offscreenGraphics.getFontMetrics();
    if (x < fontMetrics.stringWidth(brandText) && y > getSize().height - (fontMetrics.getHeight()+1)) {
       showStatus("free applet from www.bubblesite.example");
       hovering = false;
       brandingHighlighted = true;
       this.setCursor(handCursor);
       repaint();
    }
  }

  public void mouseExited(MouseEvent e) {
    hovering = false;
    repaint();
  }

  public void mousePressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    AppletContext appletContext = getAppletContext();
    URL branding = null;
    try {
       branding = new URL("http://www.bubblesite.example/");
    } catch (MalformedURLException ex) {
    }

    // Same hit tests as mouseMoved, label first, with the brand font that the label is drawn in.
    // The picture only responds when linkUrl parsed.
    offscreenGraphics.setFont(brandFont);
    fontMetrics = offscreenGraphics.getFontMetrics();
    if (x < fontMetrics.stringWidth(brandText) && y > getSize().height - (fontMetrics.getHeight()+1)) {
      appletContext.showDocument(branding);
    } else if (linkUrl != null && x > imageX && x < imageX + imageWidth && 
        y < getSize().height - imageY && y > getSize().height - imageHeight - imageY) {
      appletContext.showDocument(linkUrl, targetFrame);
    }
  }
  public void mouseClicked(MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}
  public void mouseEntered(MouseEvent e) {}
  public void mouseDragged(MouseEvent e) {}

  private void drawPopup() {
    // Think-circle size: a 220 by 36 bubble gives dx 28 and dy round(4.5) = 5, so dot is 5.
    int dx      = (int)Math.round(popupWidth/8.0);
    int dy      = (int)Math.round(popupHeight/8.0);

    // Tail for a bottomright talk point, with the tip past the right edge and a third of the
    // height below the bubble. For popupX 0, popupY 0 and a 220 by 36 bubble this gives (220,48),
    // (55,18), (146,18).
    int tailX[] = { popupX + popupWidth,
                    popupX + popupWidth*1/4,
                    popupX + popupWidth*4/6 };
    int tailY[] = { popupY + popupHeight + (popupHeight*1/3),
                    popupY + popupHeight/2,
                    popupY + popupHeight/2 };
    int ptailX[] = new int[3];
    int ptailY[] = new int[3];
    int dot = Math.min(dx, dy);

    offscreenGraphics.setFont(font);
    fontMetrics = offscreenGraphics.getFontMetrics();

    // ptail is the tail widened by borderWidth. It is computed before mirroring so both triangles
    // flip the same way.
    computeTailPoints(tailX, tailY, ptailX, ptailY, -borderWidth);
    mirrorForPosition(tailX, tailY);
    mirrorForPosition(ptailX, ptailY);

    offscreenGraphics.setColor(borderColor);
    // draw tail
    if ((popupStyles.length > 1) && (popupStyles[1].equalsIgnoreCase("think"))) {
      drawBubbleShape(tailX[0] - borderWidth - dot, tailY[0] - borderWidth - dot, 2*dot + 2*borderWidth, 2*dot + 2*borderWidth);
    } else if ((popupStyles.length > 1) && (popupStyles[1].equalsIgnoreCase("none"))) {
       // do nothing...don't draw the tail
    } else {
      offscreenGraphics.fillPolygon(ptailX, ptailY, 3);
    }
    // draw border
    drawBubbleShape(popupX - borderWidth, popupY - borderWidth, popupWidth +  2*borderWidth, popupHeight +  2*borderWidth);

    offscreenGraphics.setColor(popupColor);
    if ((popupStyles.length > 1) && (popupStyles[1].equalsIgnoreCase("think"))) {
       // The cloud was already filled in the border pass, so filling it again would cover its
       // border ring.
       if (!popupStyles[0].equalsIgnoreCase("cloud")) {
          drawBubbleShape(tailX[0] - dot, tailY[0] - dot, 2*dot, 2*dot);
       }
    } else if ((popupStyles.length > 1) && (popupStyles[1].equalsIgnoreCase("none"))) {
       // do nothing...don't draw the tail
    } else {
       offscreenGraphics.fillPolygon(tailX, tailY, 3);
    }
   
    if (!popupStyles[0].equalsIgnoreCase("cloud")) {
       drawBubbleShape(popupX, popupY, popupWidth, popupHeight);
    }

    offscreenGraphics.setColor(fontColor);
    // Centres the text horizontally and puts the baseline half an ascent below the middle line.
    offscreenGraphics.drawString(message, popupX + (popupWidth/2 - fontMetrics.stringWidth(message)/2), popupY + popupHeight/2 + fontMetrics.getAscent()/2);
  }

  private void drawBubbleShape(int x, int y, int width, int height) {
  	double curvepercent;
        if ((popupStyles.length>0) && (popupStyles[0].equalsIgnoreCase("cloud"))) {
           // drawCloud adds its own border ring of borderWidth outside its rectangle, so the
           // rectangle shrinks by that much on each side to keep the outer size.
           drawCloud(offscreenGraphics, x+borderWidth, y+borderWidth, 
             width-2*borderWidth, height-2*borderWidth, borderWidth, popupColor, borderColor);
        } else {
   		// Arc sizes equal to the full width and height make fillRoundRect draw an oval; 0 gives
   		// square corners.
   		curvepercent = 1.0;

   		if (popupStyles[0].equalsIgnoreCase("rectangle")) {
     	 	  curvepercent = 0.0;
   		} else if (popupStyles[0].equalsIgnoreCase("roundrectangle")) {
     		  try {
       		    // Third token as a percent of each side, e.g. 20 gives 0.2; a missing or bad token
       		    // gives 0.3.
       		    curvepercent = Integer.parseInt(popupStyles[2])/100.0;
     		  } catch (Exception ex) {
       		    curvepercent = .3;
     		  }
   		}

   		offscreenGraphics.fillRoundRect(x, y, width, height, 
		 (int)Math.round(width*curvepercent), (int)Math.round(height*curvepercent));
   	}
  }

  private void computeLayout() {
    int cloudBump = 0;
    if (popupStyles[0].indexOf("cloud") != -1) {
       // Room for bumps beyond the ellipse: 220 by 36 gives ceil(256/30) = 9.
       cloudBump = (int)Math.ceil((popupWidth + popupHeight)/30.0);
    }
    imageY = getIntParam("imagey", 0);
    // Default layout puts the bubble left of the picture, its middle level with the picture's top.
    // With border 2 and bump 9, imageX is 242 and popupX is 242 - 231 = 11.
    imageX = getIntParam("imagex", popupWidth+2*borderWidth+2*cloudBump);
    popupY = getIntParam("popupy", getSize().height - (imageHeight+imageY) - popupHeight/2);
    popupX = getIntParam("popupx", imageX - (popupWidth+borderWidth+cloudBump));

    // Left talk points put the picture at the left edge and the bubble just right of it. Explicit
    // imagex or popupx parameters still win.
    if (talkPoint.indexOf("left") != -1) {
      imageX = getIntParam("imagex", 0);
      popupX = getIntParam("popupx", imageX+imageWidth+borderWidth);
    }
    if (talkPoint.indexOf("top") != -1) {
      // Top talk points drop the bubble so its lower edge lines up with the picture's bottom, less
      // border and bump.
      popupY = getIntParam("popupy", getSize().height - popupHeight - borderWidth - cloudBump - imageY);
    }
  }

  private Image loadImage(String param_name) {
    Image img = null;
    MediaTracker tracker = new MediaTracker(this);
    img = getImage(getDocumentBase(), getParameter(param_name));
    if (img != null) {
      tracker.addImage(img, 1);
      try {
        // Waits for this image only; an interrupt is ignored and the image is returned as it is.
        tracker.waitForID(1);
      } catch (InterruptedException e) {}
      repaint();
    }
    return img;
  }

  private int getIntParam(String param, int d) {
    String input = getParameter(param);
    int value;
    try {
      // A missing parameter reaches parseInt as null, which throws NumberFormatException, so a
      // missing value and a non-numeric value both give d.
      value = Integer.parseInt(input);
    } catch (NumberFormatException e) {
      value = d;
    }
    return value;
  }

  private String getStringParam(String param, String d) {
    String input = d;
    String temp = getParameter(param);
    if (temp != null) input = temp;
    return input;
  }

  private void drawBranding(Color inColor, Color outColor) {
     offscreenGraphics.setColor(inColor);
     offscreenGraphics.setFont(brandFont);
     fontMetrics = offscreenGraphics.getFontMetrics();
     // The label box sits one pixel above the bottom edge. The hit tests in mouseMoved and
     // mousePressed use the same box.
     offscreenGraphics.fillRoundRect(0, getSize().height - (fontMetrics.getHeight()+1), 
            fontMetrics.stringWidth(brandText), fontMetrics.getHeight(), 10, 10);
     offscreenGraphics.setColor(outColor);
     offscreenGraphics.drawRoundRect(0, getSize().height - (fontMetrics.getHeight()+1), 
            fontMetrics.stringWidth(brandText), fontMetrics.getHeight(), 10, 10);
     offscreenGraphics.drawString(brandText, 0, getSize().height - (fontMetrics.getDescent()+1));
  }

  private String[] splitTokens(String str, String delim) {
    // StringTokenizer skips empty tokens, so "oval,,think" gives two entries.
    StringTokenizer tokens = new StringTokenizer(str, delim);
    String strArray[] = new String[tokens.countTokens()];
    for (int i = 0; i < strArray.length; i++) {
      try {
        strArray[i] = tokens.nextToken();
      } catch (NoSuchElementException e) {
        strArray[i] = "";
      }
    }
    return strArray;
  }

  private void tileImage(Graphics g, Image I) {
    int x = 0, y = 0;
    int imageW = I.getWidth(this);
    int imageH = I.getHeight(this);
    int sizeW  = getSize().width;
    int sizeH  = getSize().height;
    // -1 means the size is not known yet; returning avoids looping with a negative step.
    if (imageW == -1 || imageH == -1) return;
    for (x = 0; x < sizeW; x += imageW) {
      for (y = 0; y < sizeH; y += imageH) {
        g.drawImage(I, x, y, this);
      }
    }
  }

  private Font parseFont() {
    int style = Font.PLAIN, size = 12;
    String name = "Serif";
    String input = getParameter("font");
    try {
      // Format is name,style,size, e.g. "SansSerif,bold,14". Fields are kept as they are read, so
      // "Arial" alone yields plain 12-point Arial, and a missing parameter keeps Serif plain 12.
      StringTokenizer tokens = new StringTokenizer(input, ",", false);
      name = tokens.nextToken();
      input = tokens.nextToken();
      if (input.equalsIgnoreCase("bold")) {
        style += Font.BOLD;
      } else if (input.equalsIgnoreCase("italic")) {
        style += Font.ITALIC;
      } else if (input.equalsIgnoreCase("bolditalic")) {
        style += Font.BOLD + Font.ITALIC;
      }
      try {
        // abs turns a size such as -14 into 14.
        size = Math.abs(Integer.parseInt(tokens.nextToken()));
      } catch (NumberFormatException e) {}
    } catch (Exception e) {}
    return new Font(name, style, size);
  }

  private Color parseColor(String param) {
    Color c = Color.white;
    String input;
    try {
      input = getParameter(param);
      // Expects "r,g,b" with values 0 to 255. Any failure gives white, except for font and border
      // colours, which get black.
      StringTokenizer tokens = new StringTokenizer(input, ",");
      c = new Color(Integer.parseInt(tokens.nextToken()), 
        Integer.parseInt(tokens.nextToken()), 
        Integer.parseInt(tokens.nextToken()));
    } catch (Exception e) {
      if (param.equalsIgnoreCase("fontcolor") ||
          param.equalsIgnoreCase("bordercolor")) {
        c = Color.black;
      }
    }
    return c;
  }

  /**
   * Tail points are laid out for bottomright. Top talk points flip them about the bubble's
   * horizontal middle line and left ones about its vertical middle line; topleft does both.
   */
  private void mirrorForPosition(int xx[], int yy[]) {
    if (talkPoint.equalsIgnoreCase("topleft") || talkPoint.equalsIgnoreCase("topright")) {
      mirrorAxis(yy, popupY + popupHeight/2);
    }
    if (talkPoint.equalsIgnoreCase("topleft") || talkPoint.equalsIgnoreCase("bottomleft")) {
      mirrorAxis(xx, popupX + popupWidth/2);
    }
  }

  /**
   * Each value p becomes 2*axis - p; with axis 110, 220 turns into 0 and 55 into 165.
   */
  private void mirrorAxis(int pnts[], int axis) {
    for(int i=0; i<pnts.length; i++) {
      pnts[i] -= axis;
      pnts[i] *= -1;
      pnts[i] += axis;
    }
  }

  private void drawCloud(Graphics g, int x, int y, int w, int h, int bw, Color cColor, Color bColor) {
    Point currentPoint;
    int cloudBump;
    boolean done = false;
    Vector circles = new Vector(100);
    int halfWide = (int)Math.round(w/2.0);
    int halfHigh = (int)Math.round(h/2.0);

    g.setColor(bColor);
    if ((halfWide > 10) && (halfHigh > 10)) {
       // Caps the aspect ratio at 25:1, e.g. half sizes 300 and 10 become 300 and 12.
       if (25.0 < (halfWide/(double)halfHigh)) {
          halfHigh = (int)Math.round(halfWide/25.0);
       }
       if (25.0 < (halfHigh/(double)halfWide)) {
          halfWide = (int)Math.round(halfHigh/25.0);
       }
       // Step between rim points: half sizes 110 and 18 give ceil(128/15) = 9.
       cloudBump = (int)Math.ceil((halfWide + halfHigh)/15.0);
       // Starts at the left end of the horizontal axis and walks the rim over the top. done marks
       // passing below the middle on the right, and the loop ends once the walk is back above it
       // on the left.
       currentPoint = new Point(x, y + halfHigh);

       do {
          currentPoint = findCloudPoint(currentPoint, cloudBump, halfWide, halfHigh, x, y);
          circles.addElement(currentPoint);
          if (currentPoint.y > y + halfHigh) done = true;
       } while (!done || currentPoint.y >= y + halfHigh);

       // The border pass draws circles enlarged by bw and the fill pass draws them at cloudBump on
       // top, leaving a ring; the final oval covers the inner edges.
       drawCloudBumps(circles, g, cloudBump + bw);

       g.setColor(cColor);
       drawCloudBumps(circles, g, cloudBump);
    } else {
       // Too small for bumps: a plain oval with a border ring.
       g.fillOval(x - bw, y - bw, 2*halfWide + 2*bw, 2*halfHigh + 2*bw);
       g.setColor(cColor);
    }

    g.fillOval(x, y, 2*halfWide, 2*halfHigh);
  }

  /**
   * Points lie one step apart, so every other point spaces circles of radius step about two radii
   * apart, edge to edge.
   */
  private void drawCloudBumps(Vector circles, Graphics g, int radius) {
    Point p;
    for(int i = 0; i < circles.size(); i++) {
       p = (Point)circles.elementAt(i);
       if (i%2 == 1) g.fillOval(p.x-radius,p.y-radius, radius*2, radius*2);
    }
  }

  /**
   * Vertical chord at column x of an ellipse with the given half height and half width, whose left
   * edge is at left. Outside the ellipse the root is NaN, which casts to 0.
   */
  private int ellipseWidthAt(int halfHeight, int halfWidth, double left, double x) {
    return (int)Math.floor(2.0*halfHeight*Math.sqrt(1 - Math.pow(((x - left) - halfWidth)/halfWidth, 2)));
  }

  /**
   * Point at angle theta on a circle of radius r about (h, k). y is flipped for screen
   * coordinates, so positive angles go up.
   */
  private Point pointOnCircle(double theta, int h, int k, int r) {
    Point p = new Point(h, k);
    p.y = (int)Math.round(r*Math.sin(theta));
    p.x = (int)Math.round(r*Math.cos(theta));
    p.x += h;
    p.y = k - p.y;

    return p;
  }

  private boolean isWithinCloud(int hw, int hh, int left, int top, int testX, int testY) {
    // The distance from the centre row must be strictly below half the chord at testX. Columns
    // outside the ellipse give a chord of 0 and always fail.
    if (Math.abs((testY - hh - top)) < ellipseWidthAt(hh, hw, left, testX)/2) {
       return true;
    } else {
       return false;
    }
  }

  private Point findCloudPoint(Point currentPoint, int step, int hw, int hh, int left, int top) {
    Point newPoint;
    // theta starts at currentPoint's direction from the ellipse centre, so the first candidate
    // lies outward. Lowering theta swings candidates around currentPoint until one lands inside.
    double theta = Math.atan2(top + hh - currentPoint.y, currentPoint.x - left - hw);
    do {
       newPoint = pointOnCircle(theta, currentPoint.x, currentPoint.y, step);
       theta -= Math.PI/180;
    } while (!isWithinCloud(hw, hh, left, top, newPoint.x, newPoint.y));
    return newPoint;
  }

  /**
   * Moves the two slanted sides (tip to x[1], x[2] to tip) away from the triangle by borderWidth
   * and keeps the base on y = y[1]. The new corners are where these lines cross.
   */
  private void computeTailPoints(int x[], int y[], int bx[], int by[], int offset) {
    double slope[] = new double[3];
    double yint[]  = new double[3];
    Point corners[] = new Point[3];

    slope[0] = computeSlope(x[0],x[1],y[0],y[1]);
    slope[2] = computeSlope(x[2],x[0],y[2],y[0]);

    yint[0] = yIntercept(x[0], y[0], slope[0]);
    yint[2] = yIntercept(x[2], y[2], slope[2]);
    yint[0] = offsetIntercept(yint[0], slope[0], -offset);
    yint[2] = offsetIntercept(yint[2], slope[2], offset);

    corners[0] = intersectLines(slope[0], yint[0], 0, y[1]);
    corners[1] = intersectLines(0, y[1], slope[2], yint[2]);
    corners[2] = intersectLines(slope[2], yint[2], slope[0], yint[0]);

    bx[0] = corners[0].x;
    bx[1] = corners[1].x;
    bx[2] = corners[2].x;
    by[0] = corners[0].y;
    by[1] = corners[1].y;
    by[2] = corners[2].y;
  }

  /**
   * Takes both x values first, then both y values, giving (y2 - y1)/(x2 - x1).
   */
  private double computeSlope(int x2, int x1, int y2, int y1) {
    return ((double)y2 - y1)/(((double)x2) - x1);
  }

  private double yIntercept(int x, int y, double slope) {
    return y - (slope * x);
  }

  private double offsetIntercept(double intercept, double slope, int offset) {
    // sin(atan(m) + pi/2) equals 1/sqrt(1+m*m), so the line moves offset pixels perpendicularly.
    // Slope 1 with offset 2 shifts the intercept by about 2.83.
    return intercept + offset/Math.sin(Math.atan(slope) + Math.PI/2);
  }

  private Point intersectLines(double m1, double b1, double m2, double b2) {
    // Solves m1*x + b1 = m2*x + b2 and rounds. A horizontal line is passed as slope 0 with its y
    // as intercept.
    return new Point((int)Math.round((b2 - b1)/(m1 - m2)),
            (int)Math.round(m1*((b2 - b1)/(m1 - m2)) + b1));
  }
}
