/*
 * Tests Menu by hosting it through a proxy that serves parameters, loads images from a temporary
 * document base and records showDocument calls in opened. init sets the applet to 100 by 50 and
 * calls its init without a frame or peer. Tests then read the Choice it adds as component 0, fire
 * item events on it, or paint the applet into an image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives Menu as its host does: a stub and context of the test's own, init, picks and paint. */
public class MenuTest {
	/**
	 * Gives each test a fresh directory, deleted afterwards; base points at it, so a relative name
	 * such as tile.png resolves there.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	final List<String> opened = new ArrayList<>();
	URL base;

	Menu init(String... nameValues) throws Exception {
		Map<String, String> params = new HashMap<>();
		// Reads names and values two at a time; an odd count throws on the missing value.
		for (int i = 0; i < nameValues.length; i += 2) params.put(nameValues[i], nameValues[i + 1]);
		base = folder.getRoot().toURI().toURL();
		Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, args) -> {
				switch (m.getName()) {
					case "getParameter": return params.get(args[0]);
					case "getDocumentBase": case "getCodeBase": return base;
					case "getAppletContext": return proxy;
					case "isActive": return true;
					case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
					case "showDocument": opened.add(args[0] + (args.length > 1 ? " " + args[1] : "")); return null;
					default: return null;
				}
			});
		Menu menu = new Menu();
		menu.setStub((AppletStub) host);
		// Set before init; the paint test's 100 by 50 image matches this size.
		menu.setSize(100, 50);
		menu.init();
		return menu;
	}

	@Test
	public void initBuildsTheDropDownFromTheItemsInOrder() throws Exception {
		// item3 is absent, so item4 is expected to be left out and only three entries appear.
		Menu menu = init("item0", "Home", "item1", "News", "item2", "Links", "item4", "After a gap",
			"background", "1,2,3", "menucolor", "4,5,6", "fontcolor", "7,8,9", "font", "SansSerif,bolditalic,14");
		Choice choice = (Choice) menu.getComponent(0);
		assertEquals(3, choice.getItemCount());
		assertEquals(List.of("Home", "News", "Links"), List.of(choice.getItem(0), choice.getItem(1), choice.getItem(2)));
		assertEquals(new Color(1, 2, 3), menu.getBackground());
		assertEquals(new Color(4, 5, 6), choice.getBackground());
		assertEquals(new Color(7, 8, 9), choice.getForeground());
		assertEquals(new Font("SansSerif", Font.BOLD | Font.ITALIC, 14), choice.getFont());
		// The background parameter parses as a colour here, so m_image is expected to stay null.
		assertNull(menu.m_image);
	}

	@Test
	public void pickingAnEntryOpensItsUrlInItsFrame() throws Exception {
		Menu menu = init("item0", "Page", "url0", "page.html", "item1", "Example", "url1", "http://example.org/,_blank");
		Choice choice = (Choice) menu.getComponent(0);
		for (int i = 0; i < 2; i++) {
			// select alone does not notify listeners, so an ItemEvent is dispatched explicitly to
			// reach the menu's handler.
			choice.select(i);
			choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(i), ItemEvent.SELECTED));
		}
		// The relative url resolves against base, the absolute one is kept, and its target follows
		// after a space.
		assertEquals(List.of(new URL(base, "page.html").toString(), "http://example.org/ _blank"), opened);
	}

	@Test
	public void aBackgroundPictureIsTiledAcrossTheWholeApplet() throws Exception {
		BufferedImage tile = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = tile.getGraphics();
		g.setColor(Color.green);
		g.fillRect(0, 0, 30, 20);
		// A red marker at each tile's origin makes the tiling offsets visible in the result.
		tile.setRGB(0, 0, Color.red.getRGB());
		ImageIO.write(tile, "png", new File(folder.getRoot(), "tile.png"));
		Menu menu = init("item0", "Page", "background", "tile.png");
		MediaTracker tracker = new MediaTracker(menu);
		tracker.addImage(menu.m_image, 0);
		// Toolkit images load asynchronously, so this waits up to ten seconds for the tile before
		// painting.
		tracker.waitForAll(10000);

		BufferedImage shown = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
		menu.paint(shown.getGraphics());
		for (int x = 0; x < 100; x++)
			for (int y = 0; y < 50; y++)
				assertEquals(x % 30 == 0 && y % 20 == 0 ? Color.red.getRGB() : Color.green.getRGB(), shown.getRGB(x, y));
	}

	@Test
	public void coloursAndFontThatFailToParseFallBack() throws Exception {
		Menu menu = init("item0", "Page", "menucolor", "red", "fontcolor", "1,2", "font", "Dialog,bold,big");
		Choice choice = (Choice) menu.getComponent(0);
		// No background parameter is given, so the applet is white; the unparsable menucolor also
		// leaves the Choice white.
		assertEquals(Color.white, menu.getBackground());
		assertEquals(Color.white, choice.getBackground());
		assertEquals(Color.black, choice.getForeground());
		// Only the unparsable size falls back to 12; the family and bold style are kept.
		assertEquals(new Font("Dialog", Font.BOLD, 12), choice.getFont());
		// With no font parameter at all, the Choice gets Serif, plain, 12.
		assertEquals(new Font("Serif", Font.PLAIN, 12), ((Choice) init("item0", "Page").getComponent(0)).getFont());
	}
}
