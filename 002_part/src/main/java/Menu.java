/*
 * An applet that builds a drop-down menu from numbered item parameters and opens the matching
 * numbered url parameter when an entry is picked. init reads the items, then styles the applet and
 * the menu from the background, menucolor, font and fontcolor parameters. colorBuilder also loads
 * a background image into m_image when the background value is not an r,g,b triple, and paint
 * tiles that image across the applet.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class Menu extends Applet implements ItemListener {
	Choice m_menu = new Choice(); //menu items read from the item parameters
	/**
	 * Set only by colorBuilder, when the background parameter fails to parse as a color; null
	 * means paint tiles nothing.
	 */
	Image		m_image;

	/**
	   Sets the menu cursor and tiles the background image, if any
	 */
	public void paint(Graphics g) {
		Cursor c = new Cursor(Cursor.HAND_CURSOR); //set hand cursor
		m_menu.setCursor(c);
		
		showStatus("FREE applet from www.free-applets.example");
		if(m_image != null)
			backGround(g,m_image);
	}
	
	/**
	   For each item in the menu does a lookup selectedindex
	   into the parameter list, and then displays a window
	   with that url
	   @param e The event that is generated
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// Selection index i reads parameter url i, so picking the third entry reads url2; its
		// value is a location, optionally followed by a comma and a target frame name.
		String choice = getParameter("url"+m_menu.getSelectedIndex());
		if(choice == null)
			return;
		StringTokenizer st = new StringTokenizer(choice,",");
		AppletContext ac = getAppletContext();		

		try {
			String target = st.nextToken();
			// Relative locations resolve against the page that hosts the applet.
			URL url = new URL(getDocumentBase(),target);
			if( st.hasMoreTokens() )
				ac.showDocument(url,st.nextToken());
			else
				ac.showDocument(url);
		} catch(MalformedURLException l) {
			showStatus("Problem with your url");
		}
	}

	/**
	   Builds a color object by stripping out 
	   the HTML parameter comma delimited r,g,b.   
	 */
	private Color colorBuilder(String param)
	{
		Color result = Color.white;
		StringTokenizer st;
		try {
			st=new StringTokenizer(getParameter(param),",");
			result = new Color(Integer.parseInt(st.nextToken()),
							   Integer.parseInt(st.nextToken()),
							   Integer.parseInt(st.nextToken()));
		} catch(Exception e) { 
			// On any parse failure, background is read as an image path while the color stays
			// white, fontcolor falls back to black, and menucolor stays white.
			if( param.equalsIgnoreCase("background") )
				m_image=getImage(getDocumentBase(),getParameter(param));
			else if( param.equalsIgnoreCase("fontcolor") )
				result = Color.black;
		}
		return result;
	}

	/**
	   Builds the menu font from the font parameter,
	   falling back to plain 12 point Serif.
	 */
	private Font fontBuilder()
	{
		String	name = "Serif";
		int 	style = Font.PLAIN;
		int		size = 12;
		
		String param = getParameter("font");
		try {
			/**
			 String Parsing of font parameter ,arial,italic,20
			 */
			StringTokenizer st=new StringTokenizer(param,",",false);
			name = st.nextToken();
			
			// Styles are added to PLAIN, which is 0, so bolditalic yields BOLD plus ITALIC and an
			// unrecognized name leaves the font plain.
			String styleName = st.nextToken();
			if( styleName.equalsIgnoreCase("bold") ) {
				style +=Font.BOLD;
			} else if( styleName.equalsIgnoreCase("italic") ) {
				style +=Font.ITALIC;
			} else if( styleName.equalsIgnoreCase("bolditalic") ) {
				style +=Font.BOLD;
				style +=Font.ITALIC;
			} 
			try {
				// A negative size becomes positive, so -20 gives 20; a missing size keeps the name
				// and style already read, with size 12.
				size = Math.abs(Integer.parseInt(st.nextToken()));
			} catch (NumberFormatException nfe) {}	
		} catch (Exception e) {}
		
		return (new Font(name,style,size) );
	}	
	public void init()
	{
		String item = "";
		int itemNum = 0;

		// Reading stops at the first missing index, so items after a gap are never added.
		while(item != null) {
			item = getParameter("item"+itemNum);
			if(item != null)
				m_menu.addItem(item);
			itemNum++;
		}

		// This must run before painting, because it is where m_image may be set.
		setBackground(colorBuilder("background"));
		m_menu.addItemListener(this);

		m_menu.setBackground(colorBuilder("menucolor"));
		m_menu.setFont(fontBuilder());
		m_menu.setForeground(colorBuilder("fontcolor"));
		add(m_menu);
	}

	/**
	   Function accepts one picture and renders a whole pane a background
	   with that picture.
	 */
	private void backGround(Graphics g,Image source)
	{
		int x,y;	
		int xnext = 0;
		int ynext = 0;
		int loadWidth = source.getWidth(this);
		int loadHeight = source.getHeight(this);
		int width = getSize().width;
		int height = getSize().height;
		
		// The size is -1 until the image has loaded; painting is then skipped, and the applet, as
		// image observer, is repainted once the data arrives.
		if(loadWidth == -1 || loadHeight ==(-1))
			return;
		// Columns are filled top to bottom, with ynext reset for each one; 50-pixel tiles on a
		// 120-pixel-wide pane are drawn at x 0, 50 and 100, and the last is clipped.
		while((xnext<width) ) {
			x=xnext;
			xnext+=loadWidth;
			while((ynext<height)){
				y=ynext;
				ynext+=loadHeight;
				g.drawImage(source,x,y,this);
			}
			ynext=0;
		}
	}
}
