/*
 * Draws a column of tab boxes in a SideTabPanel's left inset and turns mouse presses on the
 * enclosing container into tab switches. addTab records each tab's component and box, and
 * paintBorder draws the boxes with a bar beside the selected one. mousePressed maps the click into
 * the panel's coordinates, finds the box hit and calls selectTab, which shows that card through
 * SideTabPanel.showTab.
 */
package ixsalin.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.border.Border;

public class TabBorder implements Border, MouseListener {

	private Color fgColor = new Color(200,250,200);
	private Color bgColor = Color.BLACK;
	private SideTabPanel sideTabPanel;
	private Container container;

	private List<String> tabIndices = new ArrayList<String>();
	private Map<String, Component> tabs = new TreeMap<String,Component>();
	private Map<String, Rectangle> tabRects = new TreeMap<String,Rectangle>();
	private int lastY = 10;
	private String selectedTab = null;
	private int selectedTabIndex = -1;
	private Point lastClick = null;
	private int TAB_WIDTH = 65;
	
	public TabBorder(SideTabPanel stp, Container container) {
		sideTabPanel = stp;
		this.container = container;
		
		container.addMouseListener(this);
	}

	public void addTab(String name, Component c) {
		tabs.put(name, c);
		// Boxes are 65 by 20, stacked 30 pixels apart from y=10, so the third tab sits at (10,
		// 70); a repeated name overwrites its map entries but still advances lastY.
		Rectangle r = new Rectangle(10,lastY, TAB_WIDTH, 20);
		lastY += 30;
		
		tabRects.put(name, r);
		tabIndices.add(name);
		
		if( selectedTab == null) {
			selectedTab = name;
			selectedTabIndex = 0;
		}
	}
	
	@Override
	public void paintBorder(Component c, Graphics g1, int x, int y, int width,
			int height) {
		Graphics2D g = (Graphics2D)g1;
		g.setColor(bgColor);
		g.fillRect(x, y, width, height);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g.setColor(fgColor);
		// The TreeMap yields tabs in name order, but each box keeps the position it got from
		// insertion order.
		for( String s : tabs.keySet()) {
			Rectangle r = tabRects.get(s);
			g.draw(r);
			
			if( s.equals(selectedTab)) {
				// The selected tab gets a solid 5-pixel bar just left of its box.
				g.fillRect(r.x-5, r.y, 5, r.height+1);
			}
			
			g.drawString(s, r.x+5, r.y+15);
			
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// A left inset of TAB_WIDTH+10 = 75 keeps card content clear of the tab column.
		return new Insets(5,TAB_WIDTH+10,5,5);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
	
	public void setForeground(Color c) {
		fgColor = c;
	}
	
	public void setBackground(Color c) {
		bgColor = c;
	}
	
	private Point convertToLocalCoords(Point p) {
		// Events arrive in container coordinates, while boxes are in the panel's own; subtracting
		// the panel's position holds only for a direct child. Panel at (5, 32): a press at (40,
		// 60) becomes (35, 28), inside the first box.
		return new Point(p.x - sideTabPanel.getX(), p.y - sideTabPanel.getY());
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Do nothing
	}

	@Override
	public void mousePressed(MouseEvent e) {
		Point p = convertToLocalCoords(e.getPoint());
		lastClick = p;
		container.repaint();
		
		for( String s : tabRects.keySet() ) {
			Rectangle r = tabRects.get(s);
			
			if(r.contains(p)) {
				selectTab(s);
				return;
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Do nothing		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Do nothing
	}

	@Override
	public void mouseExited(MouseEvent e) {
		// Do nothing
	}
	
	private int findIndexOf(String name) {
		return tabIndices.indexOf(name);
	}
	
	private void selectTab(String name) {
		sideTabPanel.showTab(name);
		selectedTab = name;
		selectedTabIndex = findIndexOf(name);
		container.repaint();
	}
}
